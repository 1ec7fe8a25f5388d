/*
 * Declares operation actions per table: createActions calls createOperaActionByTable with ten
 * table keys that match those in DatabaseManager, and GetInstance lazily creates one shared
 * manager.
 */
package com.brameto.server.tables;

import com.brameto.server.wcsclient.common.BasePermissionManager;

public class PermissionManager extends BasePermissionManager {
    private static PermissionManager instance = null;

    public static PermissionManager GetInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    @Override
    public void createModules() {

    }

    @Override
    public void createActions() {
        // One call per table key; a table left out of this list gets no action created for it
        // here.
        createOperaActionByTable("PacketOff");
        createOperaActionByTable("PacketOffDws");
        createOperaActionByTable("PacketOn");
        createOperaActionByTable("Orders");
        createOperaActionByTable("OrdersHistory");
        createOperaActionByTable("LpnSlot");
        createOperaActionByTable("SlotStatus");
        createOperaActionByTable("PlatConfig");
        createOperaActionByTable("ReturnPlan");
        createOperaActionByTable("TrashSlots");
    }

}
