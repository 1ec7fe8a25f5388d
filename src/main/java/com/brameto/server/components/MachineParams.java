/*
 * Holds the sorter settings that the rest of the server reads, behind a single shared instance.
 * loadBasicConfig fetches key/value pairs from the database through FetchBasicConfigCmd and passes
 * them to setBasicConfigs, which parses each known key into its field. Other fields are filled by
 * setters, as WebWblCodeRuleCmd does for rule. A value set through setMaxTimes before
 * setBasicConfigs runs overrides the database loop and scan limits, so that order matters.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.BasicConfig;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 加载分拣机配置参数
 */
public class MachineParams {
	/**
	 * The holder idiom gives lazy, once-only creation on the first getInstance call.
	 */
	private static class MachineParamsHolder {
		private static MachineParams INSTANCE = new MachineParams();
	}

	/**
	 * log4j日志记录对象
	 */
	protected static final Logger logger = Logger.getLogger(MachineParams.class);

	public static MachineParams getInstance() {
		return MachineParamsHolder.INSTANCE;
	}
	/**
	 * 清零模式
	 */
	private int clearMode;

	/**
	 * 清零后停车圈数
	 */
	private int clearStopCircles;

	/**
	 * 停车时间
	 */
	private int clearStopTime;

	/**
	 * Kept as text, and setBasicConfigs sets it to "false" when the localMode key is absent.
	 */
	private String localMode;
	/**
	 * 最大循环圈数
	 */
	private int maxLoopCircles;

	/**
	 * 包装扫描最大次数
	 */
	private int maxScanTimes;

	/**
	 * 容错逻辑
	 */
	private int noreadWarn;

	/**
	 * 电子称 超时后提示包裹未重量 
	 */
	private int pidaiCheckTime;

	/**
	 * 电子称取最近多少秒的重量
	 */
	private int pidaiInterval; 

	/**
	 * 暂停/运行状态
	 */
	private String runStatus;

	/**
	 * 节电时间（工控机）
	 */
	private int saveElecTime;
	/**
	 * Only the sortMode config key sets this field. The sorting and transferring mode setters
	 * below write the database and leave this field alone.
	 */
	private String sortMode;

	/**
	 * 服务器ID
	 */
	private String serverId;

	/**
	 * 超时提醒时间 
	 * serverNoDataTime
	 * 		超时后分拣机显示发送数据到服务器出现异常 
	 */
	private int serverNoDataTime;

	/**
	 * 分拣机速度
	 */
	private int sorterSpeed;

	/**
	 * 分拣机自动启动报警时间
	 */
	private int startWarnTime;

	/**
	 * 设备型号
	 * 
	 */
	private String deviceType;
	/**
	 * 厂商
	 * 
	 */
	private String companyName;
	/**
	 * 版本
	 * 
	 */
	private String version;

	/**
	 * 机构编码
	 */
	private String orgCode;

	/**
	 * 生产线编码
	 */
	private String lineCode;
	/**
	 * 最少件数
	 */
	private String minPcs;
	/**
	 * 告警最低重量
	 */
	private String warnWeight;
	
	/**
	 * 告警品牌总件数
	 */
	private String warnSum;
	/**
	 * 复秤
	 */
	private String complement;
	/**
	 * 最大循环圈数
	 */
	private String maxTimes;
	/**
	 * 跳队设置
	 */
	private String switchTime;
	/**
	 * 跳队状态
	 */
	private String status;
	/**
	 * 跳队规则
	 */
	private String rule;

	/**
	 * The constructor is private, so getInstance is the only way to reach the object. Fields stay
	 * 0 or null until a setter or setBasicConfigs fills them.
	 */
	private MachineParams() {
	}

	public String getMaxTimes() {
		return maxTimes;
	}

	public void setMaxTimes(String maxTimes) {
		this.maxTimes = maxTimes;
	}

	public String getSwitchTime() {
		return switchTime;
	}

	public void setSwitchTime(String switchTime) {
		this.switchTime = switchTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMinPcs() {
		return minPcs;
	}

	public void setMinPcs(String minPcs) {
		this.minPcs = minPcs;
	}

	public String getRule() {
		return rule;
	}

	/**
	 * WebWblCodeRuleCmd writes this only when the server reports status 1, so the rule stays null
	 * until such a reply arrives.
	 */
	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getClearMode() {
		return clearMode;
	}

	public int getClearStopCircles() {
		return clearStopCircles;
	}

	public int getClearStopTime() {
		return clearStopTime;
	}

	public String getLocalMode() {
		return localMode;
	}

	public int getMaxLoopCircles() {
		return maxLoopCircles;
	}

	public void setMaxLoopCircle(int value) {
		this.maxLoopCircles = value;
	}

	public int getMaxScanTimes() {
		return maxScanTimes;
	}

	public int getNoreadWarn() {
		return noreadWarn;
	}

	public int getPidaiCheckTime() {
		return pidaiCheckTime;
	}

	public int getPidaiInterval() {
		return pidaiInterval;
	}

	public String getRunStatus() {
		return runStatus;
	}

	public int getSaveElecTime() {
		return saveElecTime;
	}

	public String getServerId() {
		return serverId;
	}

	public int getServerNoDataTime() {
		return serverNoDataTime;
	}

	public int getSorterSpeed() {
		return sorterSpeed;
	}

	public int getStartWarnTime() {
		return startWarnTime;
	}

	/**
	 * An empty map is handed to FetchBasicConfigCmd and read back after the executor runs it. It
	 * is applied only if it holds entries, so an empty result keeps every current value. Any
	 * exception is logged through LoggerExecutor and not rethrown, which leaves the settings as
	 * they were.
	 */
	public void loadBasicConfig() {
		try {
			HashMap<String, String> configMap = new HashMap<String, String>();
			ICommand command = CommandCreator.getInstance().createCommand(
					"FetchBasicConfigCmd", configMap);
			SQLCommandExecutor.getInstance().executeCmd(command);
			if (configMap != null && configMap.size() > 0) {
				setBasicConfigs(configMap);
			}
		} catch (Exception ex) {
			LoggerExecutor
					.getInstance()
					.execute(
							new LogTask(
									new Log4jLogger(logger),
									"[SorterParameter.initSortParams] init sorter params error: "
											+ ex,
									2));
		}
	}

	/**
	 * Every key is optional, and a missing key leaves its field unchanged. A value that fails to
	 * parse as an int is swallowed by an empty catch, so clearMode "abc" keeps the previous
	 * clearMode. localMode is the only key with a default.
	 */
	public void setBasicConfigs(HashMap<String, String> configMap) {
		// machineCode and publicKey are forwarded to SorterParams and not kept here, and
		// exceptions from those setters are ignored.
		String machineCode = configMap.get("machineCode");
		if (machineCode != null) {
			try {
				SorterParams.getInstance().setMachineCode(machineCode);
			} catch (Exception ex) {
			}
		}

		String publicValue = configMap.get("publicKey");
		if (publicValue != null) {
			try {
				SorterParams.getInstance().setPublicKey(publicValue);
			} catch (Exception ex) {
			}
		}

		String maxLoopCirclesValue = configMap.get("maxTurnNumber");
		// getInstance() returns this same object, so maxTimes decides the branch. When maxTimes is
		// null, maxTurnNumber feeds maxLoopCircles and maxScanNumber feeds maxScanTimes. Otherwise
		// maxTimes is parsed into both limits and those two keys are ignored. For example,
		// maxTimes "5" gives maxLoopCircles 5 and maxScanTimes 5 whatever the map holds, while "x"
		// fails both parses and keeps the old limits.
		String maxWebDefLoopValue = getInstance().getMaxTimes();
		if (maxWebDefLoopValue == null) {
			if (maxLoopCirclesValue != null) {
				try {
					maxLoopCircles = Integer.parseInt(maxLoopCirclesValue);
				} catch (Exception ex) {
				}
			}

			String maxScanTimesValue = configMap.get("maxScanNumber");
			if (maxScanTimesValue != null) {
				try {
					maxScanTimes = Integer.parseInt(maxScanTimesValue);
				} catch (Exception ex) {
				}
			}
		} else {

			try {
				maxLoopCircles = Integer.parseInt(maxWebDefLoopValue);
			} catch (Exception ex) {
			}

			try {
				maxScanTimes = Integer.parseInt(maxWebDefLoopValue);
			} catch (Exception ex) {
			}
		}

		String clearModeValue = configMap.get("clearMode");
		if (clearModeValue != null) {
			try {
				clearMode = Integer.parseInt(clearModeValue);
			} catch (Exception ex) {
			}
		}

		String sorterSpeedValue = configMap.get("sorterSpeed");
		if (sorterSpeedValue != null) {
			try {
				sorterSpeed = Integer.parseInt(sorterSpeedValue);
			} catch (Exception ex) {
			}
		}

		String startWarnTimeValue = configMap.get("startWarnTime");
		if (startWarnTimeValue != null) {
			try {
				startWarnTime = Integer.parseInt(startWarnTimeValue);
			} catch (Exception ex) {
			}
		}

		String clearStopTimeValue = configMap.get("clearStopTime");
		if (clearStopTimeValue != null) {
			try {
				clearStopTime = Integer.parseInt(clearStopTimeValue);
			} catch (Exception ex) {
			}
		}

		String clearStopCirclesValue = configMap.get("clearStopCircles");
		if (clearStopCirclesValue != null) {
			try {
				clearStopCircles = Integer.parseInt(clearStopCirclesValue);
			} catch (Exception ex) {
			}
		}

		String noreadWarnValue = configMap.get("noreadWarn");
		if (noreadWarnValue != null) {
			try {
				noreadWarn = Integer.parseInt(noreadWarnValue);
			} catch (Exception ex) {
			}
		}

		// sortMode is copied as text without any check of its value.
		String sortModeValue = configMap.get("sortMode");
		if (sortModeValue != null) {
			this.sortMode = sortModeValue;
		}

		String saveElecTimeValue = configMap.get("saveElecTime");
		if (saveElecTimeValue != null) {
			try {
				saveElecTime = Integer.parseInt(saveElecTimeValue);
			} catch (Exception ex) {
			}
		}

		String pidaiIntervalValue = configMap.get("pidaiInterval");
		if (pidaiIntervalValue != null) {
			try {
				// These two keys go through setters that only assign the field, so the effect
				// matches the direct assignments above.
				setPidaiInterval(Integer.parseInt(pidaiIntervalValue));
			} catch (Exception ex) {
			}
		}

		String pidaiCheckTimeValue = configMap.get("pidaiCheckTime");
		if (pidaiCheckTimeValue != null) {
			try {
				setPidaiCheckTime(Integer.parseInt(pidaiCheckTimeValue));
			} catch (Exception ex) {
			}
		}

		// This local variable shadows the field, and the value reaches the field through
		// setLocalMode. An absent key gives "false", and any present string, even an empty one, is
		// kept as is.
		String localMode = configMap.get("localMode");
		if (localMode != null) {
			setLocalMode(localMode);
		} else {
			setLocalMode("false");
		}
	}

	public void setClearMode(int clearMode) {
		this.clearMode = clearMode;
	}

	public void setClearStopCircles(int clearStopCircles) {
		this.clearStopCircles = clearStopCircles;
	}

	public void setClearStopTime(int clearStopTime) {
		this.clearStopTime = clearStopTime;
	}

	public void setLocalMode(String localMode) {
		this.localMode = localMode;
	}

	public void setMaxScanTimes(int maxLoopTimes) {
		this.maxScanTimes = maxLoopTimes;
	}

	public void setNoreadWarn(int noreadWarn) {
		this.noreadWarn = noreadWarn;
	}

	public void setPidaiCheckTime(int pidaiCheckTime) {
		this.pidaiCheckTime = pidaiCheckTime;
	}

	public void setPidaiInterval(int pidaiInterval) {
		this.pidaiInterval = pidaiInterval;
	}

	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}

	public void setSaveElecTime(int saveElecTime) {
		this.saveElecTime = saveElecTime;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerNoDataTime(int serverNoDataTime) {
		this.serverNoDataTime = serverNoDataTime;
	}

	public void setSorterSpeed(int sorterSpeed) {
		this.sorterSpeed = sorterSpeed;
	}

	public void setStartWarnTime(int startWarnTime) {
		this.startWarnTime = startWarnTime;
	}

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getWarnWeight() {
		return warnWeight;
	}

	public void setWarnWeight(String warnWeight) {
		this.warnWeight = warnWeight;
	}

	public String getWarnSum() {
		return warnSum;
	}

	public void setWarnSum(String warnSum) {
		this.warnSum = warnSum;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}
	

	public String getSortMode() {
		return sortMode;
	}

	/**
	 * This stores "sorting" as the sortMode config value in the database.
	 */
	public void setSortingSortMode() {
		this.renewSortModeStatus("sorting");
	}

	/**
	 * This stores "transferring" as the sortMode config value in the database.
	 */
	public void setTransferringSortMode() {
		this.renewSortModeStatus("transferring");
	}

	/**
	 * Writes sortMode to the database only; the in-memory sortMode changes when loadBasicConfig
	 * runs again.
	 */
	private void renewSortModeStatus(String value) {
		// A BasicConfig with key sortMode and the given value is passed to RenewBasicConfigCmd. No
		// result is read back, so a failed write goes unnoticed here.
		BasicConfig basicConfig = new BasicConfig();
		basicConfig.setBasicKey("sortMode");
		basicConfig.setBasicValue(value);
		ICommand command = CommandCreator.getInstance().createCommand("RenewBasicConfigCmd", basicConfig);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
}
