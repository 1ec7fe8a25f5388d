/*
 * A lazily created singleton that coordinates pack printing. init starts a PackInfoLoadTask. The
 * other methods take a PackInfo and either log it, hand it to a printer client found by IP, or
 * reset its print flag when a printer refuses it. The flag reset goes through SQLCommandExecutor,
 * while the log command runs directly on the calling thread.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.commands.impl.RecordPrintPackCmd;
import com.brameto.server.commands.impl.RenewPackInfoFailedCmd;
import com.brameto.server.components.data.PackInfo;
import com.brameto.server.components.task.PackInfoLoadTask;
import com.brameto.server.printers.PrinterClient;
import com.brameto.server.printers.PrinterManager;

import org.apache.log4j.Logger;

public class PackInfoManager {
    /**
     * The holder class is initialized only on the first getInstance call, and class initialization
     * runs once, so every caller gets the same instance without locking.
     */
    private static class PackInfoManagerHolder {
        private static final PackInfoManager INSTANCE = new PackInfoManager();
    }

    protected static final Logger logger = Logger.getLogger(
            PackInfoManager.class);
    
    public static PackInfoManager getInstance() {
        return PackInfoManagerHolder.INSTANCE;
    }

    private final PackInfoLoadTask packInfoFetchTask;

    private PackInfoManager() {
        // The task is only created here; it does nothing until init starts it.
        packInfoFetchTask = new PackInfoLoadTask();
    }

    /**
     * Constructing the manager does not start loading; packs are fetched only after this is
     * called.
     */
    public void init() {
        initRunTask();
    }

    public void recordPrintPackInfo(PackInfo packInfo) {
        ICommand command = CommandCreator.getInstance().createCommand(
                RecordPrintPackCmd.NAME, packInfo);
        // null is enough because RecordPrintPackCmd never reads its argument.
        command.run(null);
    }
    
    public void renewPackInfoPrintFailed(PackInfo packInfo) {
        ICommand renewCommand = CommandCreator.getInstance().createCommand(
                RenewPackInfoFailedCmd.NAME, packInfo);
        // The command is handed to SQLCommandExecutor rather than run here, because its run needs
        // a DbOperator that this class does not hold.
        SQLCommandExecutor.getInstance().executeCmd(renewCommand);
    }

    public void sendPackInfoToPrinter(PackInfo packInfo) {
        try {
            String printerIpMaster = packInfo.getPrinterIpMaster();
            String printerIpSlave = packInfo.getPrinterIpSlave();

            // Get Printer
            PrinterClient clientMaster = PrinterManager.getInstance()
                    .getClientPrinterByIP(printerIpMaster);
            PrinterClient clientSlave = PrinterManager.getInstance()
                    .getClientPrinterByIP(printerIpSlave);

            // Offer PackInfo To Printer Client
            Boolean offerResult = false;
            // The master printer takes priority. The slave is tried only when no client exists for
            // the master IP, not when the master refuses the pack. If the master client exists but
            // its offer returns false, printFlag is reset to 0 and the slave is skipped. If
            // neither client is found, nothing is sent and the flag is left unchanged.
            if (clientMaster != null) {
                offerResult = clientMaster.offerPackInfoToPrint(packInfo);
                if (!offerResult) {
                    renewPackInfoPrintFailed(packInfo);
                }
            }
            else if (clientSlave != null) {
                offerResult = clientSlave.offerPackInfoToPrint(packInfo);
                if (!offerResult) {
                    renewPackInfoPrintFailed(packInfo);
                }
            }
        }
        catch (Exception ex) {
            // Write Error Log
            LogUtil.LogError(logger, "[PackInfoManager.sendPackInfoToPrinter] "
                            + "Error : [" + ex.getMessage() + "]");
        }
    }

    private void initRunTask() {
        // This starts the task created in the constructor.
        packInfoFetchTask.start();
    }
}
