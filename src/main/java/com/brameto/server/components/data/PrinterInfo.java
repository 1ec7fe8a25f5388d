/*
 * Holds the network location of one printer: an id, an IP address as text and an int port, all
 * stored and returned unchanged.
 */
package com.brameto.server.components.data;

public class PrinterInfo {
    private String printerId;
    private String printerIp;
    /**
     * Defaults to 0 until set; no port range is checked.
     */
    private int printerPort;

    public String getPrinterId() {
        return printerId;
    }

    public String getPrinterIp() {
        return printerIp;
    }

    public int getPrinterPort() {
        return printerPort;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public void setPrinterIp(String printerIp) {
        this.printerIp = printerIp;
    }

    public void setPrinterPort(int printerPort) {
        this.printerPort = printerPort;
    }
}
