/*
 * Groups sort records under one box code and slot id; the SortInfo list is created once and filled
 * through its getter.
 */
package com.brameto.server.components.data;

import java.util.LinkedList;
import java.util.List;

public class SortResult {
    private String boxCode;
    private String slotId;
    private final List<SortInfo> sortInfos = new LinkedList<SortInfo>();

    public String getBoxCode() {
        return boxCode;
    }

    public String getSlotId() {
        return slotId;
    }

    public List<SortInfo> getSortInfos() {
        return sortInfos;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    /**
     * Stores the argument as slotId, whatever its parameter is called.
     */
    public void setSlotId(String chuteCode) {
        this.slotId = chuteCode;
    }
}
