/*
 * Background thread that polls for pending packet records, marks each one with the renew command,
 * builds a printer command for it according to the printer type and passes it to PackInfoManager
 * for printing. run repeats doFetchPackInfo until the thread is interrupted; each round waits 1 s
 * after doing work, or 3 s when nothing was fetched.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.PackInfoManager;
import com.brameto.server.components.data.PackInfo;
import com.brameto.server.printercmd.PackCmdCreator;
import com.brameto.server.printercmd.PackZebraCmdCreator;
import com.brameto.server.printers.PrinterManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class PackInfoLoadTask extends Thread {
    private final static Logger logger = Logger.getLogger(PackInfoLoadTask.class);

    /**
     * Id of the last item handled in doFetchPackInfo.
     */
    protected int packInfoId;

    public PackInfoLoadTask() {
        super();
        setName("Pack-Info-Load-Task");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                doFetchPackInfo();
            } catch (Exception ex) {
                // An interruption during sleep lands here; restoring the flag makes the while test
                // end the loop, while other exceptions are logged and polling goes on.
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                LogUtil.LogError(logger, "[PackInfoLoadTask] Catch an exception [" + ex.getMessage() + "]");
            }
        }
    }

    private void doFetchPackInfo() throws InterruptedException {
        List<PackInfo> packInfos = new LinkedList<PackInfo>();
        ICommand command = CommandCreator.getInstance().createCommand("FetchPacknfosCmd", packInfos);
        // The list is only read after this call, so the code relies on the fetch command to add
        // the records to it.
        SQLCommandExecutor.getInstance().executeCmd(command);
        if (packInfos != null && packInfos.size() > 0 ) {
            for (PackInfo item: packInfos) {
                this.packInfoId = item.getId();
                // Each record is renewed before its command is built and sent, so it stays renewed
                // even if sending fails.
                ICommand renewCommand = CommandCreator.getInstance().createCommand("RenewPackInfoSuccessCmd",item);
                SQLCommandExecutor.getInstance().executeCmd(renewCommand);
                requestPrinterCmdLocal(item);
            }
        } else {
            sleep(2000);
        }
        sleep(1000);
    }

    private void requestPrinterCmdLocal(PackInfo packInfo) {
        byte[] cmd = null;
        String PrinterType = PrinterManager.getInstance().getPrinterType();
        switch (PrinterType){
            case "Toshiba":
                cmd = PackCmdCreator.getInstance().createPackCmd(packInfo);
                break;
            case "Zebra":
                cmd = PackZebraCmdCreator.getInstance().createPackCmd(packInfo);
                break;
            // Any other type leaves cmd null, and the item is still passed on with a null
            // printCmd.
            default:
                break;
       }
        packInfo.setPrintCmd(cmd);
        PackInfoManager.getInstance().sendPackInfoToPrinter(packInfo);
    }
}
