// Stand-in for the client library.
package com.us.openserver;

public interface IClientObserver {
    void onConnectionLost(Exception ex);
}
