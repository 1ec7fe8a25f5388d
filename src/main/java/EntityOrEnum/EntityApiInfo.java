package EntityOrEnum;

/**
 * One API of the Storm SDK: the path appended to "http://ip:port".
 */
public class EntityApiInfo {
	public String path;

	public EntityApiInfo(String path) {
		this.path = path;
	}
}
