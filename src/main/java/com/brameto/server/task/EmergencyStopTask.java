/*
 * Thread subclass with no behaviour of its own.
 */
package com.brameto.server.task;

public class EmergencyStopTask extends Thread {

}
