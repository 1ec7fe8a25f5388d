/*
 * Writes one WarningInfo as a row of the warning history table through a DbOperator. Placeholder
 * values are substituted for empty fields, so the insert always has a module, message and record
 * time. Returns true only when the update reports at least one affected row. Any exception is
 * swallowed and reported as false.
 */
package com.brameto.server.commands.impl.sql;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.WarningInfo;

import java.sql.Timestamp;

public class RecordWarningInfoCmd implements ICommand
{
    public static final String NAME = "RecordWarningInfoCmd";

    /**
     * Five placeholders, bound by index in run in this column order: level, module, moduleId,
     * message, recordDate.
     */
    private final String sql = "insert into tt_warning_info_history(level, module, moduleId, message, recordDate) values (?,?,?,?,?)";

    private final WarningInfo warningInfo;

    public RecordWarningInfoCmd(WarningInfo warningInfo)
    {
        this.warningInfo = warningInfo;
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * 将数据信息插入到数据库中
     */
    @Override
    public Boolean run(Object params)
    {
        Boolean ret = false;

        if (!(params instanceof DbOperator))
        {
            return ret;
        }

        try
        {

            DbOperator dbOperator = (DbOperator) params;

            dbOperator.prepareStatement(sql);

            int level = warningInfo.getLevel();
            dbOperator.setInt(1, level);

            String module = warningInfo.getModule();
            if (module == null || module.equals(""))
            {
                module = "unknown";
            }
            dbOperator.setString(2, module);

            int moduleId = warningInfo.getModuleId();
            dbOperator.setInt(3, moduleId);

            String message = warningInfo.getMessage();
            if (message == null || message.equals(""))
            {
                message = "none";
            }
            dbOperator.setString(4, message);

            Timestamp scannedTime = warningInfo.getRecordDate();
            // A missing record date falls back to the current time from SortProtocolCreator. The
            // value is bound as Timestamp.toString text in yyyy-mm-dd hh:mm:ss.fffffffff form, not
            // as a typed timestamp.
            if (scannedTime == null)
            {
                scannedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            String scannedTimeContent = scannedTime.toString();
            dbOperator.setString(5, scannedTimeContent);

            int res = dbOperator.executeUpdate();
            if (res > 0)
            {
                ret = true;
            }
        } catch (Exception ex)
        {
            // Failures are not logged here; callers see only false.
            ret = false;
        }

        return ret;
    }
}
