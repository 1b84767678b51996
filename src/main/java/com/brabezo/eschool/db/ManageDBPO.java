/*
 * Creates the schema: onInit first runs onUpdate, which writes DATABASE_VERSION into the SQLite
 * user version when it differs, then creates the user, card, msg_lasts, msg_content and notice
 * tables. Because each statement uses create if not exists, running onInit again keeps existing
 * tables and rows, and a changed column list does not alter an existing table. onRebuild, onDelete
 * and onDestroy have empty bodies.
 */
package com.brabezo.eschool.db;

import android.content.Context;

/**
 * @package com.brabezo.eschool.db
 *
 */
public class ManageDBPO extends DataBaseAbs {
	
	public ManageDBPO(Context context) {
		super.open(context);
	}
	
	@Override
	public void close() {
		super.close();
	}

	//初始化数据库表
	public void onInit () {
		// Each table gets an autoincrement id plus a uid text column that the helper classes fill
		// on every save.
		String[] createTableArr = new String[]{
				/**
				 * 用户信息表
				 */
				"create table if not exists user (id integer primary key autoincrement,uid text, loginNum text, password text, loginTime text, autoLogin integer,rememberPwd integer,userId text,userName text,faceImg text,msgVibrator integer,msgVoice integer);",
				/**
				 * IC卡信息表
				 */
				"create table if not exists card (id integer primary key autoincrement, uid text, tid text, number text, name text, face_img text);",
				/**
				 * 消息主题表
				 */
				"create table if not exists msg_lasts (id integer primary key autoincrement,uid text, msgId text, title text, last_content text, last_time text, last_byname text, type text, unread text, face_img text, historyTime text, newTime text);",
				/**
				 * 消息内容表
				 */
                "create table if not exists msg_content (id integer primary key autoincrement,uid text, themeId text, contentId text, type text, content text, created_by text, cby_name text, cby_face_img text, created_type text, created_time text,note text);",
                /**
                 * 通告信息列表
                 */
                "create table if not exists notice (id integer primary key autoincrement,uid text, msgId text, title text, summary text, img text, created_by text, cby_name text, cby_face_img text,cby_dep_name text,created_time text);"
		};
		// An exception stops the remaining statements; it is logged and onInit returns normally.
		try {
			//进行升级
			onUpdate();
			// Statements run in array order, one execSQL each.
			for(int i = 0; i < createTableArr.length; i++){
				db.execSQL(createTableArr[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("数据库表操作错误");
		}
	}
	
	public void onRebuild () {
	}
	
	//升级数据库表
	public void onUpdate () {
		// Only the stored version number is written; existing tables are left as they are.
		if(db.getVersion() != DATABASE_VERSION){
			System.out.println("数据库升级完成");
			db.setVersion(DATABASE_VERSION);
		}
	}
	
	public void onDelete () {
	}
	
	public void onDestroy () {
	}
}
