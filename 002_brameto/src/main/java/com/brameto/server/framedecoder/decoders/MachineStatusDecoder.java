/*
 * Handles command 1 frames. It finds the sending sorter by its remote IP, reads a state code from
 * the fourth byte and updates the shared machine status. Depending on the code, it also writes the
 * runStatus setting through SQLCommandExecutor, uploads the state through WebCommandExecutor, and
 * records start and stop as machine operations. Frames from an unknown IP are dropped before the
 * status or the heartbeat is touched. Otherwise the heartbeat time is stamped after the switch,
 * and any exception is logged and swallowed.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.BasicConfig;
import com.brameto.server.components.data.CrossSorterInfo;
import com.brameto.server.components.data.MachineOps;
import com.brameto.server.components.data.SorterStatus;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class MachineStatusDecoder
    implements Decoder
{
    protected static final Logger logger = Logger.getLogger(MachineStatusDecoder.class);
    
    private static class MachineStatusDecoderHolder
    {
        private static MachineStatusDecoder INSTANCE = new MachineStatusDecoder();
    }
    
    public static MachineStatusDecoder getInstance()
    {
        return MachineStatusDecoderHolder.INSTANCE;
    }
    
    /**
     * Zero-based offset of the state code, right after the header and command bytes.
     */
    private static final int MACHINE_STATUS_POSITION = 3;
    
    private static final int MACHINE_STARTED = 1;
    private static final int MACHINE_STOPPED = 2;
    private static final int MACHINE_PAUSE = 3;
    private static final int MACHINE_WAIT = 4;
    private static final int MACHINE_RUNNING = 5;
    private static final int MACHINE_STARTING = 6;
    
    public static final String NAME = "MachineStatus";
    
    private MachineStatusDecoder()
    {
    }
    
    @Override
    public void doDecode(Channel channel, Object message)
    {
        try
        {
            byte[] content = (byte[]) message;
            
            // The host address string is the key used to look up the sorter; the cast expects an
            // IP socket address.
            InetSocketAddress socketAddress = (InetSocketAddress) channel.getRemoteAddress();
            String clientIP = socketAddress.getAddress().getHostAddress();
            CrossSorterInfo crossSorterInfo = SorterManager.getInstance().getCrossSorterByIP(clientIP);
            if (crossSorterInfo == null)
            {
                LogUtil.LogDebug(logger, "[MachineStatusDecoder]: IP not found!  --" + clientIP);
                return;
            }
            
            // Signed byte. For example, 5 selects the running case, while 0, 7 or a negative value
            // fall to "none".
            int machineStatus = content[MACHINE_STATUS_POSITION];
            switch (machineStatus)
            {
                // Start and stop are the only codes that are both uploaded and recorded as
                // operations, with types 1 and 2.
                case MACHINE_STARTED:
                    SorterParams.getInstance().setMachineStatus("started");
                    renewMachineStatus("started");
                    SendMachineStatusToServer("start", crossSorterInfo);
                    recordMachineAction(1, "started");
                    break;
                case MACHINE_STOPPED:
                    SorterParams.getInstance().setMachineStatus("stopped");
                    renewMachineStatus("stopped");
                    SendMachineStatusToServer("stop", crossSorterInfo);
                    recordMachineAction(2, "stopped");
                    break;
                // Pause is uploaded before the runStatus write, the reverse of start and stop.
                // Since neither call catches, a throwing upload skips the write.
                case MACHINE_PAUSE:
                    SorterParams.getInstance().setMachineStatus("pause");
                    SendMachineStatusToServer("pause", crossSorterInfo);
                    renewMachineStatus("pause");
                    break;
                case MACHINE_WAIT:
                    SorterParams.getInstance().setMachineStatus("wait");
                    renewMachineStatus("wait");
                    break;
                // renewMachineStatus runs before the status is set here, so it compares against
                // the previous state. The runStatus write happens only when the machine was not
                // already running; for example, a steady stream of running frames writes once.
                case MACHINE_RUNNING:
                    renewMachineStatus("running");
                    SorterParams.getInstance().setMachineStatus("running");
                    break;
                // Starting only changes the in-memory status; nothing is stored or uploaded.
                case MACHINE_STARTING:
                    SorterParams.getInstance().setMachineStatus("starting");
                    break;
                default:
                    SorterParams.getInstance().setMachineStatus("none");
                    break;
            }
            // Stamped for every frame from a known IP, whatever the code, unless a step above
            // threw.
            SorterParams.getInstance().setRecvHeartBeatTime(System.currentTimeMillis());
        }
        catch (Exception ex)
        {
            LogUtil.LogError(logger, "MachineStatus Decode Catch Exception : " + ex.getMessage());
        }
    }
    
    @Override
    public String getName()
    {
        return null;
    }
    
    /**
     * Builds a MachineOps record with worker "none" and runs it as RecordMachineOpsCmd. Errors are
     * caught here, so a database failure does not skip the heartbeat stamp.
     */
    private void recordMachineAction(int opsType, String opsDesc)
    {
        try
        {
            MachineOps machineOps = new MachineOps();
            machineOps.setWorkerNo("none");
            machineOps.setOpsType(opsType);
            machineOps.setOpsDesc(opsDesc);
            
            ICommand command = CommandCreator.getInstance().createCommand("RecordMachineOpsCmd", machineOps);
            SQLCommandExecutor.getInstance().executeCmd(command);
        }
        catch (Exception ex)
        {
            LogUtil.LogError(logger, "Record machine action catch exception : " + ex.getMessage());
        }
    }
    
    /**
     * Writes the runStatus basic config. Unlike recordMachineAction it does not catch, so a
     * failure aborts the rest of doDecode, the heartbeat included.
     */
    private void renewMachineStatus(String value)
    {
        // Skips only a running-to-running repeat. Any other value is written every time, even when
        // repeated, since callers set the status before calling.
        String machineStatus = SorterParams.getInstance().getMachineStatus();
        if (machineStatus.equals("running") && value.equals("running"))
        {
            return;
        }
        
        BasicConfig basicConfig = new BasicConfig();
        basicConfig.setBasicKey("runStatus");
        basicConfig.setBasicValue(value);
        
        ICommand command = CommandCreator.getInstance().createCommand("RenewBasicConfigCmd", basicConfig);
        SQLCommandExecutor.getInstance().executeCmd(command);
    }
    
    /**
     * Uploads the state text together with the sorter's pipeline. A false result is only logged,
     * and handling of the frame goes on.
     */
    private void SendMachineStatusToServer(String value, CrossSorterInfo crossSorterInfo)
    {
        SorterStatus sorterStatus = new SorterStatus();
        sorterStatus.setStatus(value);
        sorterStatus.setPipeline(crossSorterInfo.getSorterPipeline());
        
        ICommand command = CommandCreator.getInstance().createCommand("WebMachineStatusUploadCmd",
            sorterStatus);
        Boolean res = WebCommandExecutor.getInstance().executeCmd(command);
        if (!res)
        {
            LogUtil.LogError(logger, "[MachineStatusDecoder] Send Machine Status To Server Failed!");
        }
    }
    
}
