/*
 * Caches notices per user in the notice table, keyed by msgId together with uid. saveList passes
 * each notice to save, an upsert, without removing existing rows, so notices absent from the list
 * stay cached. getList returns a user's notices whose created_time is below a given bound, in no
 * defined order, for paging back through older items. update changes a row only if it already
 * exists, and del removes one user's copy.
 */
package com.brabezo.eschool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brabezo.eschool.bean.notice.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * @package com.brabezo.eschool.db
 *
 */
public class NoticePO extends DataBaseAbs {

	public static final String TABLE_NOTICE = "notice";
	
	public NoticePO(Context context) {
		super.open(context);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	public void saveList(String uid,List<Notice> list){
		for(Notice entity:list){
			save(uid, entity);
		}
	}
	
	public List<Notice> getList(String uid,String historyTime){
		 
	    // String.valueOf turns a null uid or historyTime into the text "null", which then takes
	    // part in the match.
	    Cursor c =  db.query(TABLE_NOTICE, 
				new String[]{"msgId", "title", "summary", "img", "created_by", "cby_name", "cby_face_img","cby_dep_name","created_time"}, 
				"uid=? and created_time<?", new String[]{String.valueOf(uid), String.valueOf(historyTime)}, null, null, null);
		 List<Notice> list=new ArrayList<Notice>();
		int numRows = c.getCount();
		if(numRows > 0){		
			c.moveToFirst();
			for(int i = 0; i < numRows; i++){
				Notice entity=new Notice();
				// Indexes follow the projection; msgId is read into the entity id, matching what
				// save stores from getId.
				entity.setId(c.getString(0));
				entity.setTitle(c.getString(1));
				entity.setSummary(c.getString(2));
				entity.setImg(c.getString(3));
				entity.setCreated_by(c.getString(4));
				entity.setCby_name(c.getString(5));
				entity.setCby_face_img(c.getString(6));
				entity.setCby_dep_name(c.getString(7));
				entity.setCreated_time(c.getString(8));
				list.add(entity);
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}
	
	public void update(String uid, Notice info) {
		ContentValues values = new ContentValues();
        values.put("msgId", info.getId());
        values.put("title", info.getTitle());
        values.put("summary", info.getSummary());
        values.put("img", info.getImg());
        values.put("created_by", info.getCreated_by());
        values.put("cby_name", info.getCby_name());
        values.put("cby_face_img", info.getCby_face_img());
        values.put("cby_dep_name", info.getCby_dep_name());
        values.put("created_time", info.getCreated_time());
		values.put("uid", uid);
        // msgId and uid are rewritten with the same values the where clause matched, so the key
        // never changes; with no match nothing is inserted.
        db.update(TABLE_NOTICE, values, "msgId=? and uid=?", new String[]{String.valueOf(info.getId()), String.valueOf(uid)});
	}
	
	public void save(String uid, Notice entity) {
		Cursor c = null;
		try {
			// Only the count is used, to choose between update and insert.
			c = db.query(TABLE_NOTICE, new String[]{"msgId"}, "msgId=? and uid=?", new String[]{String.valueOf(entity.getId()), String.valueOf(uid)}, null, null, null);
			int numRows = c.getCount();
			ContentValues values = new ContentValues();
	        values.put("msgId", entity.getId());
	        values.put("title", entity.getTitle());
	        values.put("summary", entity.getSummary());
	        values.put("img", entity.getImg());
	        values.put("created_by", entity.getCreated_by());
	        values.put("cby_name", entity.getCby_name());
	        values.put("cby_face_img", entity.getCby_face_img());
	        values.put("cby_dep_name", entity.getCby_dep_name());
	        values.put("created_time", entity.getCreated_time());
			values.put("uid", uid);
			// If duplicate rows share the pair, all of them are updated.
			if(numRows > 0){
		        db.update(TABLE_NOTICE, values, "msgId=? and uid=?", new String[]{String.valueOf(entity.getId()), String.valueOf(uid)});
			} else {
		        db.insert(TABLE_NOTICE, null, values);
			}
		} finally {
			// Exceptions from the query or the write reach the caller after the cursor is closed.
			if (c != null) c.close();
		}
	}
	
	public void del(String uid, String msgId) {
		// Deleting a pair that is not stored changes nothing.
		db.delete(TABLE_NOTICE, "msgId=? and uid=?", new String[]{String.valueOf(msgId), String.valueOf(uid)});
	}
}
