/*
 * Registry of IClient instances keyed by id, set up from a named configuration, with lookup,
 * removal and a status check.
 */
package com.brameto.common.common.frameclient;

import java.util.Map;

public interface IClientManager {

    void init(String configName);

    void addClient(String id, IClient client);

    void removeClient(String id);

    int getClientCount();

    void checkClientStatus();

    IClient getClient(String id);

    Map<String, IClient> getClientList();
}
