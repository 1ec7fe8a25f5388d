package com.brameto.common.jsonservice;

import com.brameto.common.common.jsonserver.JsonBaseManager;
import com.brameto.common.jsonservice.serivces.ErrorJsonService;

/**
 * This class is the super class for json service manager in common.
 * </p>
 * 
 *
 */
public abstract class CommonJsonServiceManager extends JsonBaseManager {

    /** {@inheritDoc} */
    @Override
    public void initJsonServiceContainer() {
        // The Error service is added before the subclass services are registered.
        addJsonService("Error", new ErrorJsonService());
        
        initBaseJsonServices();
    }

    /**
     * <ul>
     * <li>initial base json services.
     * </ul>
     */
    public abstract void initBaseJsonServices();
}
