/*
 * Caches, per user id, a list of card entries in the card table of the SQLite database opened by
 * the superclass constructor. saveCardList replaces a user's rows by deleting them and inserting
 * the given list, and getCardList reads them back in a fixed column order. delTable empties the
 * table for every user. Each instance holds its own handle until close.
 */
package com.brabezo.eschool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brabezo.eschool.bean.terminal.TerminalPart;

import java.util.ArrayList;
import java.util.List;

/**
 * @package com.brabezo.eschool.db
 *
 */
public class CardPO extends DataBaseAbs {

	public static final String TABLE_CARD = "card";
	
	public CardPO(Context context) {
		super.open(context);
	}
	
	@Override
	public void close() {
		super.close();
	}

	public List<TerminalPart> getCardList(String uid) {
		List<TerminalPart> list = new ArrayList<TerminalPart>();
		Cursor c = null;
		try {
			// Columns are read by position below, so the projection order tid, number, name,
			// face_img must match getString indexes 0 to 3.
			c = db.query(TABLE_CARD, new String[] 
					{"tid", "number", "name", "face_img"}, "uid=?", new String[]{String.valueOf(uid)}, null, null, null);
			int numRows = c.getCount();
			if(numRows > 0){
				c.moveToFirst();
				for(int i = 0; i < numRows; i++){
					TerminalPart info = new TerminalPart();
					info.setId(c.getString(0));
					info.setNumber(c.getString(1));
					info.setName(c.getString(2));
					info.setFace_img(c.getString(3));
					list.add(info);
					c.moveToNext();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			System.out.println("读取卡信息出错！");
		} finally {
			if (c != null) c.close();
		}
		return list;
	}
	
	public void saveCardList(String uid, List<TerminalPart> list) {
		try {
			// Deleting first makes this a full replace: an empty list leaves the user with no card
			// rows.
			db.delete(TABLE_CARD, "uid=?", new String[]{String.valueOf(uid)});
			for(TerminalPart info:list){
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("tid", info.getId());
				values.put("number", info.getNumber());
				values.put("name", info.getName());
				values.put("face_img", info.getFace_img());
				db.insert(TABLE_CARD, null, values);
			}
		} catch (Exception e){
			e.printStackTrace();
			System.out.println("插入卡信息出错！");
		}
	}
	
	//删除表
	public void delTable (){
		try {
			// A null where clause removes the rows of all users, not just one.
			db.delete(TABLE_CARD, null, null);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
