/*
 * Holds what a display shows: an emergency flag, an id, a message and a list of locked slots, all
 * mutable.
 */
package com.brameto.server.components.data;

import java.util.LinkedList;
import java.util.List;

public class DisplayInfo {
    private boolean isEmgerceny;
    private String disPlayID;
    private String disPlayMessage;
    private List<SlotInfo> lockedSlots;
    /**
     * Starts every field non-null, with false, empty strings and an empty list, so the getters
     * return non-null values unless a setter later passes null.
     */
    public DisplayInfo(){
        this.isEmgerceny = false;
        this.lockedSlots = new LinkedList<>();
        this.disPlayID = "";
        this.disPlayMessage = "";
    }

    public boolean isEmgerceny() {
        return isEmgerceny;
    }

    public void setEmgerceny(boolean isEmgerceny){
        this.isEmgerceny = isEmgerceny;
    }

    public List<SlotInfo> getLockedSlots() {
        return lockedSlots;
    }

    /**
     * Replaces the list reference instead of copying its entries, so the caller's list becomes
     * this object's list.
     */
    public void setLockedSlots(List<SlotInfo> lockedSlots) {
        this.lockedSlots = lockedSlots;
    }

    public String getDisPlayID() {
        return disPlayID;
    }

    public void setDisPlayID(String disPlayID) {
        this.disPlayID = disPlayID;
    }

    public String getDisPlayMessage() {
        return disPlayMessage;
    }

    public void setDisPlayMessage(String disPlayMessage) {
        this.disPlayMessage = disPlayMessage;
    }

}
