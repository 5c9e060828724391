// Stand-in for the client library.
package com.us.openserver;

public enum Level {
    Info, Error
}
