package SdkService;

import EntityOrEnum.EnumApiName;

/**
 * Storm SDK entry: asks the boxes, then Storm, for the data of one API.
 */
public interface IStormSDK {

	/**
	 * @param enumApiName API to call
	 * @param josnStr     request JSON
	 * @param canBeNull   whether an empty result counts as an answer
	 * @param outMessage  receives the result or the error text
	 * @return whether the request succeeded
	 */
	boolean GetDataByApiName(EnumApiName enumApiName, String josnStr, boolean canBeNull, StringBuilder outMessage);
}
