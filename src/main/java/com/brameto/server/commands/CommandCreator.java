/*
 * Turns a command name and a loosely typed parameter object into a concrete ICommand through one
 * string switch. Each case casts the parameter to the type that command's constructor takes. The
 * single instance holds no state; every call builds a new command and leaves running it to the
 * caller. An unknown name yields null, and a parameter of the wrong type fails with
 * ClassCastException, so callers must pair each name with its matching data class.
 */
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
import com.brameto.server.commands.luolai.AddHistoryOrderInfoCmd;
import com.brameto.server.commands.luolai.AddLpnStatusCmd;
import com.brameto.server.commands.luolai.AddLpnUploadStatusCmd;
import com.brameto.server.commands.luolai.AddOrderInfoCmd;
import com.brameto.server.commands.luolai.AddPacketOffCmd;
import com.brameto.server.commands.luolai.AddPacketOnCmd;
import com.brameto.server.commands.luolai.AddReturnInfoCmd;
import com.brameto.server.commands.luolai.DelStaleDataCmd;
import com.brameto.server.commands.luolai.FetchDelOrderInfoDCmd;
import com.brameto.server.commands.luolai.FetchDwsUploadInfoCmd;
import com.brameto.server.commands.luolai.FetchLpnExpireInfoCmd;
import com.brameto.server.commands.luolai.FetchLpnInfoCmd;
import com.brameto.server.commands.luolai.FetchModeCmd;
import com.brameto.server.commands.luolai.FetchReturnLocationCmd;
import com.brameto.server.commands.luolai.FetchReturnSkuInfoCmd;
import com.brameto.server.commands.luolai.FetchReturnSlotCmd;
import com.brameto.server.commands.luolai.FetchSkuOrderInfoDCmd;
import com.brameto.server.commands.luolai.FetchSlotStatusCmd;
import com.brameto.server.commands.luolai.FetchUploadInfoCmd;
import com.brameto.server.commands.luolai.FetchVersionInfo;
import com.brameto.server.commands.luolai.RemoveOrderLpnCmd;
import com.brameto.server.commands.luolai.UpdateDwsUpLoadFlagCmd;
import com.brameto.server.commands.luolai.UpdateLpnActQtyCmd;
import com.brameto.server.commands.luolai.UpdateLpnStatusCmd;
import com.brameto.server.commands.luolai.UpdateLpnWaybillCmd;
import com.brameto.server.commands.luolai.UpdateOffStatusCmd;
import com.brameto.server.commands.luolai.UpdateOrderBigsizeCmd;
import com.brameto.server.commands.luolai.UpdateOrderMoveOnCmd;
import com.brameto.server.commands.luolai.UpdateOrderPackOnCmd;
import com.brameto.server.commands.luolai.UpdateOrderScanCmd;
import com.brameto.server.commands.luolai.UpdateSlotStatusCmd;
import com.brameto.server.commands.luolai.UpdateUpLoadNumCmd;
import com.brameto.server.commands.luolai.UpdateUploadStatusCmd;
import com.brameto.server.components.data.LpnInfo;
import com.brameto.server.components.data.UploadInfo;
import com.brameto.server.components.data.UploadReturnSkuInfo;
import com.brameto.server.commands.impl.sql.FetchWebUserListCmd;
import com.brameto.server.commands.sto.STOBarcodeInterceptResetCmd;
import com.brameto.server.commands.sto.STODataUploadCheckCmd;
import com.brameto.server.commands.sto.STONotSortedCmd;
import com.brameto.server.commands.sto.STOPackResultCmd;
import com.brameto.server.commands.sto.STOPackResultHistoryCmd;
import com.brameto.server.commands.sto.STOPacketOffCmd;
import com.brameto.server.commands.sto.STOPacketOffHistoryCmd;
import com.brameto.server.commands.sto.STOPacketOnCmd;
import com.brameto.server.commands.sto.STORemoteSortInfoACmd;
import com.brameto.server.commands.sto.STORemoteSortInfoDCmd;
import com.brameto.server.commands.sto.STOShiftUpdateCmd;
import com.brameto.server.commands.sto.STOSlotBatchUpdateCmd;
import com.brameto.server.commands.sto.STOSlotBindCmd;
import com.brameto.server.commands.sto.STOSlotNextStaCodeACmd;
import com.brameto.server.commands.sto.STOSlotNextStaCodeDCmd;
import com.brameto.server.commands.sto.STOSlotPackUpdateCmd;
import com.brameto.server.commands.sto.STOSlotStatusUpdateCmd;
import com.brameto.server.commands.sto.STOSortInfoACmd;
import com.brameto.server.commands.sto.STOSortInfoDCmd;
import com.brameto.server.commands.sto.STOSortPlanANewCmd;
import com.brameto.server.commands.sto.STOSortPlanDInterceptCmd;
import com.brameto.server.commands.sto.STOSortPlanDInterceptResetCmd;
import com.brameto.server.commands.sto.STOSortPlanDNewCmd;
import com.brameto.server.commands.sto.STOScannedCmd;
import com.brameto.server.commands.sto.STOSortResultHistoryCmd;
import com.brameto.server.commands.sto.STOStaticCmd;
import com.brameto.server.commands.sto.WebQuerySetting;
import com.brameto.server.commands.sto.WebSynTime;
import com.brameto.server.commands.yunda.YundaPacketOffCmd;
import com.brameto.server.commands.yunda.YundaPacketOnCmd;
import com.brameto.server.commands.yunda.YundaScannedCmd;
import com.brameto.server.commands.yunda.YundaSlotPackCmd;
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
import com.brameto.server.components.data.ShiftInfo;
import com.brameto.server.components.data.StaticInfo;
import com.brameto.server.components.data.StoSortPlanMap;
import com.brameto.server.controllers.sto.data.StoSlotNextStaMap;
import com.brameto.server.components.data.TrashSlotInfo;
import com.brameto.server.commands.impl.FetchPacknfosCmd;
import com.brameto.server.commands.impl.FetchPrinterInfosCmd;
import com.brameto.server.commands.impl.RecordPrintPackCmd;
import com.brameto.server.commands.impl.RenewPackInfoFailedCmd;
import com.brameto.server.commands.impl.RenewPackInfoSuccessCmd;
import com.brameto.server.components.data.PackInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stateless factory with no fields, so concurrent calls to createCommand share nothing except
 * the parameter objects callers pass in.
 */
public class CommandCreator {
    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when getInstance first touches
     * this nested class. Class initialization guarantees a single instance even when several
     * threads call getInstance at once.
     */
    private static class CommandCreatorHolder {
        private static CommandCreator INSTANCE = new CommandCreator();
    }

    public static CommandCreator getInstance() {
        return CommandCreatorHolder.INSTANCE;
    }

    /**
     * Private, so the holder's INSTANCE is the only way to obtain the factory.
     */
    private CommandCreator() {

    }

    /**
     * Example: createCommand("RecordPacketOnCmd", packetOnInfo) returns a new RecordPacketOnCmd
     * built from that PacketOnInfo, and calling it twice gives two separate commands around the
     * same object. This method does not validate paramsObj, so a null paramsObj passes every cast
     * and reaches the chosen constructor as null.
     */
    public ICommand createCommand(String cmdName,  Object paramsObj) {
        ICommand command = null;

        // A switch on a String compares with equals, so keys are case-sensitive and must match
        // exactly. A null cmdName makes the switch throw NullPointerException. A name with no case
        // leaves command null, because there is no default branch.
        switch (cmdName) {
            // In this first group every key ends in Cmd and equals the class it builds. Each cast
            // is checked at runtime: passing a PacketOnInfo with this key, for example, throws
            // ClassCastException here, before any command exists.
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
                // List casts are raw, so only the outer type is checked. A list holding the wrong
                // element type gets through here, and any mismatch surfaces only later, inside the
                // command.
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
                // Keys like this one take a plain String; passing any other type, such as a
                // SortInfo, throws ClassCastException.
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
                // The cast is to ConcurrentHashMap, so a plain HashMap or another Map
                // implementation fails here.
                command =  new FetchScreenInfoCmd((ConcurrentHashMap) paramsObj);
                break;
            case "FetchSlotInfoCmd" :
                command =  new FetchSlotInfoCmd((List) paramsObj);
                break;
            case "FetchBasicConfigCmd" :
                // This key needs a HashMap instead; a ConcurrentHashMap fails the cast because it
                // is not a HashMap subclass.
                command =  new FetchBasicConfigCmd((HashMap) paramsObj);
                break;
            case "FetchSortPlanCmd" :
                command =  new FetchSortPlanCmd((List) paramsObj);
                break;
            case "FetchBoxInfoCmd" :
                command =  new FetchBoxInfoCmd((SlotInfo) paramsObj);
                break;
            case "FetchPrinterInfosCmd" :
                command =  new FetchPrinterInfosCmd((List) paramsObj);
                break;
            // The key is spelled FetchPacknfosCmd, matching the class name, and a caller must use
            // that exact spelling.
            case "FetchPacknfosCmd" :
                command =  new FetchPacknfosCmd((List) paramsObj);
                break;
            case "RecordPrintPackCmd" :
                command =  new RecordPrintPackCmd((PackInfo) paramsObj);
                break;
            case "RenewPackInfoSuccessCmd" :
                command =  new RenewPackInfoSuccessCmd((PackInfo) paramsObj);
                break;
            case "RenewPackInfoFailedCmd" :
                command =  new RenewPackInfoFailedCmd((PackInfo) paramsObj);
                break;
            case "FetchWebUserListCmd" :
                // Like FetchScreenInfoCmd, this key requires a ConcurrentHashMap, not a plain
                // HashMap.
                command =  new FetchWebUserListCmd((ConcurrentHashMap) paramsObj);
                break;
            case "RenewSorterStatusCmd" :
                command =  new RenewSorterStatusCmd((SorterStatus) paramsObj);
                break;
            // Yunda commands (008)
            case "YundaScanned" :
                // The four keys in this group drop the Cmd suffix. The key without the suffix
                // builds the class that has it, while passing the class name itself matches no
                // case and returns null.
                command =  new YundaScannedCmd((SortInfo) paramsObj);
                break;
            case "YundaPacketOn" :
                command =  new YundaPacketOnCmd((SortInfo) paramsObj);
                break;
            case "YundaPacketOff" :
                command =  new YundaPacketOffCmd((SortInfo) paramsObj);
                break;
            case "YundaSlotPack" :
                command =  new YundaSlotPackCmd((SlotInfo) paramsObj);
                break;
            // From here the Renew, Del and Web keys again end in Cmd and equal their class names.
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
            // All five Del keys take a DeleteData. TruncateTableCmd below takes a String instead,
            // so a DeleteData passed to that key fails the cast.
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
                // RecordStatusCmd takes MachineParams from the components package, not one of the
                // components.data classes used by the other keys.
                command =  new RecordStatusCmd((MachineParams) paramsObj);
                break;
            // This key takes a TrashSlotInfo, whereas RenewBasicConfigCmd above takes a
            // BasicConfig. A caller that passes a BasicConfig here gets ClassCastException.
            case "WebBasicConfigCmd" :
                command =  new WebBasicConfigCmd((TrashSlotInfo) paramsObj);
                break;
            case "WebAsyncTimeCmd" :
                command =  new WebAsyncTimeCmd((String) paramsObj);
                break;
            case "WebWblCodeRuleCmd" :
                command =  new WebWblCodeRuleCmd((String) paramsObj);
                break;
            // Each Web key below checks its own type: WebSortCodeCmd a SortInfo, WebSortResultCmd
            // a SortResult, and the next three a SlotInfo.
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
            // Luolai commands (003)
            case "FetchVersionInfo" :
                // Most keys in this group drop the Cmd suffix, and this class itself has none.
                // UpdateUpLoadNumCmd, FetchDwsUploadInfoCmd, UpdateDwsUpLoadFlagCmd, FetchModeCmd,
                // FetchReturnLocationCmd, FetchReturnSlotCmd, FetchReturnSkuInfoCmd,
                // UpdateOffStatusCmd and DelStaleDataCmd keep it, so each key has to be copied
                // exactly.
                command =  new FetchVersionInfo((ConcurrentHashMap) paramsObj);
                break;
            case "AddOrderInfo" :
                command =  new AddOrderInfoCmd((List) paramsObj);
                break;
            case "AddHistoryOrderInfo" :
                command =  new AddHistoryOrderInfoCmd((List) paramsObj);
                break;
            case "AddPacketOn" :
                command =  new AddPacketOnCmd((SortInfo) paramsObj);
                break;
            case "AddPacketOff" :
                command =  new AddPacketOffCmd((SortInfo) paramsObj);
                break;
            case "AddLpnStatus" :
                command =  new AddLpnStatusCmd((SlotInfo) paramsObj);
                break;
            // Upload-status keys in this group take an UploadInfo. UpdateLpnWaybill and
            // FetchLpnInfo take an LpnInfo, and FetchReturnSkuInfoCmd takes an
            // UploadReturnSkuInfo, so these object kinds are not interchangeable.
            case "AddLpnUploadStatus" :
                command =  new AddLpnUploadStatusCmd((UploadInfo) paramsObj);
                break;
            case "UpdateUploadStatus" :
                command =  new UpdateUploadStatusCmd((UploadInfo) paramsObj);
                break;
            case "UpdateLpnWaybill" :
                command =  new UpdateLpnWaybillCmd((LpnInfo) paramsObj);
                break;
            case "UpdateOrderPackOn" :
                command =  new UpdateOrderPackOnCmd((SortInfo) paramsObj);
                break;
            case "UpdateOrderMoveOn" :
                command =  new UpdateOrderMoveOnCmd((SortInfo) paramsObj);
                break;
            case "UpdateLpnStatus" :
                command =  new UpdateLpnStatusCmd((SlotInfo) paramsObj);
                break;
            case "UpdateLpnActQty" :
                command =  new UpdateLpnActQtyCmd((SlotInfo) paramsObj);
                break;
            case "UpdateSlotStatus" :
                command =  new UpdateSlotStatusCmd((SlotInfo) paramsObj);
                break;
            case "FetchLpnExpireInfo" :
                command =  new FetchLpnExpireInfoCmd((List) paramsObj);
                break;
            case "FetchUploadInfo" :
                command =  new FetchUploadInfoCmd((UploadInfo) paramsObj);
                break;
            case "FetchSkuOrderInfoD" :
                command =  new FetchSkuOrderInfoDCmd((SortInfo) paramsObj);
                break;
            case "FetchDelOrderInfoD" :
                command =  new FetchDelOrderInfoDCmd((SortInfo) paramsObj);
                break;
            case "FetchSlotStatus" :
                command =  new FetchSlotStatusCmd((SlotInfo) paramsObj);
                break;
            case "UpdateUpLoadNumCmd" :
                command =  new UpdateUpLoadNumCmd((UploadInfo) paramsObj);
                break;
            case "FetchDwsUploadInfoCmd" :
                command =  new FetchDwsUploadInfoCmd((List) paramsObj);
                break;
            case "UpdateDwsUpLoadFlagCmd" :
                command =  new UpdateDwsUpLoadFlagCmd((UploadInfo) paramsObj);
                break;
            case "FetchModeCmd" :
                command =  new FetchModeCmd((String) paramsObj);
                break;
            case "FetchReturnLocationCmd" :
                command =  new FetchReturnLocationCmd((SortInfo) paramsObj);
                break;
            case "FetchReturnSlotCmd" :
                command =  new FetchReturnSlotCmd((SortInfo) paramsObj);
                break;
            case "FetchReturnSkuInfoCmd" :
                command =  new FetchReturnSkuInfoCmd((UploadReturnSkuInfo) paramsObj);
                break;
            // The key AddReturnPackageInfo builds AddReturnInfoCmd, so searching callers for the
            // class name will not find this key.
            case "AddReturnPackageInfo" :
                command =  new AddReturnInfoCmd((List) paramsObj);
                break;
            // UpdateOffStatusCmd takes a List, unlike the single SortInfo or SlotInfo taken by the
            // update keys around it.
            case "UpdateOffStatusCmd" :
                command =  new UpdateOffStatusCmd((List) paramsObj);
                break;
            case "UpdateOrderScan" :
                command =  new UpdateOrderScanCmd((SortInfo) paramsObj);
                break;
            case "RemoveOrderLpn" :
                command =  new RemoveOrderLpnCmd((SlotInfo) paramsObj);
                break;
            case "UpdateOrderBigsize" :
                command =  new UpdateOrderBigsizeCmd((SortInfo) paramsObj);
                break;
            case "FetchLpnInfo" :
                command =  new FetchLpnInfoCmd((LpnInfo) paramsObj);
                break;
            case "DelStaleDataCmd" :
                command =  new DelStaleDataCmd((DeleteData) paramsObj);
                break;
            // STO commands (008)
            case "STORemoteSortInfoA" :
                // Keys in this group also drop the Cmd suffix. Each key ending in A has a partner
                // ending in D, and each pair builds two different classes from the same parameter
                // type.
                command =  new STORemoteSortInfoACmd((SortInfo) paramsObj);
                break;
            case "STORemoteSortInfoD" :
                command =  new STORemoteSortInfoDCmd((SortInfo) paramsObj);
                break;
            case "STOSortInfoA" :
                command =  new STOSortInfoACmd((SortInfo) paramsObj);
                break;
            case "STOSortInfoD" :
                command =  new STOSortInfoDCmd((SortInfo) paramsObj);
                break;
            case "STOSortPlanANew" :
                command =  new STOSortPlanANewCmd((SortInfo) paramsObj);
                break;
            case "STOSortPlanDNew" :
                command =  new STOSortPlanDNewCmd((SortInfo) paramsObj);
                break;
            case "STOSortPlanDIntercept" :
                command =  new STOSortPlanDInterceptCmd((SortInfo) paramsObj);
                break;
            // This reset key takes a StoSortPlanMap rather than the SortInfo used by the other
            // sort-plan keys.
            case "STOSortPlanDInterceptReset" :
                command =  new STOSortPlanDInterceptResetCmd((StoSortPlanMap) paramsObj);
                break;
            case "STOSortResultHistory" :
                command =  new STOSortResultHistoryCmd((SortInfo) paramsObj);
                break;
            // The String keys here cast to String; a null value passes that cast unchanged.
            case "STONotSorted" :
                command =  new STONotSortedCmd((String) paramsObj);
                break;
            // This key alone starts in lower case. Because matching is case-sensitive, a form
            // starting with the upper-case prefix used by its neighbours returns null.
            case "stoBarcodeInterceptReset" :
                command =  new STOBarcodeInterceptResetCmd((String) paramsObj);
                break;
            case "STOSlotBind" :
                command =  new STOSlotBindCmd((SlotInfo) paramsObj);
                break;
            case "STOSlotPackUpdate" :
                command =  new STOSlotPackUpdateCmd((String) paramsObj);
                break;
            case "STOSlotBatchUpdate" :
                command =  new STOSlotBatchUpdateCmd((String) paramsObj);
                break;
            case "STOSlotStatusUpdate" :
                command =  new STOSlotStatusUpdateCmd((String) paramsObj);
                break;
            // Both keys of this pair take a StoSlotNextStaMap, the only parameter type here that
            // comes from the controllers data package rather than components.data.
            case "STOSlotNextStaCodeA" :
                command =  new STOSlotNextStaCodeACmd((StoSlotNextStaMap) paramsObj);
                break;
            case "STOSlotNextStaCodeD" :
                command =  new STOSlotNextStaCodeDCmd((StoSlotNextStaMap) paramsObj);
                break;
            case "STOShiftUpdate" :
                command =  new STOShiftUpdateCmd((String) paramsObj);
                break;
            case "STOStatic" :
                command =  new STOStaticCmd((StaticInfo) paramsObj);
                break;
            // WebQuerySetting and WebSynTime are classes without the Cmd suffix, and their keys
            // equal those class names.
            case "WebQuerySetting" :
                command =  new WebQuerySetting((ShiftInfo) paramsObj);
                break;
            // The constructor takes no argument, so paramsObj is ignored and any value, including
            // null, is accepted for this key.
            case "WebSynTime" :
                command =  new WebSynTime();
                break;
            case "STOPacketOn" :
                command =  new STOPacketOnCmd((SortInfo) paramsObj);
                break;
            case "STOPacketOff" :
                command =  new STOPacketOffCmd((SortInfo) paramsObj);
                break;
            case "STOPacketOffHistory" :
                command =  new STOPacketOffHistoryCmd((SortInfo) paramsObj);
                break;
            case "STOPackResult" :
                command =  new STOPackResultCmd((SortInfo) paramsObj);
                break;
            case "STOPackResultHistory" :
                command =  new STOPackResultHistoryCmd((SortInfo) paramsObj);
                break;
            case "STOScanned" :
                command =  new STOScannedCmd((SortInfo) paramsObj);
                break;
            // The key DataUploadCheck builds STODataUploadCheckCmd, another case where key and
            // class name differ.
            case "DataUploadCheck" :
                command =  new STODataUploadCheckCmd((String) paramsObj);
                break;
            // These last two keys keep the Cmd suffix, unlike most keys in this group; they take a
            // List and a DisplayInfo.
            case "WebSlotLockStatusCmd" :
                command = new WebSlotLockStatusCmd((List) paramsObj);
                break;
            case "WebColorLightCmd" :
                command = new WebColorLightCmd((DisplayInfo) paramsObj);
                break;
        }
        // An unknown name reaches here as null with no exception, so a caller that runs the result
        // without a null check gets a NullPointerException.
        return command;
    }

}
