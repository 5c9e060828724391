// Stand-in for the client library: it connects to a HelloServer in this process.
package com.us.openserver;

import com.us.cloudserver.HelloServer;
import com.us.openserver.configuration.ServerConfiguration;
import com.us.openserver.protocols.ProtocolConfiguration;

import java.util.HashMap;

public class Client {

    private final IClientObserver observer;
    private final ServerConfiguration cfg;
    private final HashMap<Integer, ProtocolConfiguration> protocolConfigurations;
    private final Logger logger = new Logger();
    private HelloServer server;

    public Client(IClientObserver observer, ServerConfiguration cfg, HashMap<Integer, ProtocolConfiguration> protocolConfigurations) {
        this.observer = observer;
        this.cfg = cfg;
        this.protocolConfigurations = protocolConfigurations;
    }

    public Logger getLogger() {
        return logger;
    }

    public void connectBackgroundThread() throws Exception {
        server = HelloServer.connect(cfg.getHost(), this);
        logger.log(Level.Info, "Connected to " + cfg.getHost());
    }

    public void closeBackgroundThread() {
        server.disconnect(this);
        server = null;
        logger.log(Level.Info, "Disconnected");
    }

    public Object initialize(int id) throws Exception {
        String className = protocolConfigurations.get(id).getClassName();
        Object protocol = Class.forName(className).getConstructor(Client.class).newInstance(this);
        logger.log(Level.Info, "Initialized " + className);
        return protocol;
    }

    public HelloServer getServer() {
        return server;
    }

    public void onConnectionLost(Exception ex) {
        server = null;
        logger.log(Level.Error, "Connection lost. " + ex.getMessage());
        observer.onConnectionLost(ex);
    }
}
