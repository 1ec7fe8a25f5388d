package EntityOrEnum;

/**
 * Names of the APIs the Storm SDK can call; each maps to a path in SDKPubVar.
 */
public enum EnumApiName {
	/**
	 * A new name needs a path in dicApiBox, dicApiStorm or both.
	 */
	commonData
}
