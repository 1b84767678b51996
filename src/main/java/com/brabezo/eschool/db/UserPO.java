/*
 * Reads and writes the locally stored login account in the user table through the inherited db
 * handle. getUser() returns the row with the latest loginTime, and getUser(loginNum) returns the
 * row with that login number. Both map columns by their position in the projection and turn stored
 * integers into booleans. updateUser inserts or updates a row keyed by loginNum and always writes
 * the password's MD5. setStoredPassword decides on reading whether the stored value is an MD5 or a
 * plain password. An instance opens the database in its constructor and should be closed when
 * done.
 */
package com.brabezo.eschool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brabezo.eschool.bean.User;

/**
 * @desc:数据库User表OperateData操作
 */
public class UserPO extends DataBaseAbs{
	public static final String TABLE_USER = "user";
	
	public UserPO(Context context) {
		// The base class is opened here with the given context, before any query method below can
		// run.
		super.open(context);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	/**
	 * 获取用户信息，取最后登录记录的
	 */
	public User getUser() {
		// Returned even when no row exists or the query throws, so callers get an unfilled User
		// rather than null.
		User uInfo = new User();
		Cursor cursor = null;
		try {
			// Rows are sorted by loginTime descending, so the first row is the most recent login
			// by the stored loginTime values.
			cursor = db.query(
					TABLE_USER,
					new String[] { "id", "loginNum",
							"password", "loginTime", "userId", "userName",
							"rememberPwd", "autoLogin", "faceImg", "msgVibrator", "msgVoice" }, null,
					null, null, null, "loginTime desc");
			int count = cursor.getCount();
			cursor.moveToFirst();// 移动游标到第一行
			// Indexes follow the projection order: 0 is id, which is never read, 1 is loginNum,
			// and 6, 7, 9 and 10 are integer flags where any value above 0 means true.
			if (count > 0) {
				uInfo.setLoginNum(cursor.getString(1));
				setStoredPassword(uInfo, cursor.getString(2));
				uInfo.setLoginTime(cursor.getString(3));
				uInfo.setUserId(cursor.getString(4));
				uInfo.setUserName(cursor.getString(5));
				uInfo.setRememberPwd(cursor.getInt(6) > 0);
				uInfo.setAutoLogin(cursor.getInt(7) > 0);
				uInfo.setFaceImg(cursor.getString(8));
				uInfo.setMsgVibrator(cursor.getInt(9) > 0);
				uInfo.setMsgVoice(cursor.getInt(10) > 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取数据库用户信息出错");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uInfo;
	}
	
	/**
	 * @desc:根据loginNum返回 User 对象
	 * @param:loginNum
	 * @return:User
	 */
	public User getUser(String loginNum) {
		// Uses the same column mapping as getUser(); if no row has this loginNum, the User comes
		// back as newly constructed.
		Cursor cursor = db.query(
				TABLE_USER,
				new String[] { "id", "loginNum",
						"password", "loginTime", "userId", "userName",
						"rememberPwd", "autoLogin", "faceImg", "msgVibrator", "msgVoice" }, "loginNum=?",
				new String[] { String.valueOf(loginNum) }, null, null, null);
		User uInfo = new User();
		int count = cursor.getCount();
		cursor.moveToFirst();// 移动游标到第一行
		if (count > 0) {
			uInfo.setLoginNum(cursor.getString(1));
			setStoredPassword(uInfo, cursor.getString(2));
			uInfo.setLoginTime(cursor.getString(3));
			uInfo.setUserId(cursor.getString(4));
			uInfo.setUserName(cursor.getString(5));
			uInfo.setRememberPwd(cursor.getInt(6) > 0);
			uInfo.setAutoLogin(cursor.getInt(7) > 0);
			uInfo.setFaceImg(cursor.getString(8));
			uInfo.setMsgVibrator(cursor.getInt(9) > 0);
			uInfo.setMsgVoice(cursor.getInt(10) > 0);
		}
		cursor.close();
		return uInfo;
	}
	
	
	/**
	 * The password column holds the password's MD5, never the password; a row saved before holds
	 * the password itself, which is read as it was.
	 */
	private static void setStoredPassword(User uInfo, String stored) {
		// Only exactly 32 characters from 0-9 and a-f count as an MD5; a 6-character password such
		// as abc123, a value with uppercase hex, or null all take the else branch.
		if (stored != null && stored.matches("[0-9a-f]{32}")) {
			uInfo.setPasswordMD5(stored);
		} else {
			uInfo.setPassword(stored);
		}
	}

	/**
	 * @desc:插入或者修改用过信息
	 * @param:User
	 */
	public boolean updateUser(User uInfo) {
		if (uInfo == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = db
					.query(TABLE_USER,
							new String[] { "loginNum", "password",
									"loginTime"},
							"loginNum=?", new String[] { String.valueOf(uInfo.getLoginNum()) },
							null, null, null);
			// A match on loginNum decides between updating the existing row and inserting a new
			// one, so loginNum acts as the row key.
			int count = cursor.getCount();
			ContentValues values = new ContentValues();
			if (count > 0) {// 表中已有记录则修改(更新)
				// loginNum is left out of the update values because it is the value the row was
				// found by.
				values.put("password", uInfo.getPasswordMD5());
				values.put("loginTime", uInfo.getLoginTime());
				values.put("userId", uInfo.getUserId());
				values.put("userName", uInfo.getUserName());
				values.put("rememberPwd", uInfo.isRememberPwd() ? 1 : 0);
				values.put("autoLogin", uInfo.isAutoLogin() ? 1 : 0);
				values.put("faceImg", uInfo.getFaceImg());
				values.put("msgVibrator", uInfo.isMsgVibrator() ? 1 : 0);
				values.put("msgVoice", uInfo.isMsgVoice() ? 1 : 0);
				db.update(TABLE_USER, values, "loginNum=?",
						new String[] { String.valueOf(uInfo.getLoginNum()) });
			} else {// 添加记录
				values.put("loginNum", uInfo.getLoginNum());
				values.put("password", uInfo.getPasswordMD5());
				values.put("loginTime", uInfo.getLoginTime());
				values.put("userId", uInfo.getUserId());
				values.put("userName", uInfo.getUserName());
				values.put("rememberPwd", uInfo.isRememberPwd() ? 1 : 0);
				values.put("autoLogin", uInfo.isAutoLogin() ? 1 : 0);
				values.put("faceImg", uInfo.getFaceImg());
				values.put("msgVibrator", uInfo.isMsgVibrator() ? 1 : 0);
				values.put("msgVoice", uInfo.isMsgVoice() ? 1 : 0);
				// insert returns -1 when it fails, and that is the only insert outcome that makes
				// this method return false.
				if (db.insert(TABLE_USER, null, values) == -1) {// 插入失败
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * @desc:保存消息提醒方式（震动提醒，声音提醒）
	 */
	public boolean updateMsgHint(String loginNum, boolean msgVibrator, boolean msgVoice) {
		ContentValues values = new ContentValues();
		// Flags are stored as 1 or 0, the same encoding that getUser reads back with a test of >
		// 0.
		values.put("msgVibrator", msgVibrator ? 1 : 0);
		values.put("msgVoice", msgVoice ? 1 : 0);
		db.update(TABLE_USER, values, "loginNum=?",
				new String[] { String.valueOf(loginNum) });
		return true;
	}
	
	/**
	 * @desc:删除表中所有记录
	 */
	public void delTable() {
		try {
			// A null where clause deletes every row of the table.
			db.delete(TABLE_USER, null, null);
		} catch (Exception e) {
		}
	}
	
}
