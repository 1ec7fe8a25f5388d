package com.brameto.server.controllers.sto.data;

import java.util.HashMap;

// 格口 下一站点 map
public class StoSlotNextStaMap {
    // 格口 下一站点 map
        private final HashMap<String, String> stoSlotNextStaCode;

    // 构造函数，接收一个 HashMap 参数
    public StoSlotNextStaMap(HashMap<String, String> stoSlotNextStaCode) {
        this.stoSlotNextStaCode = stoSlotNextStaCode;
    }

    // 用于 获取 格口 下一站点 map 的方法
    public HashMap<String, String> getSlotNextStaMap() {
        return stoSlotNextStaCode;
    }
}
