package SdkService;

import EntityOrEnum.EntityApiInfo;
import EntityOrEnum.EntityIp;
import EntityOrEnum.EnumApiName;

import java.util.HashMap;

/**
 * Settings shared by the Storm SDK: the Storm address, the timeouts and the API paths of the
 * boxes and of Storm.
 */
public class SDKPubVar {

	/** Storm address, set by StormSdkService. */
	public static EntityIp StormIPWithPort;

	/** Timeout of a request to a box (ms). */
	public static int RequestLocalTimeOut = 1000;

	/** Timeout of a request to Storm (ms). */
	public static int RequestStormTimeOut = 1000;

	/** Time (ms) after which a box that failed to connect is tried again. */
	public static int CheckBoxAliveInterval = 60000;

	/**
	 * An API missing from one map skips that route; missing from both makes GetDataByApiName fail
	 * at once.
	 */
	private static final HashMap<EnumApiName, EntityApiInfo> dicApiBox = new HashMap<>();
	private static final HashMap<EnumApiName, EntityApiInfo> dicApiStorm = new HashMap<>();

	static {
		dicApiBox.put(EnumApiName.commonData, new EntityApiInfo("/api/box/data/commonData"));
		dicApiStorm.put(EnumApiName.commonData, new EntityApiInfo("/api/box/data/commonData"));
	}

	/**
	 * Returns the live map, so a caller's change affects every later request.
	 */
	public static HashMap<EnumApiName, EntityApiInfo> GetDicApiBox() {
		return dicApiBox;
	}

	public static HashMap<EnumApiName, EntityApiInfo> GetDicApiStorm() {
		return dicApiStorm;
	}
}
