package SdkService;

import EntityOrEnum.EnumLogLevel;

import com.brameto.common.log.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * Helpers of the Storm SDK: string check, logging and the Authorization header for Storm.
 */
public class SdkFunction {

	private static final Logger logger = Logger.getLogger(SdkFunction.class);

	public static boolean IsNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static void RecodeLog(String tag, EnumLogLevel level, String message) {
		// E.g. tag "X" and message "m" log "[X] m".
		String line = "[" + tag + "] " + message;
		if (level == EnumLogLevel.Error) {
			LogUtil.LogError(logger, line);
		} else {
			LogUtil.LogInfo(logger, line);
		}
	}

	/**
	 * HTTP Basic credentials made of the app id and the api secret.
	 */
	public static String GetAuthorization(String appId, String apiSecret) {
		// E.g. appId "a" and apiSecret "b" give "Basic YTpi".
		String credentials = appId + ":" + apiSecret;
		return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
	}
}
