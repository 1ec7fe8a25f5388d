/*
 * Holds the sorter's configuration values and a status object for the whole process, reached
 * through a lazily created singleton. The fields start at Java defaults (0, false, null), and only
 * the setters in this class assign them. init delegates to LuolaiCommonParams.init and logs any
 * exception instead of throwing. UpdateSorterStatus copies the current mode from
 * SortControllerManager and the client status from DefaultClientManager into the status object, so
 * the object reflects them only as of the last call.
 */
package com.brameto.server.components;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SorterStatus;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;
import com.brameto.server.netclient.DefaultClientManager;

import org.apache.log4j.Logger;

/**
 * 分拣设备参数和状态管理
 *
 */
public class SorterCommonParams {
    /**
     * 单例模式实现
     */
    private static class SorterParameterHolder {
        /**
         * Created when getInstance first loads the holder class, so the constructor runs once, on
         * first use.
         */
        private static SorterCommonParams INSTANCE = new SorterCommonParams();
    }

    protected final static Logger logger = Logger.getLogger(SorterCommonParams.class);

    /**
     * 最大循环周次
     */
    private int maxLoopCircles;

    /**
     * 是否为每个请求建立新线程
     */
    private boolean newThreadEachRequest;

    /**
     * 分拣设备管道数
     */
    private String pipeline;

    /**
     * 仿真模式
     */
    private boolean simulateMode;

    /**
     * 分拣设备格口数
     */
    private int slotNumber;

    /**
     * 分拣设备转弯数
     */
    private int turnNumber;

    /**
     * 分拣设备状态
     */
    private final SorterStatus sorterStatus = new SorterStatus();

    /**
     * 获取单例
     *
     * @return SorterCommonParams 单例对象
     */
    public static SorterCommonParams getInstance() {
        return SorterParameterHolder.INSTANCE;
    }

    private SorterCommonParams() {
    }

    /**
     * 返回最大循环周次
     */
    public int getMaxLoopCircles() {
        return maxLoopCircles;
    }

    /**
     * 返回管道数
     */
    public String getPipeline() {
        return pipeline;
    }

    /**
     * 返回格口数
     */
    public int getSlotNumber() {
        return slotNumber;
    }

    /**
     * 返回转弯数
     */
    public int getTurnNumber() {
        return turnNumber;
    }

    /**
     * 初始化分拣设备参数信息
     */
    public void init() {
        try {
            // Only the Luolai parameters are initialised here. Any exception is caught below and
            // only its message is logged, so the parameters keep whatever state
            // LuolaiCommonParams.init reached before failing.
            initCommonParams();

        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                                                             "SorterCommonParams init catch an exception : " +
                                                             ex.getMessage(),
                                                             2));
        }
    }

    /**
     * 返回是否为每个请求建立新线程
     */
    public boolean isNewThreadEachRequest() {
        return newThreadEachRequest;
    }

    /**
     * 返回是否为仿真模式
     */
    public boolean isSimulateMode() {
        return simulateMode;
    }

    /**
     * 设置是否为每个请求建立新线程
     *
     * @param   newThreadEachRequest  是否为每个请求建立新线程
     */
    public void setNewThreadEachRequest(boolean newThreadEachRequest) {
        this.newThreadEachRequest = newThreadEachRequest;
    }

    /**
     * 设置管道数
     *
     * @param   pipeline  管道数
     */
    public void setPipeline(String pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * 设置仿真模式
     *
     * @param   simulateMode  是否是仿真模式
     */
    public void setSimulateMode(boolean simulateMode) {
        this.simulateMode = simulateMode;
    }

    /**
     * 设置格口数
     *
     * @param   slotNumber  格口数
     */
    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    /**
     * 设置转弯数
     *
     * @param   turnNumber  转弯数
     */
    public void setTurnNumber(int turnNumber) {
        this.turnNumber = turnNumber;
    }

    /**
     * 更新分拣设备状态
     */
    public void UpdateSorterStatus() {
        //获取当前运行的运单处理模式
        String currentMode = SortControllerManager.getInstance().getCurrentSortInfoMode();

        //获取当前客户端通信状态
        int clientStatus = DefaultClientManager.getInstance().getClientStatus();

        // The mode is null if SortControllerManager.init has not run yet and no mode was set,
        // because that field is only assigned by init or setCurrentSortInfoMode.
        sorterStatus.setCurrentMode(currentMode);
        sorterStatus.setClientStatus(clientStatus);
    }

    /**
     * 初始化一般分拣设置参数
     */
    private void initCommonParams() {
        // 初始化不同公司基本参数
        LuolaiCommonParams.getInstance().init();
    }
}
