/*
 * Shared helper that prepares a PackInfo for label building by replacing the literal "none" with
 * an empty string in seven text fields, changing the object in place.
 */
package com.brameto.server.printercmd;

import com.brameto.server.components.data.PackInfo;

public class PrinterCmdUtils {

    private final static PrinterCmdUtils INSTANCE = new PrinterCmdUtils();

    public static PrinterCmdUtils getInstance() {
        return INSTANCE;
    }

    private PrinterCmdUtils() {
    }

    public void preHandlePacketInfo(PackInfo packInfo) {
        // Fields are checked in order and any exception is swallowed, so a null field stops the
        // pass and leaves the fields after it unchanged; the message, site names, router fields
        // and printer addresses are not handled here.
        try {
            if (packInfo.getBarcode().equals("none")) {
                packInfo.setBarcode("");
            }
            if (packInfo.getPackCounts().equals("none")) {
                packInfo.setPackCounts("");
            }
            if (packInfo.getSlotId().equals("none")) {
                packInfo.setSlotId("");
            }
            if (packInfo.getBoxType().equals("none")) {
                packInfo.setBoxType("");
            }
            if (packInfo.getMixBoxTypeText().equals("none")) {
                packInfo.setMixBoxTypeText("");
            }
            if (packInfo.getCategoryText().equals("none")) {
                packInfo.setCategoryText("");
            }
            if (packInfo.getReceiveSiteCode().equals("none")) {
                packInfo.setReceiveSiteCode("");
            }
        } catch (Exception ex) {
            //DO nothing
        }
    }


}
