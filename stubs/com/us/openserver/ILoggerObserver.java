// Stand-in for the client library.
package com.us.openserver;

public interface ILoggerObserver {
    void onLogMessage(Level level, String message);
}
