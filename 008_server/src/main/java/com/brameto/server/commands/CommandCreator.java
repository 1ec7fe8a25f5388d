/*
 * Turns a command name string into a new ICommand built around a caller-supplied parameter object,
 * through one shared factory instance. Callers get the factory with getInstance, call
 * createCommand with a name and a payload, and then run the returned command themselves; every
 * database command shown expects a DbOperator as the argument to run. The factory keeps no state
 * of its own, so every call builds a fresh command and no command object is shared between calls.
 */
package com.brameto.server.commands;

import com.brameto.common.command.ICommand;
import com.brameto.server.commands.common.LoginStatusCmd;
import com.brameto.server.commands.common.SorterStatusCmd;
import com.brameto.server.commands.common.TrashSlotsCmd;
import com.brameto.server.commands.sto.STOBarcodeInterceptResetCmd;
import com.brameto.server.commands.sto.STODataUploadCheckCmd;
import com.brameto.server.commands.sto.STOFetchPlcConfigCmd;
import com.brameto.server.commands.sto.STOFetchShiftIDCmd;
import com.brameto.server.commands.sto.STOFetchSlotWorkNumCmd;
import com.brameto.server.commands.sto.STONotSortedCmd;
import com.brameto.server.commands.sto.STOPackResultCmd;
import com.brameto.server.commands.sto.STOPackResultHistoryCmd;
import com.brameto.server.commands.sto.STOPacketOffCmd;
import com.brameto.server.commands.sto.STOPacketOffHistoryCmd;
import com.brameto.server.commands.sto.STOPacketOnCmd;
import com.brameto.server.commands.sto.STOPatternCmd;
import com.brameto.server.commands.sto.STORemoteSortInfoACmd;
import com.brameto.server.commands.sto.STORemoteSortInfoDCmd;
import com.brameto.server.commands.sto.STOScannedCmd;
import com.brameto.server.commands.sto.STOShiftUpdateCmd;
import com.brameto.server.commands.sto.STOSlotBatchUpdateCmd;
import com.brameto.server.commands.sto.STOSlotBindCmd;
import com.brameto.server.commands.sto.STOSlotNextStaCodeACmd;
import com.brameto.server.commands.sto.STOSlotNextStaCodeDCmd;
import com.brameto.server.commands.sto.STOSlotPackUpdateCmd;
import com.brameto.server.commands.sto.STOSlotStatusUpdateCmd;
import com.brameto.server.commands.sto.STOSortInfoACmd;
import com.brameto.server.commands.sto.STOSortInfoDCmd;
import com.brameto.server.commands.sto.STOSortPlanACmd;
import com.brameto.server.commands.sto.STOSortPlanANewCmd;
import com.brameto.server.commands.sto.STOSortPlanAResetCmd;
import com.brameto.server.commands.sto.STOSortPlanDCmd;
import com.brameto.server.commands.sto.STOSortPlanDInterceptCmd;
import com.brameto.server.commands.sto.STOSortPlanDInterceptResetCmd;
import com.brameto.server.commands.sto.STOSortPlanDNewCmd;
import com.brameto.server.commands.sto.STOSortPlanDResetCmd;
import com.brameto.server.commands.sto.STOSortResultHistoryCmd;
import com.brameto.server.commands.sto.STOStaticCmd;
import com.brameto.server.commands.sto.STOWebQuerySlotConfigCmd;
import com.brameto.server.commands.sto.WebQuerySetting;
import com.brameto.server.commands.sto.WebSortPlanCmd;
import com.brameto.server.commands.yunda.YundaComplementCmd;
import com.brameto.server.commands.yunda.YundaPacketOffCmd;
import com.brameto.server.commands.yunda.YundaPacketOnCmd;
import com.brameto.server.commands.yunda.YundaScannedCmd;
import com.brameto.server.commands.yunda.YundaSlotBindCmd;
import com.brameto.server.commands.yunda.YundaSlotPackCmd;
import com.brameto.server.components.data.LoginStatus;
import com.brameto.server.components.data.ShiftInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SorterStatus;
import com.brameto.server.components.data.StaticInfo;
import com.brameto.server.components.data.StoSortPlanMap;
import com.brameto.server.components.data.TrashSlotInfo;
import com.brameto.server.controllers.sto.data.StoSlotNextStaMap;

import java.util.HashMap;

public class CommandCreator {

    /**
     * Lazy-holder singleton: the JVM initializes this nested class, and so creates INSTANCE, only
     * on the first getInstance call, and class initialization is thread-safe, so no locking is
     * needed here.
     */
    private static class CommandCreatorHolder {
        private static CommandCreator INSTANCE = new CommandCreator();
    }

    public static CommandCreator getInstance() {
        return CommandCreatorHolder.INSTANCE;
    }

    /**
     * Private so that the holder's INSTANCE is the only way to obtain the factory.
     */
    private CommandCreator() {

    }

    /**
     * Matching is exact and case-sensitive on cmdName, so for example "stoBarcodeInterceptReset"
     * must be passed with its lowercase prefix. An unknown name falls through the switch and
     * yields null, which callers must check, and a null cmdName makes the String switch throw
     * NullPointerException. paramsObj is cast to the type each constructor takes, so a payload of
     * the wrong type throws ClassCastException at creation time rather than later in run.
     */
    public ICommand createCommand(String cmdName, Object paramsObj) {

        ICommand command = null;
        switch (cmdName) {

            // Commands shared across sites: a TrashSlotInfo payload for trash slots and a
            // SorterStatus payload for sorter status.
            case "TrashSlots":
                command = new TrashSlotsCmd((TrashSlotInfo) paramsObj);
                break;
            case "SorterStatus":
                command = new SorterStatusCmd((SorterStatus) paramsObj);
                break;
            // Yunda parcel events take a SortInfo; the two Yunda slot commands below take a
            // SlotInfo instead.
            case "YundaScanned":
                command = new YundaScannedCmd((SortInfo) paramsObj);
                break;
            case "YundaPacketOn":
                command = new YundaPacketOnCmd((SortInfo) paramsObj);
                break;
            case "YundaPacketOff":
                command = new YundaPacketOffCmd((SortInfo) paramsObj);
                break;
            case "YundaComplement":
                command = new YundaComplementCmd((SortInfo) paramsObj);
                break;
            case "YundaSlotBind":
                command = new YundaSlotBindCmd((SlotInfo) paramsObj);
                break;
            case "YundaSlotPack":
                command = new YundaSlotPackCmd((SlotInfo) paramsObj);
                break;
            // STO parcel and sort-plan commands built from a single SortInfo; each A and D
            // suffixed name maps to its own command class.
            case "STOPacketOn":
                command = new STOPacketOnCmd((SortInfo) paramsObj);
                break;
            case "STOPacketOff":
                command = new STOPacketOffCmd((SortInfo) paramsObj);
                break;
            case "STOPacketOffHistory":
                command = new STOPacketOffHistoryCmd((SortInfo) paramsObj);
                break;
            case "STOPackResult":
                command = new STOPackResultCmd((SortInfo) paramsObj);
                break;
            case "STOPackResultHistory":
                command = new STOPackResultHistoryCmd((SortInfo) paramsObj);
                break;
            case "STOSortInfoA":
                command = new STOSortInfoACmd((SortInfo) paramsObj);
                break;
            case "STOSortInfoD":
                command = new STOSortInfoDCmd((SortInfo) paramsObj);
                break;
            case "STOSortPlanA":
                command = new STOSortPlanACmd((SortInfo) paramsObj);
                break;
            case "STOSortPlanD":
                command = new STOSortPlanDCmd((SortInfo) paramsObj);
                break;
            case "STOSortPlanDIntercept":
                command = new STOSortPlanDInterceptCmd((SortInfo) paramsObj);
                break;
            // Reset commands take a whole StoSortPlanMap instead of one SortInfo.
            case "STOSortPlanAReset":
                command = new STOSortPlanAResetCmd((StoSortPlanMap) paramsObj);
                break;
            case "STOSortPlanDReset":
                command = new STOSortPlanDResetCmd((StoSortPlanMap) paramsObj);
                break;
            case "STOSortPlanDInterceptReset":
                command = new STOSortPlanDInterceptResetCmd((StoSortPlanMap) paramsObj);
                break;
            // Next-station code commands take a StoSlotNextStaMap payload.
            case "STOSlotNextStaCodeD":
                command = new STOSlotNextStaCodeDCmd((StoSlotNextStaMap) paramsObj);
                break;
            case "STOSlotNextStaCodeA":
                command = new STOSlotNextStaCodeACmd((StoSlotNextStaMap) paramsObj);
                break;
            case "STOSlotBind":
                command = new STOSlotBindCmd((SlotInfo) paramsObj);
                break;
            // These slot updates take a plain String payload that is handed to the command's
            // constructor unchanged.
            case "STOSlotPackUpdate":
                command = new STOSlotPackUpdateCmd((String) paramsObj);
                break;
            case "STOSlotBatchUpdate":
                command = new STOSlotBatchUpdateCmd((String) paramsObj);
                break;
            case "LoginStatus":
                command = new LoginStatusCmd((LoginStatus) paramsObj);
                break;
            case "STOScanned":
                command = new STOScannedCmd((SortInfo) paramsObj);
                break;
            case "STOStatic":
                command = new STOStaticCmd((StaticInfo) paramsObj);
                break;
            // The raw HashMap is passed through by reference; STOFetchPlcConfigCmd fills this same
            // map with PlcInfo entries keyed by PLC address when it runs, so the caller reads the
            // results from the map it supplied.
            case "STOFetchPlcConfig":
                command = new STOFetchPlcConfigCmd((HashMap) paramsObj);
                break;
            case "STOSlotStatusUpdate":
                command = new STOSlotStatusUpdateCmd((String) paramsObj);
                break;
            case "STOSortResultHistory":
                command = new STOSortResultHistoryCmd((SortInfo) paramsObj);
                break;
            case "STOPattern":
                command = new STOPatternCmd((String) paramsObj);
                break;
            case "STONotSorted":
                command = new STONotSortedCmd((String) paramsObj);
                break;
            // The command reloads the intercept set from the database when run; the String payload
            // only has to satisfy the cast.
            case "stoBarcodeInterceptReset":
                command = new STOBarcodeInterceptResetCmd((String) paramsObj);
                break;
            // The name DataUploadCheck maps to STODataUploadCheckCmd, whose constructor parses the
            // String as an int, so a null or non-numeric payload throws NumberFormatException here
            // during creation.
            case "DataUploadCheck":
                command = new STODataUploadCheckCmd((String) paramsObj);
                break;
            case "STOSortPlanANew":
                command = new STOSortPlanANewCmd((SortInfo) paramsObj);
                break;
            case "STOSortPlanDNew":
                command = new STOSortPlanDNewCmd((SortInfo) paramsObj);
                break;
            case "STORemoteSortInfoA":
                command = new STORemoteSortInfoACmd((SortInfo) paramsObj);
                break;
            case "STORemoteSortInfoD":
                command = new STORemoteSortInfoDCmd((SortInfo) paramsObj);
                break;
            case "WebSortPlanCmd":
                command = new WebSortPlanCmd((SortInfo) paramsObj);
                break;
            // No payload: paramsObj is ignored and the shift ID is read from the database when the
            // command runs.
            case "STOFetchShiftID":
                command = new STOFetchShiftIDCmd();
                break;
            case "WebQuerySetting":
                // Payload must be a ShiftInfo.
                command = new WebQuerySetting((ShiftInfo)paramsObj);
                break;
            case "STOShiftUpdate":
                command = new STOShiftUpdateCmd((String) paramsObj);
                break;
            case "STOWebQuerySlotConfig":
                command = new STOWebQuerySlotConfigCmd((String) paramsObj);
                break;
            // No payload: paramsObj is ignored and the command loads slot work numbers from the
            // database when run.
            case "STOFetchSlotWorkNum":
                command = new STOFetchSlotWorkNumCmd();
                break;
        }

        // Null when no case matched.
        return command;
    }


}
