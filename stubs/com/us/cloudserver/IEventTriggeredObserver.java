// Stand-in for the cloud server's API.
package com.us.cloudserver;

public interface IEventTriggeredObserver {
    void onEventTriggered(ObjectInterfaceDefinition oid, Event e, Object[] parameters);
}
