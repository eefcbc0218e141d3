package com.example.company.ejb;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote business interface of the consumer bean on the GlassFish server; each call consumes from
 * INPUT.Q and tells whether a message was there.
 */
public interface StatelessSessionConsumerEjbBeanRemote extends Remote {
    /**
     * Each call is a separate remote round trip; RMI failures surface as RemoteException.
     */
    boolean consumeFromQueue() throws RemoteException;
}
