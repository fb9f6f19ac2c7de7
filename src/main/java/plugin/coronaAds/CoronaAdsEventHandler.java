/*
 * Turns the ad SDK's listener callbacks into Lua events. Each callback reads the placement from
 * the response, plus the provider and network identifier where they apply, and hands them to the
 * shared EventManager, which queues the Lua dispatch. The init callback also sets LuaLoader's
 * static initialized flag, which 'show' checks before doing anything.
 */
package plugin.coronaAds;

import android.util.Log;

import com.coronalabs.coronaads.AdEventResponse;
import com.coronalabs.coronaads.CoronaAdListenerInterface;

class CoronaAdsEventHandler implements CoronaAdListenerInterface {
    private final String TAG = "[CoronaAdsEventHandler]";

    /**
     * When this is null, each callback does nothing after reading its response fields. LuaLoader
     * passes its own EventManager instance here.
     */
    private EventManager caEventManager;

    public CoronaAdsEventHandler(EventManager eventManager){
        caEventManager = eventManager;
    }

    public void onInit(AdEventResponse eResponse){
        if(caEventManager != null){
            Log.w(TAG, "onInit");

            caEventManager.dispatchInitEvent();

            // This only runs when an EventManager exists, so if the manager is null the flag stays
            // false and 'show' keeps returning early.
            LuaLoader.setInitialized();
        }
    }

    public void onAdStart(AdEventResponse eResponse){
        String placementId = eResponse.getPlacement();

        if(caEventManager != null){
            caEventManager.dispatchAdStartEvent(placementId);
        }
    }

    public void onAdFound(AdEventResponse eResponse){
        String placementId = eResponse.getPlacement();
        String provider = eResponse.getProvider();
        String id = eResponse.getNetworkIdent();

        if(caEventManager != null){
            caEventManager.dispatchAdFoundEvent(placementId, provider, id);
        }
    }

    public void onAdNotFound(AdEventResponse eResponse){
        String placementId = eResponse.getPlacement();
        String id = eResponse.getNetworkIdent();

        if(caEventManager != null){
            caEventManager.dispatchAdNotFoundEvent(placementId, id);
        }
    }

    /**
     * Lua receives this callback with phase "shown", not a "loaded" phase.
     */
    public void onAdLoaded(AdEventResponse eResponse){
        String placementId = eResponse.getPlacement();
        String provider = eResponse.getProvider();
        String id = eResponse.getNetworkIdent();

        if(caEventManager != null){
            caEventManager.dispatchAdLoadedEvent(placementId, provider, id);
        }
    }

    public void onAdClosed(AdEventResponse eResponse){
        String placementId = eResponse.getPlacement();

        if(caEventManager != null){
            caEventManager.dispatchAdClosedEvent(placementId);
        }
    }

}
