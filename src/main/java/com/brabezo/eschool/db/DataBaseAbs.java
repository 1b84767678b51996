/*
 * Base for the table helpers: open stores a handle to the ts_eschool SQLite database in db, which
 * subclass methods use, and close releases it.
 */
package com.brabezo.eschool.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * @package com.brabezo.eschool.db
 *
 */
public class DataBaseAbs {
	//数据库名称
	protected static final String DATABASE_NAME = "ts_eschool";
	//数据库版本
	protected static final int DATABASE_VERSION = 5;
	//数据库加密密码
	protected static final String PASSWORD_SECRET = "YOUR_DB_PASSWORD";
	//数据库操作句柄
	protected SQLiteDatabase db;
	
	//初始化数据库
	protected SQLiteDatabase open (Context context) {
		try {
			// On failure db keeps its previous value, null for a new instance, and that value is
			// returned.
			db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);	
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("数据库初始化错误");
		}
		return db;		
	}
	
	//关闭数据库
	protected void close () {
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("数据库关闭错误");
		}
	}
}
