/*
 * Static shortcuts to the DbManager singleton. One returns the current default database helper;
 * the other returns the helper stored under an identifier, or null when there is none.
 */
package com.brameto.common.common.database;

import com.brameto.common.common.database.helper.IDatabaseHelper;

/*******************************************************************
类说明 : 数据库帮助类，可以调用此类获取当前默认连接池的帮助对象，以及其他
       连接池的帮助类对象
*******************************************************************/


public class DbHelper
{
	//获取默认数据库连接池的帮助类对象
	public static IDatabaseHelper GetCurrentHelper()
	{
		// Returns null until DbManager.Init or SetDefaultDbHelper has chosen a helper.
		return DbManager.GetInstance().GetDbHelper();
	}

	//获取指定数据库连接池的帮助类对象
	public static IDatabaseHelper GetHelper(String dbIdentifier)
	{
		return DbManager.GetInstance().GetHelper(dbIdentifier);
	}
}
