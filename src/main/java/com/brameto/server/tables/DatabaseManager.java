/*
 * Gathers the server's DAO singletons under string keys: initDatabase passes each DAO's
 * GetInstance result to addDatabase, and GetInstance hands out one shared manager. The keys match
 * the table keys used by MenuManager and PermissionManager, so renaming a key means renaming it in
 * those places too.
 */
package com.brameto.server.tables;

import com.brameto.server.tables.daos.Basic.DaoLpnSlot;
import com.brameto.server.tables.daos.Basic.DaoOrders;
import com.brameto.server.tables.daos.Basic.DaoOrdersHistory;
import com.brameto.server.tables.daos.Basic.DaoPacketOff;
import com.brameto.server.tables.daos.Basic.DaoPacketOffDws;
import com.brameto.server.tables.daos.Basic.DaoPacketOn;
import com.brameto.server.tables.daos.Basic.DaoPlatConfig;
import com.brameto.server.tables.daos.Basic.DaoReturnPlan;
import com.brameto.server.tables.daos.Basic.DaoSlotStatus;
import com.brameto.server.tables.daos.Basic.DaoTrashSlots;
import com.brameto.server.tables.daos.Report.DaoEfficiencyByPlat;
import com.brameto.server.wcsclient.common.BaseDatabaseManager;

public class DatabaseManager extends BaseDatabaseManager{
    private static DatabaseManager instance = null;

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static DatabaseManager GetInstance(){
        if (instance == null){
            instance = new DatabaseManager();
        }
        return instance;
    }

    @Override
    public void initDatabase() {
        // Each key is paired with the DAO of the same name; EfficiencyByPlat is the only key here
        // with no menu item and no permission action in the other two classes.
        addDatabase("PacketOff", DaoPacketOff.GetInstance());
        addDatabase("PacketOffDws", DaoPacketOffDws.GetInstance());
        addDatabase("PacketOn", DaoPacketOn.GetInstance());
        addDatabase("LpnSlot", DaoLpnSlot.GetInstance());
        addDatabase("Orders", DaoOrders.GetInstance());
        addDatabase("OrdersHistory", DaoOrdersHistory.GetInstance());
        addDatabase("PlatConfig", DaoPlatConfig.GetInstance());
        addDatabase("ReturnPlan", DaoReturnPlan.GetInstance());
        addDatabase("SlotStatus", DaoSlotStatus.GetInstance());
        addDatabase("TrashSlots", DaoTrashSlots.GetInstance());
        addDatabase("EfficiencyByPlat", DaoEfficiencyByPlat.GetInstance());
    }
}
