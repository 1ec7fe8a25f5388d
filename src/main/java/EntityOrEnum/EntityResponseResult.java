package EntityOrEnum;

/**
 * The JSON body of a Storm API response: status "1" means success.
 */
public class EntityResponseResult {
	public String status;
	public String errorCode;
	public String errorInfo;
	/**
	 * Gson reads these as maps or lists, so they are converted again before use.
	 */
	public Object data;
	public Object listData;
}
