package com.brameto.server.commands;

import com.brameto.common.command.ICommand;
import com.brameto.server.commands.impl.DelBoxInfoCmd;
import com.brameto.server.commands.impl.DelPacketOffCmd;
import com.brameto.server.commands.impl.DelPacketOnCmd;
import com.brameto.server.commands.impl.DelScannedInfoCmd;
import com.brameto.server.commands.impl.DelSlotPackCmd;
import com.brameto.server.commands.impl.FetchBasicConfigCmd;
import com.brameto.server.commands.impl.FetchBoxInfoCmd;
import com.brameto.server.commands.impl.FetchBoxPackCmd;
import com.brameto.server.commands.impl.FetchPacketCountCmd;
import com.brameto.server.commands.impl.FetchPacketOffCmd;
import com.brameto.server.commands.impl.FetchPrinterInfoCmd;
import com.brameto.server.commands.impl.FetchScreenInfoCmd;
import com.brameto.server.commands.impl.FetchSlotInfoCmd;
import com.brameto.server.commands.impl.FetchSortPlanCmd;
import com.brameto.server.commands.impl.FetchTrashSlotsCmd;
import com.brameto.server.commands.impl.LoginStatusCmd;
import com.brameto.server.commands.impl.RecordBoxFailedInfoCmd;
import com.brameto.server.commands.impl.RecordBoxInfoCmd;
import com.brameto.server.commands.impl.RecordBoxPackCmd;
import com.brameto.server.commands.impl.RecordMachineOpsCmd;
import com.brameto.server.commands.impl.RecordPacketOffCmd;
import com.brameto.server.commands.impl.RecordPacketOnCmd;
import com.brameto.server.commands.impl.RecordPlatScannedCmd;
import com.brameto.server.commands.impl.RecordSortPlanCmd;
import com.brameto.server.commands.impl.RecordStatusCmd;
import com.brameto.server.commands.impl.RecordTrashSlotsInfoCmd;
import com.brameto.server.commands.impl.RenewBasicConfigCmd;
import com.brameto.server.commands.impl.RenewBoxInfoCmd;
import com.brameto.server.commands.impl.RenewBoxPackCmd;
import com.brameto.server.commands.impl.RenewSortResultCmd;
import com.brameto.server.commands.impl.RenewSorterStatusCmd;
import com.brameto.server.commands.impl.TruncateTableCmd;
import com.brameto.server.commands.impl.WebAddScanCmd;
import com.brameto.server.commands.impl.WebAsyncTimeCmd;
import com.brameto.server.commands.impl.WebBarRuleCmd;
import com.brameto.server.commands.impl.WebBasicConfigCmd;
import com.brameto.server.commands.impl.WebBoxInfoCmd;
import com.brameto.server.commands.impl.WebBoxPackCmd;
import com.brameto.server.commands.impl.WebColorLightCmd;
import com.brameto.server.commands.impl.WebLineCodeCmd;
import com.brameto.server.commands.impl.WebPackageNoCmd;
import com.brameto.server.commands.impl.WebPacketOffCmd;
import com.brameto.server.commands.impl.WebPrintChuteCheckCmd;
import com.brameto.server.commands.impl.WebSlotLockStatusCmd;
import com.brameto.server.commands.impl.WebSlotStatusCmd;
import com.brameto.server.commands.impl.WebSortCodeCmd;
import com.brameto.server.commands.impl.WebSortInfoCmd;
import com.brameto.server.commands.impl.WebSortPlanCmd;
import com.brameto.server.commands.impl.WebSortResultCmd;
import com.brameto.server.commands.impl.WebWblCodeRuleCmd;
import com.brameto.server.components.MachineParams;
import com.brameto.server.components.data.BasicConfig;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.components.data.DeleteData;
import com.brameto.server.components.data.DisplayInfo;
import com.brameto.server.components.data.LoginStatus;
import com.brameto.server.components.data.MachineOps;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortResult;
import com.brameto.server.components.data.SorterStatus;
import com.brameto.server.components.data.TrashSlotInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton factory mapping a command name to a command object built from one parameter object.
 */
public class CommandCreator {
    /**
     * The holder class is loaded on the first getInstance call, which makes the lazy creation
     * thread-safe without locking.
     */
    private static class CommandCreatorHolder {
        private static CommandCreator INSTANCE = new CommandCreator();
    }

    public static CommandCreator getInstance() {
        return CommandCreatorHolder.INSTANCE;
    }

    private CommandCreator() {

    }

    /**
     * Each name expects one parameter type; a mismatched object throws ClassCastException, while
     * null is cast and passed to the constructor unchanged.
     */
    public ICommand createCommand(String cmdName,  Object paramsObj) {
        ICommand command = null;

        // Switching on a null cmdName throws NullPointerException rather than reaching any case.
        switch (cmdName) {
            case "RecordPacketOffCmd" :
                command =  new RecordPacketOffCmd((SortInfo) paramsObj);
                break;
            case "RecordPacketOnCmd" :
                command =  new RecordPacketOnCmd((PacketOnInfo) paramsObj);
                break;
            case "RecordPlatScannedCmd" :
                command =  new RecordPlatScannedCmd((SortInfo) paramsObj);
                break;
            case "RecordBoxInfoCmd" :
                // Raw List casts are unchecked, so element types are only checked when the command
                // reads the list.
                command =  new RecordBoxInfoCmd((List) paramsObj);
                break;
            case "RecordBoxPackCmd" :
                command =  new RecordBoxPackCmd((SlotInfo) paramsObj);
                break;
            case "RecordSortPlanCmd" :
                command =  new RecordSortPlanCmd((List) paramsObj);
                break;
            case "RecordMachineOpsCmd" :
                command =  new RecordMachineOpsCmd((MachineOps) paramsObj);
                break;
            case "WebBoxInfoCmd" :
                command =  new WebBoxInfoCmd((SlotInfo) paramsObj);
                break;
            case "WebSortInfoCmd" :
                command =  new WebSortInfoCmd((SortInfo) paramsObj);
                break;
            case "WebPacketOffCmd" :
                command =  new WebPacketOffCmd((SortInfo) paramsObj);
                break;
            case "WebBoxPackCmd" :
                command =  new WebBoxPackCmd((BoxInfo) paramsObj);
                break;
            case "WebAddScanCmd" :
                command =  new WebAddScanCmd((SortInfo) paramsObj);
                break;
            case "WebSortPlanCmd" :
                command =  new WebSortPlanCmd((List) paramsObj);
                break;
            case "WebBarRuleCmd" :
                command =  new WebBarRuleCmd((String) paramsObj);
                break;
            case "FetchTrashSlotsCmd" :
                command =  new FetchTrashSlotsCmd((TrashSlotInfo) paramsObj);
                break;
            case "FetchPacketOffCmd" :
                command =  new FetchPacketOffCmd((SortInfo) paramsObj);
                break;
            case "FetchPacketCountCmd" :
                command =  new FetchPacketCountCmd((SlotInfo) paramsObj);
                break;
            case "FetchBoxPackCmd" :
                command =  new FetchBoxPackCmd((BoxInfo) paramsObj);
                break;
            case "FetchPrinterInfoCmd" :
                command =  new FetchPrinterInfoCmd((List) paramsObj);
                break;
            case "FetchScreenInfoCmd" :
                // Needs a ConcurrentHashMap specifically; a plain HashMap fails this cast.
                command =  new FetchScreenInfoCmd((ConcurrentHashMap) paramsObj);
                break;
            case "FetchSlotInfoCmd" :
                command =  new FetchSlotInfoCmd((List) paramsObj);
                break;
            case "FetchBasicConfigCmd" :
                // Needs a HashMap or a subclass of it; other Map types fail this cast.
                command =  new FetchBasicConfigCmd((HashMap) paramsObj);
                break;
            case "FetchSortPlanCmd" :
                command =  new FetchSortPlanCmd((List) paramsObj);
                break;
            case "FetchBoxInfoCmd" :
                command =  new FetchBoxInfoCmd((SlotInfo) paramsObj);
                break;
            case "RenewSorterStatusCmd" :
                command =  new RenewSorterStatusCmd((SorterStatus) paramsObj);
                break;
            case "RenewBoxPackCmd" :
                command =  new RenewBoxPackCmd((BoxInfo) paramsObj);
                break;
            case "RenewSortResultCmd" :
                command =  new RenewSortResultCmd((SortInfo) paramsObj);
                break;
            case "RenewBoxInfoCmd" :
                command =  new RenewBoxInfoCmd((BoxInfo) paramsObj);
                break;
            case "RenewBasicConfigCmd" :
                command =  new RenewBasicConfigCmd((BasicConfig) paramsObj);
                break;
            case "DelBoxInfoCmd" :
                command =  new DelBoxInfoCmd((DeleteData) paramsObj);
                break;
            case "DelPacketOffCmd" :
                command =  new DelPacketOffCmd((DeleteData) paramsObj);
                break;
            case "DelSlotPackCmd" :
                command =  new DelSlotPackCmd((DeleteData) paramsObj);
                break;
            case "DelPacketOnCmd" :
                command =  new DelPacketOnCmd((DeleteData) paramsObj);
                break;
            case "DelScannedInfoCmd" :
                command =  new DelScannedInfoCmd((DeleteData) paramsObj);
                break;
            case "TruncateTableCmd" :
                command =  new TruncateTableCmd((String) paramsObj);
                break;
            case "WebLineCodeCmd" :
                command =  new WebLineCodeCmd((String) paramsObj);
                break;
            case "RecordStatusCmd" :
                command =  new RecordStatusCmd((MachineParams) paramsObj);
                break;
            case "WebBasicConfigCmd" :
                // Despite the name, this command takes a TrashSlotInfo, the same type as
                // FetchTrashSlotsCmd and RecordTrashSlotsInfoCmd.
                command =  new WebBasicConfigCmd((TrashSlotInfo) paramsObj);
                break;
            case "WebAsyncTimeCmd" :
                command =  new WebAsyncTimeCmd((String) paramsObj);
                break;
            case "WebWblCodeRuleCmd" :
                command =  new WebWblCodeRuleCmd((String) paramsObj);
                break;
            case "WebSortCodeCmd" :
                command = new WebSortCodeCmd((SortInfo) paramsObj);
                break;
            case "WebSortResultCmd" :
                command = new WebSortResultCmd((SortResult) paramsObj);
                break;
            case "WebPackageNoCmd" :
                command = new WebPackageNoCmd((SlotInfo) paramsObj);
                break;
            case "WebSlotStatusCmd" :
                command = new WebSlotStatusCmd((SlotInfo) paramsObj);
                break;
            case "WebPrintChuteCheckCmd" :
                command = new WebPrintChuteCheckCmd((SlotInfo) paramsObj);
                break;
            case "RecordBoxFailedInfoCmd" :
                command =  new RecordBoxFailedInfoCmd((BoxInfo) paramsObj);
                break;
            case "LoginStatusCmd" :
                command =  new LoginStatusCmd((LoginStatus) paramsObj);
                break;
            case "RecordTrashSlotsInfoCmd" :
                command =  new RecordTrashSlotsInfoCmd((TrashSlotInfo) paramsObj);
                break;
            case "WebSlotLockStatusCmd" :
                command = new WebSlotLockStatusCmd((List) paramsObj);
                break;
            case "WebColorLightCmd" :
                command = new WebColorLightCmd((DisplayInfo) paramsObj);
                // There is no default case, so a name not listed above returns null and callers
                // must check for it.
                break;
        }
        return command;
    }

}
