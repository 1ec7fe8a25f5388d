/*
 * Holds a registry of DAOs keyed by string, which TableHttpService looks up with a request's
 * tableName. init runs an empty default step, then the subclass's initDatabase, which fills the
 * registry through addDatabase. A lookup of an unknown key returns null.
 */
package com.brameto.server.wcsclient.common;

import com.brameto.common.common.database.dao.IDaoBaseClass;
import com.brameto.common.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class BaseDatabaseManager {
	private Map<String,IDaoBaseClass> databases = new HashMap<String,IDaoBaseClass>();
	private static final Logger logger = Logger
			.getLogger(BaseDatabaseManager.class);
	protected BaseDatabaseManager(){
	}
	private void initDefaultDatabase(){
	}
	public void init(){
		initDefaultDatabase();
		initDatabase();
	}
	protected void addDatabase(String key, IDaoBaseClass database) {
		// A duplicate key is treated as a fatal setup error: it is logged and the process exits,
		// so no entry is ever replaced.
		if(databases.containsKey(key)){
			LogUtil.LogError(logger, "Init Databases Error, The "+key+"is Already exit");
			System.exit(0);
		}else{
			databases.put(key, database);
		}
	}
	public IDaoBaseClass getDatabase(String key){
		if(databases.containsKey(key)){
			return databases.get(key);
		}else{
			return null;
		}
	}
	public abstract void initDatabase();
}
