package EntityOrEnum;

import java.util.ArrayList;

/**
 * A response of the Storm API read into result (data) and listData, or its error.
 */
public class EntityResponse<T1, T2> {
	/**
	 * connectSuccess true with success false means the host answered with a non-"1" status.
	 */
	public boolean connectSuccess;
	public boolean success;
	public T1 result;
	public ArrayList<T2> listData;
	public String errorCode;
	public String errorInfo;
}
