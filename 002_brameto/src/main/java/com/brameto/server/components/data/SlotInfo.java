/*
 * Tracks one slot and the box currently assigned to it, and can write that box's pack record again
 * as a restore step. restoreData checks the slot with SlotManager and runs a packet-count command.
 * When the box's mail count is nonzero, it stamps a creation time, runs a pack-record command and
 * then resets the box to a fresh generated code. The BoxInfo instance is created once and only
 * changed in place, so anyone holding the result of getBoxInfo sees every later update.
 */
package com.brameto.server.components.data;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortProtocolCreator;

import java.sql.Timestamp;
import java.util.UUID;

import org.apache.log4j.Logger;

public class SlotInfo implements IRecordData {

    private final static Logger logger = Logger.getLogger(SlotInfo.class);

    /**
     * A boxed Boolean, set to false here and by resetBoxInfo; setAllocBoxInfo can store null, so
     * callers that unbox it must allow for that.
     */
    private
    Boolean allocBoxInfo = false;

    private

    int lockStatus;


    /**
     * Final and never replaced; every change goes through its setters, which is why cloneSlotInfo
     * and resetBoxInfo copy field by field.
     */
    private final BoxInfo boxInfo = new BoxInfo();

    private String slotId;

    private String chuteCode;

    private int needUpload;

    private int slotDistrict;

    /**
     * Gives the slot a new box: clears the allocation flag and replaces the code, type and mail
     * count, but leaves the box's create time as it was.
     */
    public
    void resetBoxInfo() {
        this.allocBoxInfo = false;
        this.boxInfo.setBoxCode(CreateBoxCode());
        this.boxInfo.setBoxType("AutoCreate");
        this.boxInfo.setMailCount(0);
    }

    private String CreateBoxCode() {
        String boxCode;
        // A random UUID string of 36 characters with hyphens; upper-casing changes only its hex
        // letters, and repeated codes across resets are vanishingly unlikely.
        boxCode = UUID.randomUUID().toString().toUpperCase();

        return boxCode;
    }

    /**
     * Copies from the argument into this object, despite the parameter name; lock status, the
     * allocation flag and the box create time are not copied.
     */
    public void cloneSlotInfo(SlotInfo toSlotInfo){
        this.slotDistrict = toSlotInfo.getSlotDistrict();
        this.slotId = toSlotInfo.getSlotId();
        this.chuteCode = toSlotInfo.getChuteCode();
        this.needUpload = toSlotInfo.getNeedUpload();

        this.boxInfo.setBoxCode(toSlotInfo.getBoxInfo().getBoxCode());
        this.boxInfo.setBoxType(toSlotInfo.getBoxInfo().getBoxType());
        this.boxInfo.setMailCount(toSlotInfo.getBoxInfo().getMailCount());
    }

    public
    Boolean getAllocBoxInfo() {
        return allocBoxInfo;
    }

    public
    void setAllocBoxInfo(Boolean status) {
        this.allocBoxInfo = status;
    }

    public
    int getLockStatus() {
        return lockStatus;
    }

    public
    void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public
    BoxInfo getBoxInfo() {
        return boxInfo;
    }

    public
    String getSlotId() {
        return slotId;
    }

    public
    void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public
    String getChuteCode() {
        return chuteCode;
    }

    public
    void setChuteCode(String chuteCode) {
        this.chuteCode = chuteCode;
    }

    public int getNeedUpload() {
        return needUpload;
    }

    public void setNeedUpload(int needUpload) {
        this.needUpload = needUpload;
    }

    public int getSlotDistrict() {
        return slotDistrict;
    }

    public void setSlotDistrict(int slotDistrict) {
        this.slotDistrict = slotDistrict;
    }

    @Override
    public String getRecordDataName() {
        return "Slot-Pack-Restore-Info";
    }

    /**
     * Every path ends without a result, and exceptions are only logged, so a caller can't tell a
     * written record from any of the early returns.
     */
    @Override
    public void restoreData() {
        Boolean res = false;
        try {
            LogUtil.LogDebug(logger, "[SlotInfo.restoreData] Try Restore Slot Pack Again. [BoxCode:" + boxInfo.getBoxCode() + "]");
            res = SlotManager.getInstance().checkSlotIsTrash(this.getSlotId());
            // Slots that SlotManager reports as trash are skipped without a log entry.
            if(res)
            {
                return;
            }

            String boxCode = this.getBoxInfo().getBoxCode();
            // Without a box code there is nothing to record, so the restore stops here.
            if(boxCode == null || boxCode.equals("")){
                LogUtil.LogDebug(logger, "[SlotInfo.restoreData] Slot Box Code Is Null : [" + this.getSlotId() + "]");
                return;
            }

            ICommand command = CommandCreator.getInstance().createCommand("FetchPacketCountCmd", this);
            res = SQLCommandExecutor.getInstance().executeCmd(command);
            if(!res)
            {
                LogUtil.LogDebug(logger, "[SlotInfo.restoreData] Query Packet Off Count In SlotInfo Failed ");
                return;
            }

            // With a zero mail count no pack record is written and the box keeps its current code
            // and count.
            if(this.getBoxInfo().getMailCount() == 0)
            {
                LogUtil.LogDebug(logger, "[SlotInfo.restoreData] Query Packet Off Count is Zero");
                return;
            }
            else{
                Timestamp createTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
                // The create time is set just before the record command is built from this object,
                // so that the command sees the new value.
                this.getBoxInfo().setCreateTime(createTime.toString());

                command = CommandCreator.getInstance().createCommand("RecordBoxPackCmd", this);
                res = SQLCommandExecutor.getInstance().executeCmd(command);
                // The box is reset only after the record command succeeds; on failure the old code
                // and count stay, so a later restore call can try again.
                if(!res)
                {
                    LogUtil.LogDebug(logger, "[SlotInfo.restoreData] Insert Slot Pack Record In SlotInfo Failed ");
                    return;
                }

                // resetBoxInfo
                this.resetBoxInfo();
            }
        }
        catch (Exception ex)
        {
            LogUtil.LogError(logger, "[SlotInfo.restoreData] Handle Slot Pack Message In SlotInfo Error -- Exception : " + ex);
        }
    }
}
