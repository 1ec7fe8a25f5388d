/*
 * Writes one debug log line describing a pack: its box code, slot, receive site code and mail
 * count. It touches no database, so run ignores its argument, and PackInfoManager calls it with
 * null. run returns true once the line is handed to the logger, and false if building the line
 * throws, for example when packInfo is null.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.PackInfo;

import org.apache.log4j.Logger;

public class RecordPrintPackCmd implements ICommand {
    public static final String NAME = "RecordPrintPackCmd";
    /**
     * This is only the builder's starting capacity; a longer message makes it grow.
     */
    private static final int INFO_SIZE = 120;
    private static final Logger logger = Logger.getLogger(
            RecordPrintPackCmd.class);

    private final PackInfo packInfo;

    public RecordPrintPackCmd(PackInfo packInfo) {
        this.packInfo = packInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        do {
            try {
                StringBuilder info = new StringBuilder(INFO_SIZE);
                info.append("Print Box Info : [BoxCode:");
                // A getter returning null appends the text "null" rather than throwing.
                info.append(packInfo.getBarcode());
                info.append("],[SlotId:");
                info.append(packInfo.getSlotId());
                info.append("],[receiveSiteCode:");
                info.append(packInfo.getReceiveSiteCode());
                info.append("],[mailCount:");
                info.append(packInfo.getPackCounts());
                info.append("]");
                LogUtil.LogDebug(logger, info.toString());

                ret = true;
            }
            catch (Exception ex) {
                ret = false;
            }
        } while(false);

        return ret;
    }
}
