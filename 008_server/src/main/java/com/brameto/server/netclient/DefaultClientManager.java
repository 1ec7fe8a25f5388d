/*
 * Keeps a registry of network clients keyed by id, builds them from an XML file under the etc
 * directory, and routes upload data to those that match the current sort mode. init parses the
 * file, creates and starts one client per child element with the shared bootstrap manager,
 * registers each one, then starts the network task. checkClientStatus reconnects dropped clients
 * whose id contains the current mode and disconnects connected ones whose id does not, so only the
 * active mode's clients stay up. The send methods forward a byte array to each connected client
 * whose id prefix equals the mode.
 */
package com.brameto.server.netclient;

import com.brameto.GlobalParam;
import com.brameto.common.frameclient.IClient;
import com.brameto.common.frameclient.IClientManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.XmlTools;
import com.brameto.server.components.SortControllerManager;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

public class DefaultClientManager implements IClientManager
{
    private static class DefaultClientManagerHolder
    {
        private static final DefaultClientManager INSTANCE = new DefaultClientManager();
    }

    protected final static Logger logger = Logger.getLogger(DefaultClientManager.class);

    public static DefaultClientManager getInstance()
    {
        return DefaultClientManagerHolder.INSTANCE;
    }

    /**
     * Keyed by the id built in initClients, in the form name-host:port; a second client with the
     * same id replaces the first.
     */
    private final ConcurrentHashMap<String, IClient> currentClients = new ConcurrentHashMap<String, IClient>();

    private IClient defacultClient;
    /**
     * 默认客户端ID
     */
    private String defaultClientId;

    private final ClientNetTask netTask = new ClientNetTask();

    public DefaultClientManager()
    {
    }

    @Override
    public void addClient(IClient client)
    {
        // ConcurrentHashMap rejects a null id with NullPointerException, and a duplicate id
        // overwrites the earlier entry.
        currentClients.put(client.getId(), client);
    }

    @Override
    public void checkClientStatus()
    {
        try
        {
            /**遍历客户端列表，检查网络状态*/
            for (Map.Entry<String, IClient> clientEntry : currentClients.entrySet())
            {
                IClient curClient = clientEntry.getValue();
                // The mode is read again for every client, so a mode change during the loop
                // applies to the clients not yet visited.
                String currentMode = SortControllerManager.getInstance().getCurrentSortInfoMode();
                /**查看客户端连接情况,如果未连接上*/
                if (curClient != null && !curClient.isConnected())
                {
                    /**如果是当前的客户端（包含当前的分拣模式ID），就重连*/
                    if (curClient.getId().toLowerCase().contains(currentMode.toLowerCase()))
                    {
                        // The match is a case-insensitive substring test: with mode abc, a dropped
                        // client with id ABC-host:9000 contains it and reconnects, while a
                        // connected client with id xyz-host:9000 does not and is disconnected
                        // below.
                        curClient.doReconnected();
                        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Reconnect Monitor Client: " + curClient.getId(), 3));
                    }
                }
                else
                {
                    /**已连接但不是当前的客户端，就断开连接*/
                    if (!curClient.getId().toLowerCase().contains(currentMode.toLowerCase()))
                    {
                        curClient.disconnect();
                        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Disconnect Monitor Client: " + curClient.getId(), 3));
                    }
                }
            }

        }
        catch (Exception ex)
        {
            // An exception ends the loop, so the remaining clients are checked only on the next
            // call.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[DefaultClientManager.checkClientStatus] Catch Exception : " + ex.getMessage(), 2));
        }
    }

    @Override
    public IClient getClient(String clientId)
    {
        IClient curClient = null;
        /**遍历客户端列表，查找ID匹配的客户端*/
        for (Map.Entry<String, IClient> clientEntry : currentClients.entrySet())
        {
            curClient = clientEntry.getValue();
            // This is a case-sensitive substring test, and the first hit in the map's unspecified
            // iteration order wins, so a short clientId such as a bare name can match any of
            // several clients.
            if (curClient.getId().contains(clientId))
            {
                return curClient;
            }
        }
        // With no match, null is returned.
        return null;
    }

    @Override
    public int getClientCount()
    {
        return 0;
    }


    @Override
    public IClient[] getClientList()
    {
        // Returns a snapshot array; because ConcurrentHashMap iteration tolerates concurrent
        // changes, the copy may or may not include clients added or removed meanwhile.
        return currentClients.values().toArray(new IClient[currentClients.size()]);
    }

    public int getClientStatus()
    {
        int status = 0;
        // The status is 1 only when the field holds a client that reports it is connected;
        // otherwise it is 0.
        if (defacultClient != null && defacultClient.isConnected())
        {
            status = 1;
        }
        return status;
    }

    /**
     * 初始化客户端
     *
     * @param configFile
     */
    @Override
    public void init(String configFile)
    {
        try
        {
            // The path is relative to the working directory: etc, the path separator, then the
            // given file name.
            Document rootDoc = XmlTools.getXmlDocFromFile(new File("etc" + GlobalParam.PATH_SEP + configFile));
            Element root = rootDoc.getRootElement();
            /**初始化客户端脚本*/
            initClients(root);
            /**启动IO通讯线程*/
            startNetTask();
        }
        catch (Exception ex)
        {
            // Any failure, such as a missing file or a bad port, is logged here and skips
            // startNetTask, because initClients runs first inside the same try.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Clients init error : " + ex.getMessage(), 2));
        }
    }

    @Override
    public IClient removeClient(String clientId)
    {
        return null;
    }


    /**
     * 发送上传信息(回传)
     *
     * @param content
     */
    public void sendUploadMsgToDefaultClient(byte[] content)
    {
        try
        {
            String currentMode = SortControllerManager.getInstance().getCurrentSortInfoMode();
            /**遍历客户端列表连接，坚持网络状态*/
            IClient[] clients = getInstance().getClientList();
            for (IClient client : clients)
            {
                // Takes the text before the first hyphen, so id abc-host:9000 yields abc; unlike
                // checkClientStatus, this is an exact case-insensitive match, so mode ab would not
                // select it.
                String clientName = client.getId().split("-")[0];
                /**只有当前连接模式下的客户端能发送上传数据*/
                if (currentMode.equalsIgnoreCase(clientName))
                {
                    // Clients that are not connected are skipped, and the content is not kept for
                    // them.
                    if (client.isConnected())
                    {
                        client.send(content);
                    }
                }
            }
        }
        catch (Exception e)
        {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Clients sendUploadMsgToDefaultClient error : " + e.getMessage(), 2));
        }
    }

    /**
     * 发送上传信息(回传)
     *
     * @param content
     */
    public void sendUploadMsgToStoClient(byte[] content)
    {
        try
        {
            String currentMode = SortControllerManager.getInstance().getCurrentSortInfoMode();
            /**遍历客户端列表连接，坚持网络状态*/
            IClient[] clients = getInstance().getClientList();
            for (IClient client : clients)
            {
                // Same prefix rule as sendUploadMsgToDefaultClient: only the text before the first
                // hyphen is compared with the mode.
                String clientName = client.getId().split("-")[0];
                /**只有当前连接模式下的客户端能发送上传数据*/
                if (currentMode.equalsIgnoreCase(clientName))
                {
                    if (client.isConnected())
                    {
                        client.send(content);
                    }
                }
            }
        }
        catch (Exception e)
        {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Clients sendUploadMsgToDefaultClient error : " + e.getMessage(), 2));
        }
    }

    private void initClients(Element root)
    {
        List<Element> clients = root.getChildren();
        for (Element clientElement : clients)
        {
            if (clientElement != null)
            {
                String name = clientElement.getAttributeValue("name");
                String serverHost = clientElement.getAttributeValue("ip");
                String port = clientElement.getAttributeValue("port");
                // A missing or non-numeric port throws NumberFormatException, which stops the loop
                // so later elements are not created, and the exception reaches the catch in init.
                int serverPort = Integer.parseInt(port);
                String clientId = name + "-" + serverHost + ":" + port;
                /**创建客户端脚本*/
                IClient client = DefaultClientCreator.getInstance().createClient(name);
                // Each client is started with its composed id and the bootstrap manager singleton
                // before it is registered in the map.
                client.start(clientId, serverHost, serverPort, name, DefaultBootstrapManager.getInstance());
                /***添加到客户端集合中*/
                addClient(client);
            }
        }
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[DefaultClientManager.initClients] DefaultClient ID : [" + defaultClientId + "]", 3));
    }


    /**
     * 启动网络通讯任务
     */
    private void startNetTask()
    {
        // Called only from init, after every configured client has been started and registered.
        netTask.start();
    }

}
