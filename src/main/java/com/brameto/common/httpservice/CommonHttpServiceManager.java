package com.brameto.common.httpservice;

import com.brameto.common.common.httpserver.HttpBaseManager;
import com.brameto.common.httpservice.services.ErrorHttpService;

/**
 * This class is the super class for http service manager in common.
 * </p>
 * 
 *
 */
public abstract class CommonHttpServiceManager extends HttpBaseManager {

    /** {@inheritDoc} */
    @Override
    public void initHttpServiceContainer() {

        // The error service is registered before the subclass services, which may then add their
        // own.
        addHttpService(ErrorHttpService.NAME, new ErrorHttpService());

        initBaseHttpServices();
    }

    /**
     * <ul>
     * <li>initial base http services.
     * </ul>
     */
    public abstract void initBaseHttpServices();
}
