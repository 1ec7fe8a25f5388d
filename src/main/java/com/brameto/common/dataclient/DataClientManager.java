package com.brameto.common.dataclient;

import com.brameto.common.common.frameclient.IClient;
import com.brameto.common.common.frameclient.IClientManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * <ul>
 * <li>This class manage Data Client.
 * <li>This class include DataClientNetTask.
 * </ul>
 * 
 *
 */
public class DataClientManager implements IClientManager {

    /** Data Client network task. */
    private final DataClientNetTask dataClientNetTask = new DataClientNetTask();

    /** Data Client list. */
    private Map<String, IClient> clients = null;

    /**
     * <ul>
     * <li>single Instance.
     * </ul>
     */
    private static class DataClientManagerHolder {
        private static final DataClientManager INSTANCE = new DataClientManager();
    }

    /** Class's Logger. */
    private static final Logger logger = Logger.getLogger(DataClientManager.class);

    /**
     * Get method for single instance.
     * 
     * @return instance.
     */
    public static DataClientManager getInstance() {
        return DataClientManagerHolder.INSTANCE;
    }

    /** This method for singleton definition. */
    private DataClientManager() {
        // A concurrent map, since the net task iterates it on its own thread while
        // clients are added or removed.
        this.clients = new ConcurrentHashMap<String, IClient>();
    }

    /**
     * get Data Client network task method.
     * 
     * @return DataClientNetTask
     */
    public DataClientNetTask getDataClientNetTask() {
        return this.dataClientNetTask;
    }

    /**
     * <ul>
     * <li> start Client Net Thread method.
     * </ul>
     */
    private void startClientNetThread() {
        getDataClientNetTask().start();
    }

    /** {@inheritDoc} */
    public void addClient(String key, IClient client) {
        // The first client added under a key wins; later ones with the same key are ignored
        // silently.
        this.clients.putIfAbsent(key, client);
    }

    /** {@inheritDoc} */
    public void checkClientStatus() {

    }

    /** {@inheritDoc} */
    public IClient getClient(String key) {
        if (this.clients.containsKey(key) == true) {
            return this.clients.get(key);
        }
        return null;
    }

    /** {@inheritDoc} */
    public int getClientCount() {
        return this.clients.size();
    }

    /** {@inheritDoc} */
    public Map<String, IClient> getClientList() {
        // Returns the live map, so callers see and can change the manager's own state.
        return this.clients;
    }

    /** {@inheritDoc} */
    public void init(String configFile) {
        // The bootstrap must exist before the reconnect thread can start reconnecting clients.
        BootstrapManager.getInstance().init();
        // A Thread can be started only once, so calling init a second time throws
        // IllegalThreadStateException.
        startClientNetThread();
    }

    /** {@inheritDoc} */
    public void removeClient(String key) {
        IClient removed = this.clients.remove(key);
        if (removed != null) {
            removed.disconnect();
        }
    }

    /**
     * <ul>
     * <li> ShutDown method.
     * </ul>
     */
    public void ShutDown() {
        // Only connected clients are disconnected before the map is cleared; the net task is not
        // stopped here.
        for (IClient client : clients.values()) {
            if (client.isConnected()) {
                client.disconnect();
            }
        }
        clients.clear();
    }
}
