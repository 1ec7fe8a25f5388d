/*
 * Builds a new ICommand from a command name and a caller-supplied parameter object, through a
 * lazily created process-wide singleton. The factory only casts and constructs. Running the
 * command against a database operator is left to the caller.
 */
package com.brameto.server.commands;

import com.brameto.common.command.ICommand;
import com.brameto.server.commands.impl.sql.FetchWebUserListCmd;
import com.brameto.server.commands.impl.sql.RecordWarningInfoCmd;
import com.brameto.server.commands.impl.sql.SqlCmd;
import com.brameto.server.commands.impl.sql.TestRecordPacketOffCmd;
import com.brameto.server.commands.impl.web.WebCmd;
import com.brameto.server.components.data.DBDataInfos;
import com.brameto.server.components.data.WarningInfo;
import com.brameto.server.components.data.WebUserInfo;
import com.brameto.server.components.data.WheelSortInfo;

import java.util.concurrent.ConcurrentHashMap;

public class CommandCreator
{
    /**
     * Holder idiom: the JVM initializes this nested class, and so INSTANCE, on the first
     * getInstance call. This gives thread-safe lazy creation without locks.
     */
    private static class CommandCreatorHolder
    {
        private static CommandCreator INSTANCE = new CommandCreator();
    }

    public static CommandCreator getInstance()
    {
        return CommandCreatorHolder.INSTANCE;
    }

    private CommandCreator()
    {
    }

    /**
     * Returns null for an unmatched name, so callers must check before use. paramsObj must match
     * the type each case casts to, or a ClassCastException is thrown here. The map cast is
     * unchecked, so wrong entry types surface only later. A null cmdName throws
     * NullPointerException from the string switch.
     */
    public ICommand createCommand(String cmdName, Object paramsObj)
    {
        ICommand command = null;
        switch (cmdName)
        {
            case "SQLBatchAddCmd":
                command = new SqlCmd((DBDataInfos) paramsObj);
                break;
            case FetchWebUserListCmd.NAME:
                command = new FetchWebUserListCmd((ConcurrentHashMap<String, WebUserInfo>) paramsObj);
                break;
            case RecordWarningInfoCmd.NAME:
                command = new RecordWarningInfoCmd((WarningInfo) paramsObj);
                break;
            case "WebCmd":
                command = new WebCmd((DBDataInfos) paramsObj);
                break;
            case TestRecordPacketOffCmd.NAME:
                command = new TestRecordPacketOffCmd((WheelSortInfo) paramsObj);
                break;
            default:
                break;
        }
        return command;
    }
}
