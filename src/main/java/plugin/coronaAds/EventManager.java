/*
 * Builds Lua event tables for ad lifecycle callbacks and delivers them to one Lua listener on the
 * Corona runtime thread. Each public dispatch method wraps its arguments in a GenericEvent, and
 * dispatchEvent queues a task that creates an "adsRequest" table, adds the provider name, lets the
 * event add its own fields, and calls the listener. setUp must supply the dispatcher and listener
 * reference first; until then every event is dropped. The dispatcher and listener are shared state
 * that setUp can replace at any time.
 */
package plugin.coronaAds;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaLuaEvent;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

public class EventManager {

    /**
     * This string is written to the "provider" field of every event table, whatever the phase.
     */
    private static final String PROVIDER_NAME  = "coronaAds";

    /* Phases */
    private static final String INIT       = "init";     // init
    /**
     * The phase strings are what Lua sees in event.phase, and they differ from the callback names:
     * not found becomes "failed", and loaded becomes "shown".
     */
    private static final String STARTED   = "request";  // initiate ad request
    private static final String FOUND     = "found";    // ad has been found
    private static final String NOT_FOUND = "failed";   // no ad has been found
    private static final String LOADED    = "shown";    // ad has been shown
    private static final String CLOSED    = "closed";   // ad has been closed

    /* Response Keys */
    private static final String KEY_PLACEMENT = "placementId";
    /**
     * These are the table keys the event classes write; network and identifier are set only when
     * non-null.
     */
    private static final String KEY_PHASE     = "phase";
    private static final String KEY_NETWORK   = "network";
    private static final String KEY_IDENT     = "identifier";

    /**
     * While this is null, dispatchEvent builds its task but never sends it, so the event is lost.
     */
    private CoronaRuntimeTaskDispatcher dispatcher = null;
    /**
     * This is a Lua registry reference to the listener function, and it starts as REFNIL.
     */
    private int listener = CoronaLua.REFNIL;

    /**
     * Our common interface for corona ad events
     */
    private interface GenericEvent {
        /**
         * The index is the absolute stack slot of the event table. Each implementation pairs every
         * push with a setField, which pops the value, so the stack is left as it was found.
         */
        public void pushValues(LuaState L, int index);
    }

    /**
     * Init event response class
     */
    private class InitEvent implements GenericEvent {
        public void pushValues(LuaState L, int index) {

            // init response
            L.pushString(INIT);
            // The init event sets only the phase; unlike the other events, it adds no isError
            // field.
            L.setField(index, KEY_PHASE);
        }
    }

    /**
     * Corona Ad Request Event response class
     */
    private class AdRequestEvent implements GenericEvent {
        private String placementId;

        public AdRequestEvent(String placement) {
            this.placementId = placement;
        }

        public void pushValues(LuaState L, int index) {


            // isError is false on every event except init, which omits it, including the "failed"
            // phase.
            L.pushBoolean(false);
            L.setField(index, CoronaLuaEvent.ISERROR_KEY);

            L.pushString(STARTED);
            L.setField(index, KEY_PHASE);

            L.pushString(this.placementId);
            L.setField(index, KEY_PLACEMENT);
        }
    }

    /**
     * Corona Ad Loaded Event response class
     */
    private class AdLoadedEvent implements GenericEvent {
        private String placementId;
        private String network;
        private String identifier;

        public AdLoadedEvent(String placement, String net, String id) {
            this.placementId    = placement;
            this.network        = net;
            this.identifier     = id;

        }

        public void pushValues(LuaState L, int index) {


            L.pushBoolean(false);
            L.setField(index, CoronaLuaEvent.ISERROR_KEY);

            L.pushString(LOADED);
            L.setField(index, KEY_PHASE);

            L.pushString(this.placementId);
            L.setField(index, KEY_PLACEMENT);

            // provider can be null on some fields
            if(this.network != null) {
                L.pushString(this.network);
                L.setField(index, KEY_NETWORK);
            }

            // A null identifier skips the field, so Lua reads event.identifier as nil rather than
            // an empty value.
            if(this.identifier != null) {
                L.pushString(this.identifier);
                L.setField(index, KEY_IDENT);
            }

        }
    }

    /**
     * Corona Ad Closed Event response class
     */
    private class AdClosedEvent implements GenericEvent {
        private String placementId;

        public AdClosedEvent(String placement) {
            this.placementId = placement;
        }

        /**
         * The placement is guarded here, unlike in the request, found, not-found and loaded
         * events, which push it unconditionally.
         */
        public void pushValues(LuaState L, int index) {

            L.pushBoolean(false);
            L.setField(index, CoronaLuaEvent.ISERROR_KEY);

            L.pushString(CLOSED);
            L.setField(index, KEY_PHASE);

            // hide may be called with no placement
            if(this.placementId != null) {
                L.pushString(this.placementId);
                L.setField(index, KEY_PLACEMENT);
            }
        }
    }

    /**
     * Corona Ad Found Event response class
     */
    private class AdFoundEvent implements GenericEvent {
        private String placementId;
        private String network;
        private String identifier;

        public AdFoundEvent(String placement, String net, String id) {
            this.placementId    = placement;
            this.network        = net;
            this.identifier     = id;

        }

        public void pushValues(LuaState L, int index) {

            L.pushBoolean(false);
            L.setField(index, CoronaLuaEvent.ISERROR_KEY);

            L.pushString(FOUND);
            L.setField(index, KEY_PHASE);

            L.pushString(this.placementId);
            L.setField(index, KEY_PLACEMENT);

            // provider can be null on some fields
            if(this.network != null) {
                L.pushString(this.network);
                L.setField(index, KEY_NETWORK);
            }

            if(this.identifier != null) {
                L.pushString(this.identifier);
                L.setField(index, KEY_IDENT);
            }

        }
    }

    /**
     * Corona Ad Not Found Event response class
     */
    private class AdNotFoundEvent implements GenericEvent {
        private String placementId;
        private String identifier;

        public AdNotFoundEvent(String placement, String id) {
            this.placementId    = placement;
            this.identifier     = id;

        }

        /**
         * A not-found event carries no network field because the handler passes only the placement
         * and identifier.
         */
        public void pushValues(LuaState L, int index) {


            L.pushBoolean(false);
            L.setField(index, CoronaLuaEvent.ISERROR_KEY);

            L.pushString(NOT_FOUND);
            L.setField(index, KEY_PHASE);

            L.pushString(this.placementId);
            L.setField(index, KEY_PLACEMENT);

            if(this.identifier != null) {
                L.pushString(this.identifier);
                L.setField(index, KEY_IDENT);
            }
        }
    }

    /**
     * Sends an event to the Lua listener on the Corona runtime thread
     */
    private void dispatchEvent(final GenericEvent event) {
        // This copies the listener when the event is created, so a later setUp does not retarget
        // tasks that are already queued.
        final int eListener = listener;

        CoronaRuntimeTask task = new CoronaRuntimeTask() {
            public void executeUsing(CoronaRuntime runtime) {
                try {
                    LuaState L = runtime.getLuaState();
                    // newEvent pushes a table named "adsRequest", so getTop right after it gives
                    // that table's absolute index for all the setField calls.
                    CoronaLua.newEvent(L, "adsRequest");
                    int top = L.getTop();
                    L.pushString(PROVIDER_NAME);
                    L.setField(top, "provider");

                    // The provider is written before the event's own fields, so a subclass could
                    // overwrite it by using the same key.
                    event.pushValues(L, top);

                    // No return values are requested from the listener.
                    CoronaLua.dispatchEvent(L, eListener, 0);
                } catch (Exception ex) {
                    // Any exception while building or dispatching is printed and swallowed, so one
                    // failing event does not affect later ones.
                    ex.printStackTrace();
                }
            }
        };

        if (dispatcher != null) {
            // Sending only queues the task; the Lua work runs later on the runtime thread, not on
            // the caller's thread.
            dispatcher.send(task);
        }
    }

    /**
     * Basic set up
     */
    public void setUp(CoronaRuntimeTaskDispatcher d, int l){
        // setUp can be called more than once; LuaLoader calls it on every init with a listener,
        // and the newest dispatcher and reference replace the old ones.
        this.dispatcher = d;
        this.listener = l;
    }

    /**
     * Dispatch INIT response
     */
    public void dispatchInitEvent(){
        GenericEvent event = new InitEvent();
        this.dispatchEvent(event);
    }

    /**
     * Dispatch StartRequest response
     */
    public void dispatchAdStartEvent(String placementId){
        // This is sent as phase "request" with only the placement.
        GenericEvent event = new AdRequestEvent(placementId);
        this.dispatchEvent(event);
    }

    /**
     * Dispatch AdFound response
     */
    public void dispatchAdFoundEvent(String placementId, String provider, String identifier){
        // The provider argument ends up under the "network" key.
        GenericEvent event = new AdFoundEvent(placementId, provider, identifier);
        this.dispatchEvent(event);
    }
   /**
     * Dispatch AdNotFound response
     */
    public void dispatchAdNotFoundEvent(String placementId, String identifier){
        GenericEvent event = new AdNotFoundEvent(placementId, identifier);
        this.dispatchEvent(event);
    }

    /**
     * Dispatch AdLoaded response
     */
    public void dispatchAdLoadedEvent(String placementId, String network, String identifier){
        // This is sent as phase "shown".
        GenericEvent event = new AdLoadedEvent(placementId, network, identifier);
        this.dispatchEvent(event);
    }

    /**
     * Dispatch AdClosed response
     */
    public void dispatchAdClosedEvent(String placementId){
        // The placement may be null here, because hide can be called with no placement.
        GenericEvent event = new AdClosedEvent(placementId);
        this.dispatchEvent(event);
    }

}
