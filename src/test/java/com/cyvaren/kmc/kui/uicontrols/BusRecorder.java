/*
 * Test helper that subscribes to every event on an Otto bus and lists them in post order. It adds
 * typed lookups and a check that a subscriber rejects a post with a given error.
 */
package com.cyvaren.kmc.kui.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/** Registered on a bus, keeps every event posted there; also checks the bus's refusals. */
class BusRecorder {

    final List<Object> events = new ArrayList<Object>();

    /**
     * Otto delivers an event to subscribers of each of its supertypes, so a handler for Object
     * receives everything posted.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    <T> List<T> of(Class<T> type) {
        // Filters with isInstance, so subclasses count, and post order is kept.
        List<T> found = new ArrayList<T>();
        for (Object e : events) {
            if (type.isInstance(e)) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    <T> T last(Class<T> type) {
        List<T> found = of(type);
        // Returns null when no event of that type was posted.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Posting the event must be refused by a subscriber with a KmcRuntimeException of that ErrorInfo. */
    static void assertRefused(Bus bus, Object event, ErrorInfo expected) {
        // Otto wraps a subscriber's exception in a RuntimeException with the original as its
        // cause, which is cast below; fail's AssertionError is an Error, so it passes this catch.
        try {
            bus.post(event);
            fail("accepted " + event);
        } catch (RuntimeException e) {
            assertEquals(expected, ((KmcRuntimeException) e.getCause()).getErrorInfo());
        }
    }
}
