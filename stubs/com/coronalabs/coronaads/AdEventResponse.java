// Stand-in for the ad service's SDK (an ad service, not rebuilt here): what a callback carries.
package com.coronalabs.coronaads;

public class AdEventResponse {
    private final String placement;
    private final String provider;
    private final String networkIdent;

    AdEventResponse(String placement, String provider, String networkIdent) {
        this.placement = placement;
        this.provider = provider;
        this.networkIdent = networkIdent;
    }

    public String getPlacement() {
        return placement;
    }

    public String getProvider() {
        return provider;
    }

    public String getNetworkIdent() {
        return networkIdent;
    }
}
