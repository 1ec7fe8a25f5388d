/*
 * Holds the sort plan in a shared in-memory list and refreshes it at startup. init() empties the
 * list and lets a web command fill it. When that yields items, two SQL commands replace the
 * contents of the tt_sort_plan_info table with them. getSortPlanItems returns the live list, so
 * callers see and can change the same instance that init fills.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SortPlanItem;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 分拣计划数据管理
 * 
 */
public class SortPlanManager {

	/*-------------------------------------------------------
	* 静态函数
	-------------------------------------------------------*/
	
	/**
	 * SortPlanManager唯一实例初始化持有者
	 */
	private static class SortPlanManagerHolder {
		private static final SortPlanManager INSTANCE = new SortPlanManager();
	}
	/**
	 * 取得唯一实例  
	 * @return
	 */
	public static SortPlanManager getInstance() {
		return SortPlanManagerHolder.INSTANCE;
	}
	
	
	/*-------------------------------------------------------
	* 常量
	-------------------------------------------------------*/	
	
	protected static final Logger logger = Logger.getLogger(SortPlanManager.class);

	
	
	/*-------------------------------------------------------
	* 成员变量
	-------------------------------------------------------*/
	// 分拣计划列表
	private final List<SortPlanItem> sortPlanItems = new LinkedList<SortPlanItem>();
	/*-------------------------------------------------------
	* 成员函数
	-------------------------------------------------------*/
	
	/**
	 * 构造函数
	 */
	private SortPlanManager() {

	}
	
	// 分拣计划列表获得方法
	public List<SortPlanItem> getSortPlanItems() {
		return sortPlanItems;
	}
	
	/**
	 * 初始化
	 * 调用web接口，获得分拣计划数据，并保存到数据库
	 */
	public void init() {
		// The list is cleared before the fetch, so a fetch that returns nothing leaves memory
		// empty while the table keeps its old rows.
		try{
			// 获取sortPlanItems列表实例
			List<SortPlanItem> sortPlanItems = SortPlanManager.getInstance().getSortPlanItems();
			// 初始化 sortItems 列表内容
			sortPlanItems.clear();
			// 创建获取SortPlanItems 命令
			ICommand command = CommandCreator.getInstance().createCommand("WebSortPlanCmd", sortPlanItems);
			// 执行命令
			WebCommandExecutor.getInstance().executeCmd(command);
			
			// The truncate runs before the insert. If the insert then fails, the table is left
			// empty and only the logged message shows it.
			if( sortPlanItems.size() > 0 ){
				// 创建 SortPlanItems 清空命令
				command = CommandCreator.getInstance().createCommand("TruncateTableCmd", "tt_sort_plan_info");
				// 执行命令
				SQLCommandExecutor.getInstance().executeCmd(command);
				
				// 创建新的 SortPlanItems 
				command = CommandCreator.getInstance().createCommand("RecordSortPlanCmd", sortPlanItems);
				// 执行命令
				SQLCommandExecutor.getInstance().executeCmd(command);
			}
			
		} catch (Exception ex ) {
			// The exception is logged and init returns normally, with whatever state the failing
			// step left.
			LogUtil.LogError(logger, "[SortPlanManager.init] Catch an exception [" + ex.getMessage() + "]");
		}
	}

}
