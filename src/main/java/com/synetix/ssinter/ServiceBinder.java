/*
 * Wraps a Service so a client in the same process can call it directly, after casting getService()
 * to the concrete class.
 */
package com.synetix.ssinter;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands the bound service to same-process clients.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
