/*
 * Inserts one row into tt_slot_pack_info that records a packed box for a slot, with values from a
 * SlotInfo and the BoxInfo it carries. The caller passes a DbOperator to run, which prepares the
 * insert, binds all eleven parameters, runs it and returns true only when the update reports at
 * least one affected row; any other outcome gives false.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.components.data.SlotInfo;

public class RecordBoxPackCmd implements ICommand {

    public static final String NAME="RecordBoxPackCmd";

    private final SlotInfo slotInfo;
    private final BoxInfo boxInfo;

    /**
     * Parameter positions follow this column list, so the bind indexes in run must change with it;
     * position 7, the message column, receives the box's destination value.
     */
    private final String sql="insert into tt_slot_pack_info(slotId, chuteCode, boxCode, boxType, createTime, mailCount, message,categoryText,mixBoxTypeText,printerMaster,printerSlave) values(?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * The BoxInfo is taken once here, so a box set on the slot later is not seen by run; a null
     * slotInfo throws at this line, while a null BoxInfo only fails inside run's try block.
     */
    public RecordBoxPackCmd(SlotInfo slotInfo){
        this.slotInfo=slotInfo;
        this.boxInfo=this.slotInfo.getBoxInfo();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret=false;
        //param is not a DbOperator
        if(!(params instanceof DbOperator)){
            return ret;
        }

        try{
            DbOperator dbOperator=(DbOperator)params;
            dbOperator.prepareStatement(sql);
            String slotId=this.slotInfo.getSlotId();
            // Null or empty text is stored as "none" so no text column is written empty; boxType
            // alone falls back to "0" instead.
            if(slotId==null||slotId.equals("")) slotId="none";
            dbOperator.setString(1,slotId);

            String chuteCode=this.slotInfo.getChuteCode();
            if(chuteCode==null||chuteCode.equals("")) chuteCode="none";
            dbOperator.setString(2,chuteCode);

            String boxCode=this.boxInfo.getBoxCode();
            if(boxCode==null||boxCode.equals("")) boxCode="none";
            dbOperator.setString(3,boxCode);

            String boxType=this.boxInfo.getBoxType();
            if(boxType==null||boxType.equals("")) boxType="0";
            dbOperator.setString(4,boxType);

            String createTime=this.boxInfo.getCreateTime();
            if(createTime==null||createTime.equals("")) createTime="none";
            dbOperator.setString(5,createTime);

            // The mail count is bound as is, with no default, because an int cannot be null.
            dbOperator.setInt(6,this.boxInfo.getMailCount());

            String destnation=boxInfo.getDestnation();
            if(destnation==null||destnation.equals("")) destnation="none";
            dbOperator.setString(7,destnation);

            String categoryText=boxInfo.getCategoryText();
            if(categoryText==null||categoryText.equals("")) categoryText="none";
            dbOperator.setString(8,categoryText);

            String mixBoxTypeText=boxInfo.getMixBoxTypeText();
            if(mixBoxTypeText==null||mixBoxTypeText.equals("")) mixBoxTypeText="none";
            dbOperator.setString(9,mixBoxTypeText);

            String masterPrinterIp=slotInfo.getMasterPrinterIp();
            if(masterPrinterIp==null||masterPrinterIp.equals("")) masterPrinterIp="none";
            dbOperator.setString(10,masterPrinterIp);

            String slavePrinterIp=slotInfo.getSlavePrinterIp();
            if(slavePrinterIp==null||slavePrinterIp.equals("")) slavePrinterIp="none";
            dbOperator.setString(11,slavePrinterIp);


            int res=dbOperator.executeUpdate();
            if(res>0){
                ret=true;
            }
            else{
                ret=false;
            }
        }catch(Exception ex){
            ret=false;
        }
        return ret;
    }
}
