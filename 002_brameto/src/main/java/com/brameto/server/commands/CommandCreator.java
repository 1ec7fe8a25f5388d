/*
 * Turns a command name plus a caller-supplied parameter object into a new ICommand that is ready
 * to run, so callers can ask for database or web work by string alone. One shared instance is
 * reached through getInstance, and createCommand keeps no state between calls, so each call builds
 * a fresh command. The parameter object is cast to the type the chosen command's constructor
 * expects, and the command keeps a reference to it. The database commands in this document write
 * their results back into that same object when run, so the caller reads results from the object
 * it passed in.
 */
package com.brameto.server.commands;

import com.brameto.common.command.ICommand;
import com.brameto.server.commands.impl.database.DelPacketOffCmd;
import com.brameto.server.commands.impl.database.DelPacketOnCmd;
import com.brameto.server.commands.impl.database.DelScannedInfoCmd;
import com.brameto.server.commands.impl.database.DelSlotPackCmd;
import com.brameto.server.commands.impl.database.FetchBasicConfigCmd;
import com.brameto.server.commands.impl.database.FetchPacketCountCmd;
import com.brameto.server.commands.impl.database.FetchPacketOffCmd;
import com.brameto.server.commands.impl.database.FetchSlotInfoCmd;
import com.brameto.server.commands.impl.database.FetchTrashSlotsCmd;
import com.brameto.server.commands.impl.database.RecordBoxPackCmd;
import com.brameto.server.commands.impl.database.RecordMachineOpsCmd;
import com.brameto.server.commands.impl.database.RecordPacketOffCmd;
import com.brameto.server.commands.impl.database.RecordPacketOnCmd;
import com.brameto.server.commands.impl.database.RecordPlatScannedCmd;
import com.brameto.server.commands.impl.database.RenewBasicConfigCmd;
import com.brameto.server.commands.impl.database.RenewSortResultCmd;
import com.brameto.server.commands.impl.database.TruncateTableCmd;
import com.brameto.server.commands.impl.web.WebMachineStatusUploadCmd;
import com.brameto.server.commands.impl.web.WebPacketOffCmd;
import com.brameto.server.commands.impl.web.WebSortInfoCmd;
import com.brameto.server.commands.impl.web.WebUploadWeightInfoCmd;
import com.brameto.server.components.data.BasicConfig;
import com.brameto.server.components.data.DeleteData;
import com.brameto.server.components.data.MachineOps;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortResult;
import com.brameto.server.components.data.SorterStatus;
import com.brameto.server.components.data.TrashSlotInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Factory with no fields of its own; the only state involved is the single instance held by the
 * nested holder class.
 */
public class CommandCreator {

    /**
     * Private, so the holder's INSTANCE is the only object of this class that can exist.
     */
    private CommandCreator() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first read of INSTANCE, inside
     * getInstance. Creation is therefore lazy, and class-initialization locking makes it happen
     * exactly once, even when threads race.
     */
    private static class CommandCreatorHolder {

        private static CommandCreator INSTANCE = new CommandCreator();
    }

    public static CommandCreator getInstance() {
        return CommandCreatorHolder.INSTANCE;
    }

    /**
     * Returns null for any name not listed, so callers must check the result before running it. A
     * null cmdName makes the string switch throw a NullPointerException. A paramsObj of the wrong
     * type throws ClassCastException here, at creation rather than at run. A null paramsObj passes
     * the cast and is handed to the constructor as null.
     */
    public ICommand createCommand(String cmdName, Object paramsObj) {
        ICommand command = null;
        switch (cmdName) {
            //database operation
            case "RecordPacketOffCmd":
                command = new RecordPacketOffCmd((SortInfo) paramsObj);
                break;
            case "RecordPacketOnCmd":
                command = new RecordPacketOnCmd((PacketOnInfo) paramsObj);
                break;
            case "RecordPlatScannedCmd":
                command = new RecordPlatScannedCmd((SortInfo) paramsObj);
                break;
            case RecordMachineOpsCmd.NAME:
                command = new RecordMachineOpsCmd((MachineOps) paramsObj);
                break;
            case FetchSlotInfoCmd.NAME:
                // Generic types are erased at runtime, so this cast only checks that the object is
                // a List, not what it holds.
                command = new FetchSlotInfoCmd((List<SlotInfo>) paramsObj);
                break;
            case FetchTrashSlotsCmd.NAME:
                command = new FetchTrashSlotsCmd((TrashSlotInfo) paramsObj);
                break;
            case RecordBoxPackCmd.NAME:
                command = new RecordBoxPackCmd((SlotInfo) paramsObj);
                break;
            case FetchPacketCountCmd.NAME:
                command = new FetchPacketCountCmd((SlotInfo) paramsObj);
                break;
            case FetchPacketOffCmd.NAME:
                command = new FetchPacketOffCmd((SortInfo) paramsObj);
                break;
            case FetchBasicConfigCmd.NAME:
                // As with the List above, only the HashMap type is checked, not its key and value
                // types.
                command = new FetchBasicConfigCmd((HashMap<String, String>) paramsObj);
                break;
            case "RenewSortResultCmd":
                command = new RenewSortResultCmd((SortInfo) paramsObj);
                break;

            case "RenewBasicConfigCmd":
                command = new RenewBasicConfigCmd((BasicConfig) paramsObj);
                break;

            // All four delete commands take a DeleteData, which supplies the cutoff time and
            // receives the deleted row count.
            case DelPacketOffCmd.NAME:
                command = new DelPacketOffCmd((DeleteData) paramsObj);
                break;
            case DelSlotPackCmd.NAME:
                command = new DelSlotPackCmd((DeleteData) paramsObj);
                break;
            case DelPacketOnCmd.NAME:
                command = new DelPacketOnCmd((DeleteData) paramsObj);
                break;
            case DelScannedInfoCmd.NAME:
                command = new DelScannedInfoCmd((DeleteData) paramsObj);
                break;
            case "TruncateTableCmd":
                // The parameter is a plain String handed straight to the constructor.
                command = new TruncateTableCmd((String) paramsObj);
                break;

            //web operation
            case "WebUploadWeightInfoCmd":
                // Web commands take the same data classes as the database ones, so one object can
                // feed both kinds of command.
                command = new WebUploadWeightInfoCmd((PacketOnInfo) paramsObj);
                break;
            case "WebSortInfoCmd":
                command = new WebSortInfoCmd((SortInfo) paramsObj);
                break;
            case "WebPacketOffCmd":
                command = new WebPacketOffCmd((SortResult) paramsObj);
                break;
            case "WebMachineStatusUploadCmd":
                command = new WebMachineStatusUploadCmd((SorterStatus) paramsObj);
                break;
            default:
                break;
        }

        return command;
    }
}
