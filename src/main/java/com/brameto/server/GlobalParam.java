/*
 * Static state shared across the server: the version string, which BaseServerManager overwrites at
 * startup, and the database, menu and permission managers. TableHttpService reads databases, so it
 * must be assigned before requests arrive.
 */
package com.brameto.server;

import com.brameto.common.CommonParam;
import com.brameto.server.wcsclient.common.BaseDatabaseManager;
import com.brameto.server.wcsclient.common.BaseMenuManager;
import com.brameto.server.wcsclient.common.BasePermissionManager;

public class GlobalParam extends CommonParam {
	public static String CURRENT_VERSION = "V1.0.0.180101";
	public static BaseDatabaseManager databases;
	public static BaseMenuManager menus;
	public static BasePermissionManager permissions;
}
