/*
 * Holds one summary row per conversation in msg_lasts, identified by msgId, uid and type together.
 * saveList replaces a user's rows: it deletes all of them, then passes each entry to save. save
 * writes the summary fields but not historyTime or newTime, which change only through update,
 * updateHistoryTime or updateNewTime. getList returns a user's rows sorted by type, then by
 * last_time descending.
 */
package com.brabezo.eschool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brabezo.eschool.bean.msg.MsgLasts;

import java.util.ArrayList;
import java.util.List;

/**
 * @package com.brabezo.eschool.db
 *
 */
public class MsgLastsPO extends DataBaseAbs {

	//消息主题表
	public static final String TABLE_MSGLASTS = "msg_lasts";
	
	public MsgLastsPO(Context context) {
		super.open(context);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	public void saveList(String uid, List<MsgLasts> list) {
		try {
			// After this delete, each save below inserts unless the list repeats a msgId, uid and
			// type; stored historyTime and newTime are lost, since save does not write them.
			db.delete(TABLE_MSGLASTS, "uid=?", new String[]{String.valueOf(uid)});
			for(MsgLasts info:list){
				save(uid, info);
			}
		} catch (Exception e){
			e.printStackTrace();
			System.out.println("保存消息主题出错！");
		}
	}
	
	public List<MsgLasts> getList(String uid) {
		// The trailing null is the limit argument, so all matching rows are returned; ordering
		// compares the stored values of type and last_time.
		Cursor c =  db.query(TABLE_MSGLASTS, 
				new String[]{"msgId", "title", "last_content", "last_time", "last_byname", "type", "unread", "face_img","historyTime","newTime"}, 
				"uid=?", new String[]{String.valueOf(uid)}, null, null, "type,last_time desc",null);
		
		List<MsgLasts> mData = new ArrayList<MsgLasts>();
		int numRows = c.getCount();
		if(numRows > 0){		
			c.moveToFirst();
			for(int i = 0; i < numRows; i++){
				MsgLasts info = new MsgLasts();
				// Index 0 is msgId, read into the entity id; the rest follow the projection.
				info.setId(c.getString(0));
				info.setTitle(c.getString(1));
				info.setLast_content(c.getString(2));
				info.setLast_time(c.getString(3));
				info.setLast_byname(c.getString(4));
				info.setType(c.getString(5));
				info.setUnread(c.getString(6));
				info.setFace_img(c.getString(7));
				info.setHistoryTime(c.getString(8));
				info.setNewTime(c.getString(9));
				mData.add(info);
				c.moveToNext();
			}
		}
		c.close();
		return mData;
	}
	
	/**
	 * Unlike save, this also writes historyTime and newTime; it only changes an existing row and
	 * inserts nothing.
	 */
	public void update(String uid, MsgLasts info) {
		ContentValues values = new ContentValues();
        values.put("msgId", info.getId());
        values.put("title", info.getTitle());
        values.put("last_content", info.getLast_content());
        values.put("last_time", info.getLast_time());
        values.put("last_byname", info.getLast_byname());
        values.put("type", info.getType());
        values.put("unread", info.getUnread());
        values.put("face_img", info.getFace_img());
        values.put("historyTime", info.getHistoryTime());
        values.put("newTime", info.getNewTime());
		values.put("uid", uid);
        db.update(TABLE_MSGLASTS, values, "msgId=? and uid=? and type=?", new String[]{String.valueOf(info.getId()), String.valueOf(uid), String.valueOf(info.getType())});
	}
	
	/**
	 * Changes only historyTime of the matching row; with no match nothing changes.
	 */
	public void updateHistoryTime(String uid, String msgId, String type, String time) {
		ContentValues values = new ContentValues();
        values.put("historyTime", time);
        db.update(TABLE_MSGLASTS, values, "msgId=? and uid=? and type=?", new String[]{String.valueOf(msgId), String.valueOf(uid), String.valueOf(type)});
	}
	
	/**
	 * Changes only newTime of the matching row, in the same way as updateHistoryTime.
	 */
	public void updateNewTime(String uid, String msgId, String type, String time) {
		ContentValues values = new ContentValues();
		values.put("newTime", time);
		db.update(TABLE_MSGLASTS, values, "msgId=? and uid=? and type=?", new String[]{String.valueOf(msgId), String.valueOf(uid), String.valueOf(type)});
	}
	
	public void save(String uid, MsgLasts info) {
		Cursor c = null;
		try {
			// The check matches msgId, uid and type, as the update below does.
			c = db.query(TABLE_MSGLASTS, new String[]{"type"}, "msgId=? and uid=? and type=?", new String[]{String.valueOf(info.getId()), String.valueOf(uid), String.valueOf(info.getType())}, null, null, null);
			int numRows = c.getCount();
			ContentValues values = new ContentValues();
	        values.put("msgId", info.getId());
	        values.put("title", info.getTitle());
	        values.put("last_content", info.getLast_content());
	        values.put("last_time", info.getLast_time());
	        values.put("last_byname", info.getLast_byname());
	        values.put("type", info.getType());
	        values.put("unread", info.getUnread());
	        values.put("face_img", info.getFace_img());
			values.put("uid", uid);
			// An existing row keeps its historyTime and newTime, since values leaves them out.
			if(numRows > 0){
		        db.update(TABLE_MSGLASTS, values, "msgId=? and uid=? and type=?", new String[]{String.valueOf(info.getId()), String.valueOf(uid), String.valueOf(info.getType())});
			} else {
		        // A newly inserted row has null historyTime and newTime until one of the update
		        // methods sets them.
		        db.insert(TABLE_MSGLASTS, null, values);
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	public void del(String uid, String msgId, String type) {
		// type is part of the match, so a row with the same msgId but another type is kept.
		db.delete(TABLE_MSGLASTS, "msgId=? and uid=? and type=?", new String[]{String.valueOf(msgId), String.valueOf(uid), String.valueOf(type)});
	}
}
