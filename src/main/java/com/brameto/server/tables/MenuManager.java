/*
 * Builds the menu tree: initMenu first creates the group items Data and Config with no parent,
 * then leaf items whose fourth argument names one of those groups. getInstance returns one
 * instance held by a nested class.
 */
package com.brameto.server.tables;

import com.brameto.server.wcsclient.common.BaseMenuManager;

/**
 * 管理软件界面的菜单的class
 */
public class MenuManager extends BaseMenuManager {

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static MenuManager getInstance() {
        return MenuManagerHolder.INSTANCE;
    }

    /**
     * 内部类，用于保存单例
     */
    private static class MenuManagerHolder {
        /**
         * The JVM initializes this holder once, on the first call to getInstance, so the instance
         * is built lazily without a null check.
         */
        private static final MenuManager INSTANCE = new MenuManager();
    }

    @Override
    public void initMenu() {
        createItem("Data", "数据", null, null,
                false,false,true);

        // Leaf items pass an empty string where groups pass null and set all three flags true;
        // their first argument is the same key used in DatabaseManager.
        createItem("PacketOff", "落格记录", "", "Data",
                true,true,true);

        createItem("PacketOffDws", "DWS记录", "", "Data",
                true,true,true);

        createItem("PacketOn", "上件记录", "", "Data",
                true,true,true);

        createItem("Orders", "订单信息", "", "Data",
                true,true,true);

        createItem("OrdersHistory", "订单历史", "", "Data",
                true,true,true);

        createItem("LpnSlot", "格口打印", "", "Data",
                true,true,true);

        createItem("SlotStatus", "格口状态", "", "Data",
                true,true,true);

        createItem("Config", "配置", null, null,
                false,false,true);

        createItem("PlatConfig", "供件台配置", "", "Config",
                true,true,true);

        createItem("ReturnPlan", "分拣方案配置", "", "Config",
                true,true,true);

        createItem("TrashSlots", "收容格口配置", "", "Config",
                true,true,true);
    }
}
