/*
 * A single string key and value pair, both null until set; nothing here checks the key or parses
 * the value.
 */
package com.brameto.server.components.data;

public class BasicConfig {
    private String basicKey;
    private String basicValue;

    public String getBasicKey() {
        return basicKey;
    }

    public String getBasicValue() {
        return basicValue;
    }

    public void setBasicKey(String basicKey) {
        this.basicKey = basicKey;
    }

    public void setBasicValue(String basicValue) {
        this.basicValue = basicValue;
    }
}
