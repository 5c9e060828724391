// Stand-in for the cloud server's API.
package com.us.cloudserver;

public interface IVariableUpdatedObserver {
    void onVariableUpdated(ObjectInterfaceDefinition oid, Variable v, Object value);
}
