/*
 * Seeds the menu table on first start. checkAndInitMenu reads all menu rows through DaoMenu; only
 * when none come back does it build the whole menu tree in memory and write it in one batch
 * insert. Subclasses add items by implementing initMenu, which runs partway through the base tree.
 * Every item made with createItem is also passed to GlobalParam.permissions.createModule.
 */
package com.brameto.server.wcsclient.common;

import com.brameto.common.common.database.bean.ParamBean;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.server.GlobalParam;
import com.brameto.server.wcsclient.models.DaoMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.jstl.sql.Result;

import org.apache.log4j.Logger;

public abstract class BaseMenuManager {
	private static final String MENU = "Menu";

	private static final Logger logger = Logger.getLogger(BaseMenuManager.class);
	
	/**
	 * Rows gathered by createItem, in creation order, for the batch insert; the list is not
	 * cleared afterwards.
	 */
	private List<Map<String, ParamBean>> menuMap;

	protected BaseMenuManager() {
		menuMap = new ArrayList<Map<String, ParamBean>>();
	}

	public void checkAndInitMenu() {
		Result menuResult = DaoMenu.GetInstance().GetAllData(null, null, null, null, null, false);
		// A null result counts as an empty table, so seeding runs. If even one row exists, seeding
		// is skipped completely.
		if(menuResult == null || menuResult.getRowCount() <= 0){
			// 生成Menu
			init();
		}
	}

	/**
	 * 初始化菜单及对应模块<br>
	 * 
	 * 在菜单表为空时执行<br>
	 * 
	 */
	private void init() {
		initMenuDatabase();
	}
	
	private void initMenuDatabase() {
		this.initBaseMenu();
		// initBaseMenu must finish first so the list holds every base and subclass item before the
		// insert.
		DaoMenu.GetInstance().BatchAddData(menuMap);
	}

	protected void createItem(String name, String header, String iconPath, String parentName, boolean isClick, boolean isAutoCreateClick, boolean isAddExpander) {
		// Top-level items get the parent id root. Other parents get the same Menu prefix as ids,
		// so parent OpenType becomes MenuOpenType, which matches that item's menu_id. Nothing
		// checks that the parent exists.
		if(StringUtil.isNull(parentName)) parentName = "root";
		else parentName = MENU + parentName;
		
		String menu_name = MENU + name;

		Map<String, ParamBean> bean = new HashMap<String, ParamBean>();
		bean.put("menu_id", new ParamBean(menu_name));
		bean.put("menu_name", new ParamBean(header));
		bean.put("icon", new ParamBean(iconPath == null ? "" : iconPath));
		bean.put("parent_menu_id", new ParamBean(parentName));
		bean.put("is_click", new ParamBean(isClick));
		bean.put("is_auto_create_click", new ParamBean(isAutoCreateClick));
		bean.put("is_add_expander", new ParamBean(isAddExpander));
		menuMap.add(bean);
		
		// The module uses the bare name without the Menu prefix, so menu id MenuUsers pairs with
		// module Users.
		GlobalParam.permissions.createModule(name, header);
	}

	/**
	 * 初始化基础菜单
	 */
	private void initBaseMenu() {
		this.createItem("Begin", "开始", null, null, false, false, false);
		this.createItem("MainLog", "系统日志", "MainLog.png", "Begin", true, true, false);
		this.createItem("Setting", "设置", "setting.ico", "Begin", false, false, false);
		this.createItem("OpenType", "内容打开方式", "show_type.ico", "Setting", false, false, false);
		this.createItem("OpenWindow", "新窗口", "show_window.ico", "OpenType", true, false, false);
		this.createItem("OpenPanel", "面   板", "show_panel.ico", "OpenType", true, false, false);
		this.createItem("RankStyle", "窗口排列方式", "Window_Rank.ico", "Setting", false, false, false);
		this.createItem("OrderRank", "顺序排列", "Windows_Top_Left.ico", "RankStyle", true, false, false);
		this.createItem("CenterRank", "中间重叠", "Window_Center.ico", "RankStyle", true, false, false);
		this.createItem("Close", "退出", "close_item.ico", "Begin", true, false, false);
		
		this.createItem("Monitor", "监控", null, null, false, false, true);
		this.createItem("ServerInfo", "实时消息", "ServerInfo.png", "Monitor", true, true, true);
		
		this.createItem("NetWork", "网络", null, null, false, false, false);
		this.createItem("LinkList", "连接列表", "SortInfo.png", "NetWork", true, true, false);
		this.createItem("LinkManage", "连接管理", "SortInfo.png", "NetWork", true, true, false);
		
		// Subclass items go between the NetWork and UserManage groups in the insert order.
		this.initMenu();
		this.createItem("UserManage", "系统管理", null, null, false, false, true);
		this.createItem("Users", "操作员管理", "", "UserManage", true, true, true);
		this.createItem("Roles", "角色管理", "", "UserManage", true, true, true);
		// 消息管理
		this.createItem("MessageManage", "消息", "", "UserManage", false, false, false);
		this.createItem("Message", "消息管理", "", "MessageManage", true, true, false);
		this.createItem("MessageType", "类型管理", "", "MessageManage", true, true, false);

		this.createItem("About", "关于我们", null, null, false, false, true);
		this.createItem("AboutMe", "关于我们", "", "About", true, true, true);
		this.createItem("Service", "售后服务", "", "About", true, true, true);
	}
	
	public abstract void initMenu();
}
