// Stand-in for the cloud server's API.
package com.us.cloudserver;

public class ObjectInterfaceDefinition {
}
