/*
 * Callback for preview frames, reached through BusEvents.RealtimeVideoEventWrapper on the bus.
 */
package com.cyvaren.kmc.kui.uicontrols;

import java.util.EventListener;

/**
 * Hears each realtime preview frame.
 */
public interface PreviewCallbackListener extends EventListener {

	void onPreviewFrame(PreviewFrameEvent event);
}
