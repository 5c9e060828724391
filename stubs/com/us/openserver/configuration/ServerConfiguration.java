// Stand-in for the client library.
package com.us.openserver.configuration;

public class ServerConfiguration {

    private String host;
    private final TlsConfiguration tls = new TlsConfiguration();

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public TlsConfiguration getTlsConfiguration() {
        return tls;
    }
}
