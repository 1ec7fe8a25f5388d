/*
 * Bootstraps the server as a singleton BaseServerManager: it hands out the decoder, HTTP and JSON
 * service manager singletons, and in initServers fills the GlobalParam table managers, initializes
 * them, prepares the outbound HTTP client and the JSON client, starts a background monitor thread,
 * then loads config and prints startup info.
 */
package com.brameto.server;

import com.brameto.common.framedecoder.CommonFrameDecoderManager;
import com.brameto.common.httpservice.CommonHttpServiceManager;
import com.brameto.common.jsonservice.CommonJsonServiceManager;
import com.brameto.server.common.WebRequestManager;
import com.brameto.server.decoders.FrameDecoderManager;
import com.brameto.server.https.HttpServiceManager;
import com.brameto.server.jsons.JsonServiceManager;
import com.brameto.server.monitor.jsons.JsonClientManager;
import com.brameto.server.monitor.managers.MonitorUpdateTask;
import com.brameto.server.tables.DatabaseManager;
import com.brameto.server.tables.MenuManager;
import com.brameto.server.tables.PermissionManager;

/**
 * The service manager.
 *
 */
public class ServerManager extends BaseServerManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static ServerManager instance = new ServerManager();

    public static ServerManager getInstance(){
        return instance;
    }

    /**
     * Only stores the singletons in GlobalParam; the init methods below read those fields, so this
     * must run first or they would dereference null.
     */
    private void initParam() {
        GlobalParam.databases = DatabaseManager.GetInstance();
        GlobalParam.menus = MenuManager.getInstance();
        GlobalParam.permissions = PermissionManager.GetInstance();
    }
    
    private void initDatabase() {
        GlobalParam.databases.init();
    }
    
    private void initMenu() {
    	GlobalParam.menus.checkAndInitMenu();
    }
    
    private void initPermission() {
    	GlobalParam.permissions.init();
    }

    private void initJsonClient() {
        JsonClientManager.getInstance().Init();
    }

    private void startSingleThreadTasks() {
        //启动数据检测任务
        MonitorUpdateTask thread = new MonitorUpdateTask();
        thread.start();
    }

    private void initWebClient() {
        WebRequestManager.getInstance().init();
    }

    @Override
    public CommonFrameDecoderManager getFrameDecoderManager() {
        return FrameDecoderManager.getInstance();
    }

    @Override
    public CommonHttpServiceManager getHttpServiceManager() {
        return HttpServiceManager.getInstance();
    }

    @Override
    public CommonJsonServiceManager getJsonServiceManager() {
        return JsonServiceManager.getInstance();
    }

    @Override
    public void initServers() {
        initParam();
        initMenu();
        initPermission();
        initDatabase();
        // Must precede any request handled by RequestSlotService, since WebRequestManager has no
        // HTTP client until init runs.
        initWebClient();
        initJsonClient();
        startSingleThreadTasks();
        // Config is loaded only after the monitor thread is already started.
        ServerParam.initConfig();

        ServerParam.printStartedInfo();
    }

    @Override
    public String getCurrentVersion() {
        // Fixed version string reported by this server build.
        return "V3.1.14.180706_beta";
    }
}
