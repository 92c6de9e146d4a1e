package com.cyvaren.kmc.kui.uicontrols;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/** Registered on a bus, keeps every event posted there. */
class BusRecorder {

    final List<Object> events = new ArrayList<Object>();

    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    <T> List<T> of(Class<T> type) {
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
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
