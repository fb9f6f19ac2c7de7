// Stand-in for the host runtime's permission services (not served): the state of a permission.
package com.ansca.corona.permissions;

public enum PermissionState {
    GRANTED, DENIED, MISSING
}
