/*
 * Hands out one Otto bus per Context, created on the first request; the weak map lets an entry go
 * once its context is no longer reachable elsewhere.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The one bus of a context, for parts that are given no bus. Events may be posted from any thread.
 */
final class SelfWiringBus extends Bus {

    private static final Map<Context, SelfWiringBus> _buses = new WeakHashMap<Context, SelfWiringBus>();

    private SelfWiringBus() {
        super( ThreadEnforcer.ANY );
    }

    /**
     * Synchronized so that two threads asking at once for the same context cannot create two
     * buses.
     */
    public static synchronized SelfWiringBus getInstance( Context ctx ) {
        SelfWiringBus bus = _buses.get( ctx );
        if( bus == null ) {
            bus = new SelfWiringBus();
            _buses.put( ctx, bus );
        }
        return bus;
    }
}
