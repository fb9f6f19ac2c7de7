// Stand-in for the ad service's SDK (an ad service, not rebuilt here): its callbacks.
package com.coronalabs.coronaads;

public interface CoronaAdListenerInterface {
    void onInit(AdEventResponse response);

    void onAdStart(AdEventResponse response);

    void onAdFound(AdEventResponse response);

    void onAdNotFound(AdEventResponse response);

    void onAdLoaded(AdEventResponse response);

    void onAdClosed(AdEventResponse response);
}
