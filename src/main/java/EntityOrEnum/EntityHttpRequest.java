package EntityOrEnum;

import java.util.HashMap;

/**
 * One HTTP request and, once sent, its result (Status, RequestResult, ErrorMessage).
 */
public class EntityHttpRequest {
	/**
	 * Holds the whole URL, taken from the url argument of CreatePostRequestObject.
	 */
	public String HostNameOrIpAddress;
	public int Port;
	public String RequestMethod;
	public String ContentType;
	public String RequestEncoding;
	public int RequestTimeout;
	public String PostData;
	public HashMap<String, String> Headers;
	public EnumHttpRequestStatus Status;
	public String RequestResult;
	public String ErrorMessage;
}
