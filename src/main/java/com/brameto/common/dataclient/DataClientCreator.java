package com.brameto.common.dataclient;

import com.brameto.common.common.frameclient.IClient;
import com.brameto.common.common.frameclient.IClientCreator;

import org.apache.log4j.Logger;

/**
 * This class is a client's creator
 * </p>
 * 
 *
 */
public class DataClientCreator implements IClientCreator {

    /**
     * single Instance.
     */
    private static class DataClientCreatorHolder {
        private static final DataClientCreator INSTANCE = new DataClientCreator();
    }

    /** Instance's Logger. */
    private static final Logger logger = Logger.getLogger(DataClientCreator.class);

    /**
     * get single Instance method.
     * 
     * @return instance.
     */
    public static DataClientCreator getInstance() {
        return DataClientCreatorHolder.INSTANCE;
    }

    /**
     * This method for singleton definition, because we can't new instance
     * directly.
     */
    private DataClientCreator() {

    }

    /** {@inheritDoc} */
    public IClient createClient(String clientId, String clientName, String serverHost, int serverPort) {
        DataClient client = new DataClient();
        // The client is started before it is registered, so a start that throws leaves it
        // unregistered.
        client.start(clientId, serverHost, serverPort, clientName, BootstrapManager.getInstance());
        // If the name is already registered, this new client is not stored but is still returned
        // and stays started.
        DataClientManager.getInstance().addClient(clientName, client);
        return client;
    }

}
