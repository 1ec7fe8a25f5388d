package EntityOrEnum;

/**
 * Outcome of one HTTP request made by HttpWebRequestWrapper.
 */
public enum EnumHttpRequestStatus {
	/**
	 * Only Success lets GetResponse parse the body; the others become error 999.
	 */
	Success, ConnectFailed, PostFailed, MethodNotDefined
}
