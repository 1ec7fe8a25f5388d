package EntityOrEnum;

/**
 * A KuaiMa box on the local network, reached at internalIp.
 */
public class EntityBox {
	/**
	 * Compared with equals in BoxManange; StormSdkImp reaches this address on port 8088.
	 */
	public String internalIp;
	/** False after a failed connection, until BoxManange retries the box. */
	public boolean enable = true;
	/** Time (ms) the box was last disabled. */
	public long disableTime;
	/** True once the box has answered with data. */
	public boolean hasData;
}
