/*
 * Caches message contents in msg_content, one row per contentId. save is an upsert matched on
 * contentId alone: uid is stored as a column but not used in the match, so an existing row with
 * that contentId is overwritten whichever user saved it. getList pages through one theme's
 * messages by themeId and an upper bound on created_time, without filtering by uid. update also
 * matches on contentId and writes uid, while del ignores its uid.
 */
package com.brabezo.eschool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brabezo.eschool.bean.msg.MsgContent;

import java.util.ArrayList;
import java.util.List;

/**
 * @package com.brabezo.eschool.db
 *
 */
public class MsgContentPO extends DataBaseAbs {

	public static final String TABLE_MSGCONTENT = "msg_content";
	
	public MsgContentPO(Context context) {
		super.open(context);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	public void saveList(String uid,List<MsgContent> list){
		for(MsgContent entity:list){
			save(uid, entity);
		}
	}
	
	public List<MsgContent> getList(String themeId,String historyTime){
		// A null themeId or historyTime becomes the text "null" through String.valueOf; no ORDER
		// BY is given.
		Cursor c =  db.query(TABLE_MSGCONTENT, 
				new String[]{"contentId","themeId", "type", "content","note", "created_by", "cby_name", "cby_face_img","created_type","created_time"}, 
				"themeId=? and created_time<?", new String[]{String.valueOf(themeId), String.valueOf(historyTime)}, null, null, null);
		
		 List<MsgContent> list=new ArrayList<MsgContent>();
		int numRows = c.getCount();
		if(numRows > 0){		
			c.moveToFirst();
			for(int i = 0; i < numRows; i++){
				MsgContent entity=new MsgContent();
				// contentId is read into the entity id and themeId into theme_id, the same mapping
				// save and update write back.
				entity.setId(c.getString(0));
				entity.setTheme_id(c.getString(1));
				entity.setType(c.getString(2));
				entity.setContent(c.getString(3));
				entity.setNote(c.getString(4));
				entity.setCreated_by(c.getString(5));
				entity.setCby_name(c.getString(6));
				entity.setCby_face_img(c.getString(7));
				entity.setCreated_type(c.getString(8));
				entity.setCreated_time(c.getString(9));
				list.add(entity);
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}
	
	public void update(String uid, MsgContent info) {
		ContentValues values = new ContentValues();
        values.put("contentId", info.getId());
        values.put("themeId", info.getTheme_id());
        values.put("type", info.getType());
        values.put("content", info.getContent());
        values.put("note", info.getNote());
        values.put("created_by", info.getCreated_by());
        values.put("cby_name", info.getCby_name());
        values.put("cby_face_img", info.getCby_face_img());
        values.put("created_type", info.getCreated_type());
        values.put("created_time", info.getCreated_time());
		values.put("uid", uid);
        // Also rewrites uid, so the row takes the caller's uid; nothing is inserted when the
        // contentId is unknown.
        db.update(TABLE_MSGCONTENT, values, "contentId=?", new String[]{String.valueOf(info.getId())});
	}
	
	public void save(String uid, MsgContent entity) {
		Cursor c = null;
		try {
			// type is projected only so the rows can be counted; its value is not read.
			c = db.query(TABLE_MSGCONTENT, new String[]{"type"}, "contentId=?", new String[]{String.valueOf(entity.getId())}, null, null, null);
			int numRows = c.getCount();
			ContentValues values = new ContentValues();
	        values.put("contentId", entity.getId());
	        values.put("themeId", entity.getTheme_id());
	        values.put("type", entity.getType());
	        values.put("content", entity.getContent());
	        values.put("note", entity.getNote());
	        values.put("created_by", entity.getCreated_by());
	        values.put("cby_name", entity.getCby_name());
	        values.put("cby_face_img", entity.getCby_face_img());
	        values.put("created_type", entity.getCreated_type());
	        values.put("created_time", entity.getCreated_time());
			values.put("uid", uid);
			// An existing row with this contentId is updated in place, including its themeId and
			// uid.
			if(numRows > 0){
		        db.update(TABLE_MSGCONTENT, values, "contentId=?", new String[]{String.valueOf(entity.getId())});
			} else {
		        db.insert(TABLE_MSGCONTENT, null, values);
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	public void del(String uid, String contentId) {
		// uid is not part of the match; every row with this contentId is removed.
		db.delete(TABLE_MSGCONTENT, "contentId=?", new String[]{String.valueOf(contentId)});
	}
}
