/*
 * The camera as the controls address it: focus modes, a sink for parameters, and callbacks the
 * device side calls when focus finishes or the shutter fires.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.hardware.Camera;

import java.util.List;

/**
 * The camera as the controls see it. The device's side implements it and answers the requests
 * posted on the bus.
 */
interface ICameraSource {

    enum FocusMode { AUTO }

    interface Parameters {
        void setFocusMode( FocusMode mode );

        /**
         * @param areas the areas to focus on, or null to let the camera choose
         */
        void setFocusAreas( List<Camera.Area> areas );
    }

    interface AutoFocusCallback {
        void onAutoFocus( boolean success );
    }

    /**
     * Told when the shutter of a capture fires.
     */
    interface ShutterCallback {
    }
}
