// Stand-in for the client library's sign-in protocol: asks HelloServer whether it accepts the user.
package com.us.openserver.protocols.winauth;

import com.us.openserver.Client;

public class WinAuthProtocolClient {

    private final Client client;

    public WinAuthProtocolClient(Client client) {
        this.client = client;
    }

    public boolean authenticate(String userName, String password, String domain) {
        return client.getServer().authenticate(userName, password);
    }
}
