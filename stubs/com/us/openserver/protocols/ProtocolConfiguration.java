// Stand-in for the client library.
package com.us.openserver.protocols;

public class ProtocolConfiguration {

    private final String className;

    public ProtocolConfiguration(int id, String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
