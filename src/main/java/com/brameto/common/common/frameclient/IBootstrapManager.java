/*
 * Supplies ClientBootstrap instances by name; BaseClient skips connection setup when it gets null.
 */
package com.brameto.common.common.frameclient;

import org.jboss.netty.bootstrap.ClientBootstrap;

public interface IBootstrapManager {
    void init();

    ClientBootstrap getClientBootstrap(String name);
}
