/*
 * Stores an emergency stop snapshot as seven independent int values: a total, a panel status and
 * statuses for five numbered stops, each with a getter and setter and no logic.
 */
package com.brameto.server.components.data;

public class EmergencyStopInfo {
    /**
     * Set on its own; nothing in this class counts it from the status fields, so it can differ
     * from the number of statuses that are non-zero.
     */
    private int stopTotal;
    private int stopPanelStatus;
    private int stopOneStatus;
    private int stopTwoStatus;
    private int stopThreeStatus;
    private int stopFourStatus;
    /**
     * All status fields default to 0 and accept any int; no range is enforced here.
     */
    private int stopFiveStatus;

    public int getStopTotal() {
        return stopTotal;
    }

    public void setStopTotal(int stopTotal) {
        this.stopTotal = stopTotal;
    }

    public int getStopPanelStatus() {
        return stopPanelStatus;
    }

    public void setStopPanelStatus(int stopPanelStatus) {
        this.stopPanelStatus = stopPanelStatus;
    }

    public int getStopOneStatus() {
        return stopOneStatus;
    }


    public void setStopOneStatus(int stopOneStatus) {
        this.stopOneStatus = stopOneStatus;
    }

    public int getStopTwoStatus() {

        return stopTwoStatus;
    }

    public void setStopTwoStatus(int stopTwoStatus) {
        this.stopTwoStatus = stopTwoStatus;
    }

    public int getStopThreeStatus() {

        return stopThreeStatus;
    }

    public void setStopThreeStatus(int stopThreeStatus) {
        this.stopThreeStatus = stopThreeStatus;
    }

    public int getStopFourStatus() {

        return stopFourStatus;
    }

    public void setStopFourStatus(int stopFourStatus) {
        this.stopFourStatus = stopFourStatus;
    }

    public int getStopFiveStatus() {

        return stopFiveStatus;
    }

    public void setStopFiveStatus(int stopFiveStatus) {
        this.stopFiveStatus = stopFiveStatus;
    }

}
