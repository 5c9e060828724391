// Stand-in for the client library's keep-alive protocol: HelloServer never drops an idle connection.
package com.us.openserver.protocols.keepalive;

import com.us.openserver.Client;

public class KeepAliveProtocol {
    public KeepAliveProtocol(Client client) { }
}
