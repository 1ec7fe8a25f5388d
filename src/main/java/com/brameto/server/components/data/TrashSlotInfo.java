/*
 * Pairs a type id with a list of slot numbers that is created once, returned live and filled by
 * callers through the getter.
 */
package com.brameto.server.components.data;

import java.util.LinkedList;
import java.util.List;

public class TrashSlotInfo {
    private final List<Integer> trashSlots = new LinkedList<Integer>();
    private int typeId;


    public List<Integer> getTrashSlots() {
        return trashSlots;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }


}
