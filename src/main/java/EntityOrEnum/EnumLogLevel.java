package EntityOrEnum;

/**
 * Level of an SDK log line (SdkFunction.RecodeLog).
 */
public enum EnumLogLevel {
	/**
	 * Error goes to LogUtil.LogError; any other level goes to LogInfo.
	 */
	Info, Error
}
