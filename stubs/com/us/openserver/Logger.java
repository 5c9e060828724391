// Stand-in for the client library.
package com.us.openserver;

public class Logger {

    private ILoggerObserver observer;

    public void setILoggerObserver(ILoggerObserver observer) {
        this.observer = observer;
    }

    public void log(Level level, String message) {
        observer.onLogMessage(level, message);
    }
}
