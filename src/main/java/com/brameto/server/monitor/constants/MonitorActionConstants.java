/*
 * Holds ten distinct action codes, running without a gap from A601 to A610, as plain String
 * constants. The class has no lookup or mapping of its own, so callers compare against these
 * values directly.
 */
package com.brameto.server.monitor.constants;

/**
 * Action codes of the machine monitor buttons (module "Machine"), after the A1xx..A5xx codes of
 * BasePermissionManager.
 */
public class MonitorActionConstants {
	public static final String ACTION_MONITOR_SORT_PORT_CONF = "A601";
	public static final String ACTION_MONITOR_ERROR = "A602";
	public static final String ACTION_MONITOR_START = "A603";
	public static final String ACTION_MONITOR_STOP = "A604";
	public static final String ACTION_MONITOR_EMERGENCY_STOP = "A605";
	public static final String ACTION_MONITOR_SLOT_SYNC = "A606";
	public static final String ACTION_MONITOR_SLOT_RESET = "A607";
	public static final String ACTION_MONITOR_CAR_SYNC = "A608";
	public static final String ACTION_MONITOR_CAR_RESET = "A609";
	public static final String ACTION_MONITOR_SORT_SPEED = "A610";
}
