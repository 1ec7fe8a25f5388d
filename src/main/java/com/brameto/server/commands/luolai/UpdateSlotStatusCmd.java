/*
 * Copies the state of one slot from a SlotInfo into its tt_slot_status row in a single UPDATE
 * keyed by slot number. It overwrites mode, the two quantities, the first packet-off time and
 * three flag columns. run binds eight parameters in the order of the SQL text and reports whether
 * a row changed.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class UpdateSlotStatusCmd implements ICommand {
  private static final Logger logger = Logger.getLogger(UpdateSlotStatusCmd.class);
  private final SlotInfo slotInfo;
  
  public UpdateSlotStatusCmd(SlotInfo slotInfo) {
    this.slotInfo = slotInfo;
  }
  
  public String getName() {
    return "UpdateSlotStatus";
  }
  
  public Boolean run(Object params) {
    Boolean ret = Boolean.valueOf(false);
    if (!(params instanceof DbOperator)) return ret;
    DbOperator dbOperator = (DbOperator)params;
    String strInsertSql = "update  tt_slot_status set mode=?,qty=?,actQty=?,firstPacketOffTime=?,isLock=?,isOpen=?,isElectricFull=? where slot=?";
    try {
      dbOperator.clearParameters();
      dbOperator.prepareStatement(strInsertSql);
      // Parameter positions must match the column order in the SQL above. qty takes the lpnQty and
      // actQty takes the mailCount.
      dbOperator.setString(1, this.slotInfo.getSortInfoMode());
      dbOperator.setInt(2, this.slotInfo.getLpnQty());
      dbOperator.setInt(3, this.slotInfo.getMailCount());
      Timestamp ts = this.slotInfo.getBeginTime();
      // A slot with no begin time gets the current time, so firstPacketOffTime is never bound as
      // null.
      if (ts == null) ts = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
      dbOperator.setTimestamp(4, ts);
      dbOperator.setInt(5, this.slotInfo.getIsLocked());
      dbOperator.setInt(6, this.slotInfo.getIsOpen());
      dbOperator.setInt(7, this.slotInfo.getIsShadow());
      // The slot id must parse as an int; otherwise the exception is logged and run returns false.
      dbOperator.setInt(8, Integer.parseInt(this.slotInfo.getSlotId()));
      int rs = dbOperator.executeUpdate();
      if (rs > 0) ret = Boolean.valueOf(true);
    } catch (Exception ex) {
      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateSlotStatusCmd : " + ex.getMessage(), 2));
      ret = Boolean.valueOf(false);
    }
    return ret;
  }
}
