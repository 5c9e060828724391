// Stand-in for the cloud server's remote object access protocol: passes each call on to the Client's HelloServer.
package com.us.cloudserver.protocols;

import com.us.cloudserver.IEventTriggeredObserver;
import com.us.cloudserver.IVariableUpdatedObserver;
import com.us.cloudserver.ObjectInterfaceDefinition;
import com.us.openserver.Client;

public class RemoteObjectAccessProtocolClient {

    private final Client client;

    public RemoteObjectAccessProtocolClient(Client client) {
        this.client = client;
    }

    public ObjectInterfaceDefinition getInterfaceDefinition(String id) throws Exception {
        return client.getServer().getInterfaceDefinition(id);
    }

    public Object invokeMethod(ObjectInterfaceDefinition oid, String name, Object caller, Object... parameters) throws Exception {
        return client.getServer().invokeMethod(name, parameters);
    }

    public Object getVariable(ObjectInterfaceDefinition oid, String name) throws Exception {
        return client.getServer().getVariable(name);
    }

    public void setVariable(ObjectInterfaceDefinition oid, String name, Object value) throws Exception {
        client.getServer().setVariable(name, value);
    }

    public int subscribe(ObjectInterfaceDefinition oid, String name, long rate, IVariableUpdatedObserver observer) throws Exception {
        return client.getServer().subscribe(client, name, rate, observer);
    }

    public int subscribe(ObjectInterfaceDefinition oid, String name, IEventTriggeredObserver observer) throws Exception {
        return client.getServer().subscribe(client, name, observer);
    }

    public void unSubscribeFromVariable(ObjectInterfaceDefinition oid, int id) {
        client.getServer().unSubscribe(client, id);
    }

    public void unSubscribeFromEvent(ObjectInterfaceDefinition oid, int id) {
        client.getServer().unSubscribe(client, id);
    }
}
