/*
 * Caches web user records in a process-wide map keyed by user, reached through getInstance. init
 * and RenewWebUserList run a FetchWebUserListCmd command through SQLCommandExecutor over a map
 * seeded with a query template. On success they replace the whole cache with that map's contents,
 * and the other methods read, add or remove single entries.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.WebUserInfo;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class WebUserInfoManager {

	private static class WebUserInfoManagerHolder {
		private final static WebUserInfoManager INSTANCE = new WebUserInfoManager();
	}

	protected final static Logger logger = Logger.getLogger(WebUserInfoManager.class);

	public static WebUserInfoManager getInstance() {
		return WebUserInfoManagerHolder.INSTANCE;
	}

	// 工号记录列表
	private final ConcurrentHashMap<String, WebUserInfo> webUserList = new ConcurrentHashMap<String, WebUserInfo>();

	private WebUserInfoManager() {
		// empty
	}

	/**
	 * 获取工号信息
	 * 
	 * @param webUser
	 *            工号KEY
	 */
	public WebUserInfo getWebUserInfo(String webUser) {
		WebUserInfo webUserinfo = webUserList.get(webUser);
		return webUserinfo;
	}

	/**
	 * 检查工号KEY是否重复,重复则返回true,不重复则返回false
	 * 
	 * @param webUser
	 *            工号KEY
	 */
	public boolean CheckWorkNumberIsAvailable(String webUser) {
		// Returns true when the key is already cached, so true means the key is taken, not free.
		boolean ret = webUserList.containsKey(webUser);
		return ret;
	}

	/**
	 * 删除工号信息
	 * 
	 * @param webUser
	 *            工号KEY
	 */
	public void RemoveWorkNumberKeyStatus(String webUser) {
		webUserList.remove(webUser);
	}

	/**
	 * 添加工号信息
	 * 
	 * @param webUserInfo
	 *            工号信息
	 */
	public void AddWorkNumberKey(WebUserInfo webUserInfo) {
		// Keys the record by its own user value and replaces any earlier record for that user; a
		// null record or null user throws.
		webUserList.put(webUserInfo.getUser(), webUserInfo);
	}

    /**
     * Empties the cache and then copies in every entry of the given map.
     */
    private void RenewHandle(ConcurrentHashMap<String, WebUserInfo> webUserList) {
        synchronized (webUserList) {
            this.webUserList.clear();
            this.webUserList.putAll(webUserList);
        }
    }

	public void init() {
		// 初始化工号列表
		RenewWebUserList();
	}

	public void RenewWebUserList() {
		ConcurrentHashMap<String, WebUserInfo> webUserList = new ConcurrentHashMap<String, WebUserInfo>();

		// 组织查询参数
		WebUserInfo webUserInfo = new WebUserInfo();
        // The query template sits under key "param" with user status 1, and the same map object
        // goes to the command and is later copied into the cache.
        webUserInfo.setUserStatus(1);
		webUserList.put("param", webUserInfo);

		// 创建获取工号命令
		ICommand command = CommandCreator.getInstance().createCommand(
				"FetchWebUserListCmd", webUserList);

		// 调用SQL命令执行组件执行
		boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		// When execution fails, the current cache is left as it was.
		if (!ret) {
			LogUtil.LogDebug(logger,
					"[WebUserInfoManager.RenewWebUserList] Fetch User error! ");
			return;
		}

		if (webUserList != null) {
			RenewHandle(webUserList);
		}
	}
}
