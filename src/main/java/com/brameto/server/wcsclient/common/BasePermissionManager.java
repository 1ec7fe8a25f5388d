/*
 * Seeds permission data: modules go to DaoConst and their buttons (actions) go to DaoAction. init
 * works in two phases in a fixed order. First it gathers module rows, fixed ones and then the
 * subclass's createModules, and batch-inserts them. Then it gathers action rows: user and role
 * buttons, seven standard table buttons for each of three modules, and the subclass's
 * createActions, and batch-inserts those. Each phase buffers rows in its own list and clears it
 * after the insert, so rows added outside init wait for the next sync of that kind.
 */
package com.brameto.server.wcsclient.common;

import com.brameto.common.common.database.bean.ParamBean;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.server.monitor.constants.MonitorActionConstants;
import com.brameto.server.wcsclient.models.DaoAction;
import com.brameto.server.wcsclient.models.DaoConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 提供系统模块动码、功能动码初始化
 */
public abstract class BasePermissionManager {
	/**
	 * Read only by createCode, which checks new codes against its values.
	 */
	private Map<String, String> modules;

	private List<String> actionList;
	
	private List<Map<String, ParamBean>> actionMap;
	
	private List<Map<String, ParamBean>> moduleMap;

	public BasePermissionManager() {
		modules = new HashMap<String, String>();
		actionMap = new ArrayList<Map<String, ParamBean>>();
		moduleMap = new ArrayList<Map<String, ParamBean>>();
	}

	public void init() {
		this.initModule();
		this.initAction();
	}

	private String createCode() {
		String code = "";
		boolean flag = true;
		while (flag) {
			// Takes a random number below 100, passes it to StringUtil.formatZero with width 3,
			// and puts 1001 in front. It loops until the result is not already a value in modules.
			code = "1001" + StringUtil.formatZero(new Random().nextInt(100) + "", 3);
			if (!modules.containsValue(code)) {
				flag = false;
			}
		}
		return code;
	}

	/**
	 * 创建按钮权限
	 * @param code
	 * @param name
	 * @param module
	 */
	protected void createAction(String code, String name, String module) {
		Map<String, ParamBean> maps = new HashMap<>();
		// The stored code is the module name followed by the button code: module Roles with code
		// A101 gives RolesA101. The same button code can therefore repeat across modules.
		maps.put("action_code", new ParamBean(module+code));
		maps.put("action_name", new ParamBean(name));
		maps.put("action_url", new ParamBean(""));
		maps.put("system_module", new ParamBean(module));
		maps.put("description", new ParamBean(""));
		actionMap.add(maps);
	}

	/**
	 * @param moduleCode
	 * @param moduleName
	 */
	protected void createModule(String moduleCode, String moduleName) {
		Map<String, ParamBean> maps = new HashMap<>();
		maps.put("const_code", new ParamBean(moduleCode));
		// Every module row gets type code 1001 and show order 1, and is marked valid.
		maps.put("type_code", new ParamBean("1001"));
		maps.put("type_desc", new ParamBean("系统模块"));
		maps.put("const_name", new ParamBean(moduleName));
		maps.put("show_order", new ParamBean("1"));
		maps.put("const_memo", new ParamBean(moduleName));
		maps.put("is_valid", new ParamBean(ConstManager.CONST_VALUE_STATUS_VALID));
		moduleMap.add(maps);
	}

	/**
	 * 同步当前功能至数据库
	 */
	private void syncAction() {
		DaoAction.GetInstance().BatchAddData(actionMap);
		// Clearing after the insert stops a later sync from inserting the same rows again.
		actionMap.clear();
	}

	/**
	 * 同步当前模块至数据库
	 */
	private void syncModule() {
		DaoConst.GetInstance().BatchAddData(moduleMap);
		moduleMap.clear();
	}

	public void addAction(String name, Map<String, String> param) {
		// Each key is a button code and its value is the button name, all under the module name.
		// Rows are only buffered here; they reach the database at the next syncAction.
		if (param.size() > 0) {
			for (String key : param.keySet()) {
				createAction(key, param.get(key), name);
			}
		}
	}

	private void initModule() {
		// 用户信息模块
		this.createModule("UserInfo", "个人信息");
		this.createModule("UserPassword", "修改密码");
		
		this.createModule("MessageUser", "用户信息");

		this.createModules();

		// Modules are written before any action, because init calls initModule first.
		this.syncModule();
	}

	private void initAction() {
		this.createUserAction();
		// 角色、用户
		this.createOperaActionByTable("MessageUser");
		this.createOperaActionByTable("Users");
		this.createOperaActionByTable("Roles");
		// 各模块其他特殊按钮
		this.createActions();

		this.syncAction();
	}
	
	/**
	 * 生成操作按钮
	 * @param moduleCode
	 */
	protected void createOperaActionByTable(String moduleCode) {
		// These codes combine with the module name: Users gives UsersA101 through UsersA107.
		this.createAction("A101", "查询", moduleCode);
		this.createAction("A102", "添加", moduleCode);
		this.createAction("A103", "清空", moduleCode);
		this.createAction("A104", "删除", moduleCode);
		this.createAction("A105", "修改", moduleCode);
		this.createAction("A106", "导入", moduleCode);
		this.createAction("A107", "导出", moduleCode);
	}

	/**
	 * 用户相关按钮
	 */
	private void createUserAction() {
		// Roles, Users and NetWork are not created in initModule. They are names that
		// BaseMenuManager.createItem passes to GlobalParam.permissions.createModule.
		this.createAction("A301", "设置菜单", "Roles");
		this.createAction("A302", "设置功能", "Roles");
		this.createAction("A303", "设置消息", "Roles");
		// 用户管理
		this.createAction("A401", "设置角色", "Users");
		// 个人信息
		this.createAction("A201", "修改个人信息", "UserInfo");
		this.createAction("A202", "修改登录密码", "UserPassword");
		// 网络
		this.createAction("A501", "发送消息", "NetWork");
	}

	/**
	 * 监控
	 */
	private void createMonitorCenterAction() {
		// Attaches the monitor control buttons to module Machine, using codes from
		// MonitorActionConstants.
		this.createAction(MonitorActionConstants.ACTION_MONITOR_SORT_PORT_CONF, "获取分拣口配置", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_ERROR, "故障", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_START, "启动", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_STOP, "停止", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_EMERGENCY_STOP, "急停", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_SLOT_SYNC, "格口同步", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_SLOT_RESET, "格口复位", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_CAR_SYNC, "小车同步", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_CAR_RESET, "小车复位", "Machine");
		this.createAction(MonitorActionConstants.ACTION_MONITOR_SORT_SPEED, "修改速度", "Machine");
	}
	
	/**
	 * 创建所有的模块，请注意模块
	 * createModule(moduleCode, moduleName)<br>
	 * 
	 * 如：createModule("libSensor", "分拣口");
	 * 
	 */
	public abstract void createModules();

	/**
	 * 创建所有的功能按钮
	 * createAction(code, name, module)<br>
	 * 
	 * 如：createAction("A105", "修改", "libSensor");
	 * 
	 */
	public abstract void createActions();
}
