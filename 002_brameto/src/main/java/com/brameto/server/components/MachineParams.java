/*
 * Holds the sorter's machine parameters in one shared instance. loadBasicConfig passes an empty
 * map to a "FetchBasicConfigCmd" command run by the SQL executor, then copies any returned entries
 * into fields through setBasicConfigs. Each numeric key is parsed on its own, so a missing or
 * non-numeric value leaves that field at its previous value, which is 0 before the first load.
 * setSortingSortMode and setTransferringSortMode write sortMode back through a
 * "RenewBasicConfigCmd" command but do not change the sortMode field held here.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.BasicConfig;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class MachineParams
{
	/**
	 * The JVM creates INSTANCE when this holder class is first loaded, which happens on the first
	 * getInstance call, and class initialization runs only once even across threads.
	 */
	private static class MachineParamsHolder
	{
		private static MachineParams INSTANCE = new MachineParams();
	}

	protected final static Logger logger = Logger.getLogger(MachineParams.class);

	public static MachineParams getInstance()
	{
		return MachineParamsHolder.INSTANCE;
	}

	/**
	 * Every field starts at 0 or null and changes only through setBasicConfigs or the setters.
	 */
	private int clearMode;
	private int clearStopCircles;
	private int clearStopTime;
	private int maxLoopCircles;
	private int maxScanTimes;
	private int noreadWarn; //无单失败预警条件
	private int pidaiCheckTime;//皮带分拣检测时间
	private int pidaiInterval; //皮带卸货间隔时间
	/**
	 * runStatus and serverNoDataTime are never filled from the config map; only their setters
	 * change them.
	 */
	private String runStatus;
	private int saveElecTime;
	private int serverNoDataTime;
	private int sorterSpeed;
	private int startWarnTime;
	private String sortMode ;
	
	private MachineParams()
	{
		
	}
	
	public static Logger getLogger() {
		return logger;
	}

	public int getClearMode() {
		return clearMode;
	}

	public void setClearMode(int clearMode) {
		this.clearMode = clearMode;
	}

	public int getClearStopCircles() {
		return clearStopCircles;
	}

	public void setClearStopCircles(int clearStopCircles) {
		this.clearStopCircles = clearStopCircles;
	}

	public int getClearStopTime() {
		return clearStopTime;
	}

	public void setClearStopTime(int clearStopTime) {
		this.clearStopTime = clearStopTime;
	}

	public int getMaxLoopCircles() {
		return maxLoopCircles;
	}

	public void setMaxLoopCircles(int maxLoopCircles) {
		this.maxLoopCircles = maxLoopCircles;
	}

	public int getMaxScanTimes() {
		return maxScanTimes;
	}

	public void setMaxScanTimes(int maxScanTimes) {
		this.maxScanTimes = maxScanTimes;
	}

	public int getNoreadWarn() {
		return noreadWarn;
	}

	public void setNoreadWarn(int noreadWarn) {
		this.noreadWarn = noreadWarn;
	}

	public int getPidaiCheckTime() {
		return pidaiCheckTime;
	}

	public void setPidaiCheckTime(int pidaiCheckTime) {
		this.pidaiCheckTime = pidaiCheckTime;
	}

	public int getPidaiInterval() {
		return pidaiInterval;
	}

	public void setPidaiInterval(int pidaiInterval) {
		this.pidaiInterval = pidaiInterval;
	}

	public String getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}

	public int getSaveElecTime() {
		return saveElecTime;
	}

	public void setSaveElecTime(int saveElecTime) {
		this.saveElecTime = saveElecTime;
	}

	public int getServerNoDataTime() {
		return serverNoDataTime;
	}

	public void setServerNoDataTime(int serverNoDataTime) {
		this.serverNoDataTime = serverNoDataTime;
	}

	public int getSorterSpeed() {
		return sorterSpeed;
	}

	public void setSorterSpeed(int sorterSpeed) {
		this.sorterSpeed = sorterSpeed;
	}

	public int getStartWarnTime() {
		return startWarnTime;
	}

	public void setStartWarnTime(int startWarnTime) {
		this.startWarnTime = startWarnTime;
	}
	
	public String getSortMode() {
		return sortMode;
	}

	public void setSortMode(String sortMode) {
		this.sortMode = sortMode;
	}

	/**
	 * The command gets configMap as its argument, and the size check afterwards relies on
	 * executing the command having filled that same map. Any exception is logged and every field
	 * keeps its current value.
	 */
	public void loadBasicConfig() {
		try 
		{
			HashMap<String, String> configMap = new HashMap<String, String>();
			ICommand command = CommandCreator.getInstance().createCommand("FetchBasicConfigCmd", configMap);

			SQLCommandExecutor.getInstance().executeCmd(command);

			// An empty result skips setBasicConfigs, so a config table with no rows changes
			// nothing.
			if (configMap != null && configMap.size() > 0)
				this.setBasicConfigs(configMap);
		} catch (Exception ex) {	LogUtil.LogError(logger, "[SorterParameter.initSortParams] init sorter params error: " + ex); }
	}

	/**
	 * Each key is read and parsed separately, so one bad entry does not stop the rest. For
	 * example, {"maxTurnNumber":"5","clearMode":"abc"} sets maxLoopCircles to 5, while the
	 * NumberFormatException from "abc" is swallowed and clearMode stays as it was.
	 */
	public void setBasicConfigs(HashMap<String, String> configMap)
	{
		// The config key is "maxTurnNumber", not the field name, so a key named "maxLoopCircles"
		// would be ignored.
		String maxLoopCirclesValue = configMap.get("maxTurnNumber");

		if (maxLoopCirclesValue != null)
		{
			try
			{
				maxLoopCircles = Integer.parseInt(maxLoopCirclesValue);
			} catch (Exception e) {}
		}

		// As above, the stored key is "maxScanNumber", not "maxScanTimes".
		String maxScanTimesValue = configMap.get("maxScanNumber");

		if (maxScanTimesValue != null)
		{
			try
			{
				maxScanTimes = Integer.parseInt(maxScanTimesValue);
			} catch (Exception e) {}
		}

		String clearModeValue = configMap.get("clearMode");

		if (clearModeValue != null)
		{
			try
			{
				this.clearMode = Integer.parseInt(clearModeValue);
			} catch (Exception e) {}
		}

		String sorterSpeedValue = configMap.get("sorterSpeed");

		if (sorterSpeedValue != null)
		{
			try
			{
				this.sorterSpeed = Integer.parseInt(sorterSpeedValue);
			} catch (Exception e) {}
		}

		String startWarnTimeValue = configMap.get("startWarnTime");

		if (startWarnTimeValue != null)
		{
			try
			{
				this.startWarnTime = Integer.parseInt(startWarnTimeValue);
			} catch (Exception e) {}
		}

		String clearStopTimeValue = configMap.get("clearStopTime");

		if (clearStopTimeValue != null)
		{
			try
			{
				this.clearStopTime = Integer.parseInt(clearStopTimeValue);
			} catch (Exception e) {}
		}

		String clearStopCirclesValue = configMap.get("clearStopCircles");

		if (clearStopCirclesValue != null)
		{
			try
			{
				this.clearStopCircles = Integer.parseInt(clearStopCirclesValue);
			} catch (Exception e) {}
		}

		String noreadWarnValue = configMap.get("noreadWarn");

		if (noreadWarnValue != null)
		{
			try
			{
				this.noreadWarn = Integer.parseInt(noreadWarnValue);
			} catch (Exception e) {}
		}

		String saveElecTimeValue = configMap.get("saveElecTime");

		if (saveElecTimeValue != null)
		{
			try
			{
				this.saveElecTime = Integer.parseInt(saveElecTimeValue);
			} catch (Exception e) {}
		}

		String pidaiIntervalValue = configMap.get("pidaiInterval");

		if (pidaiIntervalValue != null)
		{
			try
			{
				// Going through the setter has the same effect as the direct assignments used for
				// the other keys.
				this.setPidaiInterval(Integer.parseInt(pidaiIntervalValue));
			} catch (Exception e) {}
		}

		String pidaiCheckTimeValue = configMap.get("pidaiCheckTime");

		if (pidaiCheckTimeValue != null)
		{
			try
			{
				this.setPidaiCheckTime(Integer.parseInt(pidaiCheckTimeValue));
			} catch (Exception e) {}
		}

		// sortMode is kept as the raw string and not parsed; this is the only key whose failure is
		// logged rather than silently ignored.
		String sortModeValue = configMap.get("sortMode");

		if (sortModeValue != null)
		{
			try
			{
				this.setSortMode(sortModeValue);
			}
			catch (Exception e)
			{
				LogUtil.LogError(logger, "[SorterParameter.initSortParams] init sorter params sortMode error!");
			}
		}
	}

	/**
	 * This persists "sorting" only; getSortMode keeps returning the old value until the next
	 * loadBasicConfig.
	 */
	public void setSortingSortMode()
	{
		this.renewSortModeStatus("sorting");
	}

	public void setTransferringSortMode()
	{
		this.renewSortModeStatus("transferring");
	}

	/**
	 * No exception is caught here, so any failure in creating or executing the command reaches the
	 * caller of setSortingSortMode or setTransferringSortMode.
	 */
	private void renewSortModeStatus(String value)
	{
		BasicConfig basicConfig = new BasicConfig();
		basicConfig.setBasicKey("sortMode");
		basicConfig.setBasicValue(value);

		ICommand command = CommandCreator.getInstance().createCommand("RenewBasicConfigCmd", basicConfig);
		
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
}
