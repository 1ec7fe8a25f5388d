/*
 * Takes a byte-array frame, reads the command code at index 3 and runs the one test case mapped to
 * that code through ISortTestCase.runTest. The switch only chooses which test class to build, and
 * runTest runs on the thread that called doDecode. A message that is not a byte[] or a code with
 * no case does nothing. Any exception from reading the frame or from the test itself is caught
 * inside doDecode, so the caller never sees it.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.server.test.ISortTestCase;
import com.brameto.server.test.commands.FetchBoxPackCmdTest;
import com.brameto.server.test.commands.FetchPacketCountCmdTest;
import com.brameto.server.test.commands.FetchSortResultCmdTest;
import com.brameto.server.test.commands.FetchTrashSlotCmdTest;
import com.brameto.server.test.commands.RecordMesInfoCmdTest;
import com.brameto.server.test.commands.RecordPacketOffCmdTest;
import com.brameto.server.test.commands.RecordPacketOnCmdTest;
import com.brameto.server.test.commands.RecordSlotPackCmdTest;
import com.brameto.server.test.commands.RenewBoxPackCmdTest;
import com.brameto.server.test.commands.RenewSorterStatusCmdTest;
import com.brameto.server.test.commands.WebBarRulesCmdTest;
import com.brameto.server.test.commands.WebBoxInfoCmdTest;
import com.brameto.server.test.commands.WebBoxPackCmdTest;
import com.brameto.server.test.commands.WebBoxScanCmdTest;
import com.brameto.server.test.commands.WebSortInfoCmdTest;
import com.brameto.server.test.commands.WebSortPlanCmdTest;
import com.brameto.server.test.commands.WebSortResultCmdTest;
import com.brameto.server.test.controllers.JDPacketOffControllerTest;
import com.brameto.server.test.controllers.JDPacketOnControllerTest;
import com.brameto.server.test.controllers.JDPlatMESControllerTest;
import com.brameto.server.test.controllers.JDSlotPackControllerTest;
import com.brameto.server.test.controllers.JDSlotUnlockControllerTest;
import com.brameto.server.test.controllers.JDSortInfoControllerTest;

import org.jboss.netty.channel.Channel;

/**
 * Holds no instance fields, only constants, so one instance can decode any number of frames.
 */
public class SortCmdTestDecoder implements Decoder {

    /**
     * 名字
     */
    public static final String  NAME         = "SortCmdTest";
    /**
     * Byte index of the command code, so a frame needs at least four bytes. A shorter array throws
     * ArrayIndexOutOfBoundsException, which the catch in doDecode absorbs, and no test runs.
     */
    private static final int    CMD_POSITION = 3;
    /**
     * The number in each constant's name equals its value. Codes 0, 1, 6, 7, 11, 13, 27 to 89 and
     * anything above 91 have no case.
     */
    private static final int    SELECT_2_RECORD_MES_INFO_CMD     = 2;
    private static final int    SELECT_3_RECORD_PACKET_OFF_CMD     = 3;
    private static final int    SELECT_4_RECORD_PACKET_ON_CMD     = 4;
    private static final int    SELECT_5_RECORD_BOX_PACK_CMD     = 5;
    private static final int    SELECT_8_FETCH_PACKET_COUNT_CMD     = 8;
    private static final int    SELECT_9_FETCH_SORT_RESULT_CMD     = 9;    
    private static final int    SELECT_10_FETCH_TRASH_SLOT_CMD     = 10;
    private static final int    SELECT_12_RENEW_BOX_PACK_CMD     = 12;
    private static final int    SELECT_14_RENEW_SORTER_STATUS_CMD     = 14;
    private static final int    SELECT_15_WEB_BOX_INFO_CMD     = 15;
    private static final int    SELECT_16_WEB_BOX_PACK_CMD     = 16;
    private static final int    SELECT_17_WEB_SORT_INFO_CMD     = 17;
    private static final int    SELECT_18_WEB_SORT_RESULT_CMD     = 18;     
    private static final int    SELECT_19_FETCH_BOX_PACK_CMD     = 19;
    private static final int    SELECT_20_JD_SORT_INFO_CONTROLLER_TEST     = 20;
    private static final int    SELECT_21_JD_PACKET_OFF_CONTROLLER_TEST     = 21;
    private static final int    SELECT_22_JD_PACKET_ON_CONTROLLER_TEST     = 22;
    private static final int    SELECT_23_JD_SLOT_PACK_CONTROLLER_TEST     = 23;
    private static final int    SELECT_24_JD_SLOT_UNLOCK_CONTROLLER_TEST     = 24;
    private static final int    SELECT_25_JD_PLAT_MES_CONTROLLER_TEST     = 25;
    private static final int    SELECT_26_JD_WEB_BOX_SCAN_TEST     = 26;

    /**
     * The two codes in the nineties are kept apart from the contiguous block 14 to 26.
     */
    private static final int    SELECT_90_WEB_BAR_RULES_CMD_TEST     = 90;
    private static final int    SELECT_91_WEB_SORT_PLAN_CMD_TEST     = 91;    
    
    

    /*
     * (非 Javadoc)
     * 
     * @see com.brameto.common.decoder.Decoder#doDecode(org.jboss.netty.channel.Channel, java.lang.Object)
     */
    @Override
    public void doDecode(Channel connection, Object message) {
        try {
            if (!(message instanceof byte[])) {
                return;
            }

            byte[] content = (byte[]) (byte[]) message;
            // A Java byte is signed, so raw values 0x80 to 0xFF arrive as -128 to -1 and match no
            // case. Every case value is at most 91, so all of them fit. For example, byte 0x5A is
            // 90 and selects WebBarRulesCmdTest.
            int cmdValue = content[CMD_POSITION];
            // Stays null when no case matches, which is how unknown codes are told apart below.
            ISortTestCase cmdTest = null;
            
            // Case labels must be compile-time constants, which the static final int fields are.
            switch (cmdValue) {
            case SELECT_2_RECORD_MES_INFO_CMD:

                // A new test object is built for every frame, so this decoder carries nothing from
                // one frame to the next.
                cmdTest = new RecordMesInfoCmdTest();
                break; 
            case SELECT_3_RECORD_PACKET_OFF_CMD:
                
                cmdTest = new RecordPacketOffCmdTest();                
                break;            
            case SELECT_4_RECORD_PACKET_ON_CMD:
                
                cmdTest = new RecordPacketOnCmdTest();
                break;
            case SELECT_5_RECORD_BOX_PACK_CMD:
   
                // Code 5 builds RecordSlotPackCmdTest. The code is the key here, not the wording
                // of the constant's name.
                cmdTest = new RecordSlotPackCmdTest();
                break;                
            case SELECT_8_FETCH_PACKET_COUNT_CMD:
                
                cmdTest = new FetchPacketCountCmdTest();                
                break;                
            case SELECT_9_FETCH_SORT_RESULT_CMD:
                
                cmdTest = new FetchSortResultCmdTest();                
                break;                

            case SELECT_10_FETCH_TRASH_SLOT_CMD:
                
                cmdTest = new FetchTrashSlotCmdTest();                
                break;               

            case SELECT_12_RENEW_BOX_PACK_CMD:
                
                cmdTest = new RenewBoxPackCmdTest();    
                break;                              
            case SELECT_14_RENEW_SORTER_STATUS_CMD:
                
                cmdTest = new RenewSorterStatusCmdTest();                 
                break;              
                
            case SELECT_15_WEB_BOX_INFO_CMD:
                
                cmdTest = new WebBoxInfoCmdTest();                
                break;               
            case SELECT_16_WEB_BOX_PACK_CMD:
                
                cmdTest = new WebBoxPackCmdTest();                 
                break; 
            case SELECT_17_WEB_SORT_INFO_CMD:
                
                cmdTest = new WebSortInfoCmdTest();                
                break;                 
            case SELECT_18_WEB_SORT_RESULT_CMD:
                
                cmdTest = new WebSortResultCmdTest();                 
                break;             

            case SELECT_19_FETCH_BOX_PACK_CMD:
                
                cmdTest = new FetchBoxPackCmdTest();                 
                break;             
                
            case SELECT_20_JD_SORT_INFO_CONTROLLER_TEST:
                
                // Codes 20 to 25 map to the controller test classes. The other cases map to
                // command test classes.
                cmdTest = new JDSortInfoControllerTest();                 
                break;   

            case SELECT_21_JD_PACKET_OFF_CONTROLLER_TEST:
                
                cmdTest = new JDPacketOffControllerTest();                 
                break; 
            case SELECT_22_JD_PACKET_ON_CONTROLLER_TEST:
                
                cmdTest = new JDPacketOnControllerTest();                 
                break;                 

            case SELECT_23_JD_SLOT_PACK_CONTROLLER_TEST:
                
                cmdTest = new JDSlotPackControllerTest();                 
                break;                
                
            case SELECT_24_JD_SLOT_UNLOCK_CONTROLLER_TEST:
                
                cmdTest = new JDSlotUnlockControllerTest();                 
                break;
                
            case SELECT_25_JD_PLAT_MES_CONTROLLER_TEST:
                
                cmdTest = new JDPlatMESControllerTest();                 
                break;
                
            case SELECT_26_JD_WEB_BOX_SCAN_TEST:
                
                // Code 26 builds WebBoxScanCmdTest from the commands package, unlike its
                // neighbours 20 to 25.
                cmdTest = new WebBoxScanCmdTest();                 
                break;                
            case SELECT_90_WEB_BAR_RULES_CMD_TEST:
                
                cmdTest = new WebBarRulesCmdTest();                 
                break;    
            case SELECT_91_WEB_SORT_PLAN_CMD_TEST:
                
                cmdTest = new WebSortPlanCmdTest();                 
                break;    
                
            }    
            
            // Null here means the code had no case, and the frame is dropped without running
            // anything.
            if(cmdTest != null){
                
                // Runs synchronously. Anything runTest throws ends in the catch block below
                // instead of reaching the caller.
                cmdTest.runTest();
            }
            
        } catch (Exception ex) {
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.brameto.common.decoder.Decoder#getName()
     */
    @Override
    public String getName() {
        // Returns the fixed "SortCmdTest" identifier through the Decoder interface.
        return NAME;
    }

}
