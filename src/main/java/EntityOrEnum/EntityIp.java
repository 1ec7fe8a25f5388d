package EntityOrEnum;

/**
 * An address and port; toString gives "ip:port" for use in a URL.
 */
public class EntityIp {
	public String Ip;
	public int Port;

	public EntityIp(String ip, int port) {
		this.Ip = ip;
		this.Port = port;
	}

	@Override
	public String toString() {
		return Ip + ":" + Port;
	}
}
