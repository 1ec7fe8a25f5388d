/*
 * Holds one screen's id and IP address as strings, stored and returned unchanged with no
 * validation.
 */
package com.brameto.server.components.data;

public class ScreenInfo {
    private String screenId;
    private String screenIp;

    public String getScreenId() {
        return screenId;
    }

    public String getScreenIp() {
        return screenIp;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public void setScreenIp(String screenIp) {
        this.screenIp = screenIp;
    }
}
