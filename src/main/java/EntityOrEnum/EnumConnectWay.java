package EntityOrEnum;

/**
 * Where a request goes: a local KuaiMa box, or the Storm host.
 */
public enum EnumConnectWay {
	/**
	 * Storm requests carry a Basic Authorization header; KuaiMa requests carry none.
	 */
	KuaiMa, Storm
}
