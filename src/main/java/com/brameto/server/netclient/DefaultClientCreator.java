/*
 * Creates client objects by name through reflection: the name is appended to a fixed class-name
 * prefix, then the class is loaded and its no-argument constructor is called. Any failure, such as
 * no such class, no accessible constructor or a class that is not an IClient, is logged and gives
 * null.
 */
package com.brameto.server.netclient;

import com.brameto.common.common.frameclient.IClient;
import com.brameto.common.frameclient.IClientCreator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import org.apache.log4j.Logger;

public class DefaultClientCreator implements IClientCreator{
    /**
     * 单例对象
     */
    private static class ClientCreatorHolder {
        /**
         * Built once, when the holder class is first used by getInstance.
         */
        private static final IClientCreator INSTANCE = new DefaultClientCreator();
    }
    protected static final Logger logger = Logger.getLogger(DefaultClientCreator.class);
    public static IClientCreator getInstance() {
        return ClientCreatorHolder.INSTANCE;
    }

    private DefaultClientCreator() {
    }

    @Override
    public IClient createClient(final String clientName) {
        IClient client = null;
        //类名 = 包名前缀 + 客户端名称
        final String packageName = "com.brameto.server.netclient.Client";
        // The class name is "com.brameto.server.netclient.Client" plus the name, so the name "Yuntu"
        // loads ClientYuntu. The class must have a public no-argument constructor and implement
        // IClient.
        final String className = packageName + clientName;
        try {
            final Class<?> clazz = Class.forName(className);
            client = (IClient) clazz.newInstance();
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "[DefaultClientCreator.createClient] Create Client Error:" + e.getMessage(), 2));
            // Callers get null for every failure, so they must check the result before using it.
            client = null;
        }
        return client;
    }
}
