// Stand-in for the cloud server: serves its one interface to the Clients in this process that connect to its host.
package com.us.cloudserver;

import com.us.openserver.Client;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HelloServer {

    private static final HashMap<String, HelloServer> servers = new HashMap<String, HelloServer>();

    private final String userName;
    private final String password;
    // each client's subscriptions by id: a Timer for the variable, an observer for the event
    private final HashMap<Client, HashMap<Integer, Object>> clients = new HashMap<Client, HashMap<Integer, Object>>();
    private final ObjectInterfaceDefinition oid = new ObjectInterfaceDefinition();
    private volatile Object value = 0;
    private int lastSubscriptionId;

    public HelloServer(String host, String userName, String password) {
        this.userName = userName;
        this.password = password;
        servers.put(host, this);
    }

    public static HelloServer connect(String host, Client client) throws ConnectException {
        HelloServer server = servers.get(host);
        if (server == null) {
            throw new ConnectException("Connection refused: " + host);
        }
        server.clients.put(client, new HashMap<Integer, Object>());
        return server;
    }

    public void disconnect(Client client) {
        for (Integer id : new ArrayList<Integer>(clients.get(client).keySet())) {
            unSubscribe(client, id);
        }
        clients.remove(client);
    }

    public void stop() {
        servers.values().remove(this);
        for (Client client : new ArrayList<Client>(clients.keySet())) {
            disconnect(client);
            client.onConnectionLost(new Exception("Server stopped."));
        }
    }

    public boolean authenticate(String userName, String password) {
        return this.userName.equals(userName) && this.password.equals(password);
    }

    public ObjectInterfaceDefinition getInterfaceDefinition(String id) throws Exception {
        check(id, "6C8320BB9179463CBACD51764101CF61");
        return oid;
    }

    public Object invokeMethod(String name, Object[] parameters) throws Exception {
        check(name, "HelloMethod");
        for (HashMap<Integer, Object> subscriptions : clients.values()) {
            for (Object subscription : subscriptions.values()) {
                if (subscription instanceof IEventTriggeredObserver) {
                    ((IEventTriggeredObserver) subscription).onEventTriggered(oid, new Event(), parameters);
                }
            }
        }
        return "Hello " + parameters[0] + " #" + parameters[1];
    }

    public Object getVariable(String name) throws Exception {
        check(name, "HelloVariable");
        return value;
    }

    public void setVariable(String name, Object value) throws Exception {
        check(name, "HelloVariable");
        this.value = value;
    }

    // rate in ticks of 100 ns
    public int subscribe(Client client, String name, long rate, final IVariableUpdatedObserver observer) throws Exception {
        check(name, "HelloVariable");
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                observer.onVariableUpdated(oid, new Variable(), value);
            }
        }, rate / 10000L, rate / 10000L);
        return add(client, timer);
    }

    public int subscribe(Client client, String name, IEventTriggeredObserver observer) throws Exception {
        check(name, "HelloEvent");
        return add(client, observer);
    }

    public void unSubscribe(Client client, int id) {
        Object subscription = clients.get(client).remove(id);
        if (subscription instanceof Timer) {
            ((Timer) subscription).cancel();
        }
    }

    private int add(Client client, Object subscription) {
        clients.get(client).put(++lastSubscriptionId, subscription);
        return lastSubscriptionId;
    }

    private static void check(String name, String known) throws Exception {
        if (!name.equals(known)) {
            throw new Exception(name + " not found.");
        }
    }
}
