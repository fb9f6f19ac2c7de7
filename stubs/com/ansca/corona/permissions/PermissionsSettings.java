// Stand-in for the host runtime's permission services (not served): one permission request.
package com.ansca.corona.permissions;

public class PermissionsSettings {
    final String permission;
    private boolean serviced = false;

    public PermissionsSettings(String permission) {
        this.permission = permission;
    }

    /** Marks the request as answered. */
    public void markAsServiced() {
        serviced = true;
    }
}
