/*
 * Stores homework entries per user in the HomeWork table, keyed by the entry id together with uid.
 * save is an upsert: it counts rows with that pair, updates them if any exist and inserts
 * otherwise, and saveList applies it to each entry in order without removing other rows. getList
 * returns a user's entries whose created_time is below a given bound, so callers can page back
 * through older items.
 */
package com.brabezo.eschool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brabezo.eschool.bean.school.homework.HomeWork;

import java.util.ArrayList;
import java.util.List;

/**
 * @package com.brabezo.eschool.db
 *
 */
public class HomeWorkPO extends DataBaseAbs {
	
	//作业表
	public static final String TABLE_HOMEWORK = "HomeWork";

	public HomeWorkPO(Context context) {
		super.open(context);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	public void saveList(String uid,List<HomeWork> list){
		for(HomeWork entity:list){
			save(uid, entity);
		}
	}
	
	public List<HomeWork> getList(String uid,String historyTime){
		 
	    // String.valueOf turns a null uid or historyTime into the text "null", which then takes
	    // part in the match; no ORDER BY is given, so rows come in the database's own order.
	    Cursor c =  db.query(TABLE_HOMEWORK, 
				new String[]{"id","content","created_by","cby_face_img","created_time","type","class_id","class_name","cby_name"}, 
				"uid=? and created_time<?", new String[]{String.valueOf(uid), String.valueOf(historyTime)}, null, null, null);
		 List<HomeWork> list=new ArrayList<HomeWork>();
		// Indexes 0 to 8 below follow the projection order above.
		int numRows = c.getCount();
		if(numRows > 0){		
			c.moveToFirst();
			for(int i = 0; i < numRows; i++){
				HomeWork entity=new HomeWork();
				entity.setId(c.getString(0));
				entity.setContent(c.getString(1));
				entity.setCreated_by(c.getString(2));
				entity.setCby_face_img(c.getString(3));
				entity.setCreated_time(c.getString(4));
				entity.setType(c.getString(5));
				entity.setClass_id(c.getString(6));
				entity.setClass_name(c.getString(7));
				entity.setCby_name(c.getString(8));
				list.add(entity);
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}
	
	/**
	 * Changes a row only if the id and uid pair already exists; nothing is inserted. The id and
	 * uid written equal the ones matched, so the key stays the same.
	 */
	public void update(String uid, HomeWork info) {
		ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("content", info.getContent());
        values.put("created_by", info.getCreated_by());
        values.put("cby_face_img", info.getCby_face_img());
        values.put("created_time", info.getCreated_time());
        values.put("type", info.getType());
        values.put("class_id", info.getClass_id());
        values.put("class_name", info.getClass_name());
        values.put("cby_name", info.getCby_name());
		values.put("uid", uid);
        db.update(TABLE_HOMEWORK, values, "id=? and uid=?", new String[]{String.valueOf(info.getId()), String.valueOf(uid)});
	}
	
	public void save(String uid, HomeWork entity) {
		Cursor c = null;
		try {
			// Only the row count is used, so a single column is projected.
			c = db.query(TABLE_HOMEWORK, new String[]{"id"}, "id=? and uid=?", new String[]{String.valueOf(entity.getId()), String.valueOf(uid)}, null, null, null);
			int numRows = c.getCount();
			ContentValues values = new ContentValues();
	        values.put("id", entity.getId());
	        values.put("content", entity.getContent());
	        values.put("created_by", entity.getCreated_by());
	        values.put("cby_face_img", entity.getCby_face_img());
	        values.put("created_time", entity.getCreated_time());
	        values.put("type", entity.getType());
	        values.put("class_id", entity.getClass_id());
	        values.put("class_name", entity.getClass_name());
	        values.put("cby_name", entity.getCby_name());
			values.put("uid", uid);
			// If duplicate rows share the pair, all of them are updated.
			if(numRows > 0){
		        db.update(TABLE_HOMEWORK, values, "id=? and uid=?", new String[]{String.valueOf(entity.getId()), String.valueOf(uid)});
			} else {
		        db.insert(TABLE_HOMEWORK, null, values);
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	public void del(String uid, String msgId) {
		// Removes only this user's copy; rows of other users with the same id remain.
		db.delete(TABLE_HOMEWORK, "id=? and uid=?", new String[]{String.valueOf(msgId), String.valueOf(uid)});
	}
}
