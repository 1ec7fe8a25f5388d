/*
 * Manages one default outbound client read from an XML file under the etc directory. init loads
 * the file, builds the client from its first child element through DefaultClientCreator, stores it
 * in currentClients under an id of the form name-ip:port, and starts it with
 * DefaultBootstrapManager. It then starts ClientNetTask, which calls checkClientStatus every two
 * seconds to reconnect the client. Outgoing upload data goes only to connected clients whose name
 * part of the id matches the current sort info mode from SortControllerManager.
 */
package com.brameto.server.netclient;

import com.brameto.server.GlobalParam;
import com.brameto.common.common.frameclient.IClient;
import com.brameto.common.frameclient.IClientManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.XmlTools;
import com.brameto.server.components.SortControllerManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

public class DefaultClientManager implements IClientManager {
    /** 单例模式
     */
    private static class DefaultClientManagerHolder {
        private static final DefaultClientManager INSTANCE = new DefaultClientManager();
    }

    protected static final Logger logger = Logger.getLogger(DefaultClientManager.class);

    /**
     * 获取客户端管理器的单例
     *
     * @return 客户端管理器实例
     */
    public static DefaultClientManager getInstance() {
        return DefaultClientManagerHolder.INSTANCE;
    }

    /**
     * Keyed by client id, in the form name-ip:port as built in initClients.
     */
    private final ConcurrentHashMap<String, IClient> currentClients = new ConcurrentHashMap<String, IClient>();

    /**
     * 默认客户端
     */
    private IClient defacultClient;

    /**
     * 默认客户端编号
     */
    private String defaultClientId;

    /**
     * 用于处理客户端断线重连的线程
     */
    private final ClientNetTask netTask = new ClientNetTask();

    /**
     * {@inheritDoc}
     */
    @Override
    public void addClient(final IClient client) {
        // The key is defaultClientId, so it must be set before this call, as initClients does;
        // adding again replaces the client stored under that id.
        currentClients.put(defaultClientId, client);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkClientStatus() {
        try {
            // Any exception while checking or reconnecting is logged, so the polling thread keeps
            // running.
            if (!defacultClient.isConnected() && (defacultClient != null)) {
                defacultClient.doReconnected();
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                        "Reconnect Yunda Client: " + defacultClient.getId(), 3));
            }
        } catch (final Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "[DefaultClientManager.checkClientStatus] Catch Exception : " + ex.getMessage(),2));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IClient getClient(final String clientId) {
        return currentClients.get(clientId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getClientCount() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IClient[] getClientList() {
        return currentClients.values().toArray(new IClient[currentClients.size()]);
    }

    /**
     * 默认客户端是否已连接
     *
     * @return 已连接为1,否则为0
     */
    public int getClientStatus() {
        int status = 0;
        // A null client, as before init or after a failed create, counts as not connected.
        if ((defacultClient != null) && defacultClient.isConnected()) {
            status = 1;
        }
        return status;
    }

    /**
     * 发送上传信息: every connected client whose configured name (the id part before the first
     * "-") equals the current sort info mode gets the content.
     *
     * @param content
     */
    public void sendUploadMsgToDefaultClient(byte[] content) {
        try {
            String currentMode = SortControllerManager.getInstance().getCurrentSortInfoMode();
            /**遍历客户端列表连接，坚持网络状态*/
            IClient[] clients = getInstance().getClientList();
            for (IClient client : clients) {
                // Only the text before the first '-' is compared, ignoring case: an id
                // "Yuntu-host:9000" gets the content when the mode is "YUNTU" or "yuntu".
                String clientName = client.getId().split("-")[0];
                /**只有当前连接模式下的客户端能发送上传数据*/
                if (currentMode.equalsIgnoreCase(clientName)) {
                    // Matching clients that are disconnected are skipped, not queued, so the
                    // content is lost for them.
                    if (client.isConnected()) {
                        client.send(content);
                    }
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Clients sendUploadMsgToDefaultClient error : " + e.getMessage(), 2));
        }
    }

    /**
     * 发送上传信息(回传), with the same routing as sendUploadMsgToDefaultClient.
     *
     * @param content
     */
    public void sendUploadMsgToStoClient(byte[] content) {
        sendUploadMsgToDefaultClient(content);
    }

    /**
     * 从对应的配置文件中初始化Client
     *
     * @param configFile : Client列表文件
     */
    @Override
    public void init(final String configFile) {
        try {
            // The path is etc, the separator from GlobalParam, then configFile, resolved against
            // the working directory.
            final Document rootDoc = XmlTools.getXmlDocFromFile(new File("etc" + GlobalParam.PATH_SEP + configFile));
            final Element root = rootDoc.getRootElement();
            //初始化客户端
            initClients(root);
            //启动重连线程
            startNetTask();
        } catch (final Exception ex) {
            // If reading or building fails, startNetTask is skipped, so no reconnect thread runs.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"Clients init error : " + ex.getMessage(), 2));
        }
    }

    /**
     * 未实现,始终返回null
     * @param clientId : 客户端编号
     */
    @Override
    public IClient removeClient(final String clientId) {
        return null;
    }

    /**
     * 用配置中的第一个节点初始化默认客户端
     * @param root : 客户端配置根节点
     */
    private void initClients(final Element root) {
        final List<Element> clients = root.getChildren();
        // Only the first child element is used; an empty root throws IndexOutOfBoundsException,
        // which init catches, and any further children are ignored.
        final Element clientElement = clients.get(0);
        if (clientElement != null) {
            final String name = clientElement.getAttributeValue("name");
            final String serverHost = clientElement.getAttributeValue("ip");
            final String port = clientElement.getAttributeValue("port");
            final int serverPort = Integer.parseInt(port);
            // For name Yuntu, ip host and port 9000 the id is "Yuntu-host:9000"; a non-numeric
            // port has already thrown at parseInt above.
            defaultClientId = name + "-" + serverHost + ":" + port;
            // The name selects the client class, so "Yuntu" yields ClientYuntu, and
            // DefaultBootstrapManager returns the bootstrap for that same name.
            defacultClient = DefaultClientCreator.getInstance().createClient(name);
            addClient(defacultClient);
            //尝试启动并连接远端服务器
            defacultClient.start(defaultClientId, serverHost, serverPort, name, DefaultBootstrapManager.getInstance());
        }
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                "[DefaultClientManager.initClients] DefaultClient ID : [" + defaultClientId + "]",3));
    }

    /**
     * 启动重连线程
     */
    private void startNetTask() {
        // A Thread can start only once, so calling init a second time makes this throw
        // IllegalThreadStateException, which init catches and logs.
        netTask.start();
    }
}
