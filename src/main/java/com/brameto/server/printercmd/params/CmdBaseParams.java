/*
 * A mutable bean of string settings for one printer command element (type, attribution,
 * coordinates, horizontal, vertival, angle, cells, content, ecctype, formatid, serialNo) plus a
 * needNormalInfoCmd flag. Every field is written and read only through plain accessors, with no
 * validation or conversion, so any value, including null, is stored as given.
 */
package com.brameto.server.printercmd.params;

/**
 * getName is fixed to "PC" here, so every instance reports the same name unless a subclass
 * overrides it.
 */
public class CmdBaseParams implements CmdParams {
	/**
	 * The first seven fields are protected so subclasses can use them directly; cells through
	 * serialNo are private and reachable only through their accessors.
	 */
	protected String type;
	protected String attribution;
	protected String xCoordinate;
	protected String yCoordinate;
	protected String horizontal;
	protected String vertival;
	protected String angle;
	private String cells;
	private String content;
	private String ecctype;
	private String formatid;
	/**
	 * Boxed Boolean stays null until set, so unboxing getNeedNormalInfoCmd() into a boolean before
	 * a set call throws NullPointerException.
	 */
	private Boolean needNormalInfoCmd;
	private String serialNo;

	public String getAngle() {
		return this.angle;
	}

	public String getAttribution() {
		return this.attribution;
	}

	public String getCells() {
		return this.cells;
	}

	public String getContent() {
		return this.content;
	}

	public String getEcctype() {
		return this.ecctype;
	}

	public String getFormatid() {
		return this.formatid;
	}

	public String getHorizontal() {
		return this.horizontal;
	}

	@Override
	public String getName() {
		// The result does not depend on any field value.
		return "PC";
	}

	public Boolean getNeedNormalInfoCmd() {
		return this.needNormalInfoCmd;
	}

	public String getSerialNo() {
		return this.serialNo;
	}

	public String getType() {
		return this.type;
	}

	public String getVertival() {
		return this.vertival;
	}

	public String getxCoordinate() {
		return this.xCoordinate;
	}

	public String getyCoordinate() {
		return this.yCoordinate;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}

	public void setCells(String cells) {
		this.cells = cells;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEcctype(String ecctype) {
		this.ecctype = ecctype;
	}

	public void setFormatid(String formatid) {
		this.formatid = formatid;
	}

	public void setHorizontal(String horizontal) {
		this.horizontal = horizontal;
	}

	public void setNeedNormalInfoCmd(Boolean needNormalInfoCmd) {
		this.needNormalInfoCmd = needNormalInfoCmd;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVertival(String vertival) {
		this.vertival = vertival;
	}

	public void setxCoordinate(String xCoordinate) {
		this.xCoordinate = xCoordinate;
	}

	public void setyCoordinate(String yCoordinate) {
		this.yCoordinate = yCoordinate;
	}

}
