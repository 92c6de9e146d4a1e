/*
 * Namespace for IFocus, the start and stop contract that Focus_Auto implements and the capture
 * controls drive.
 */
package com.cyvaren.kmc.kui.uicontrols;

/**
 * Holds the focus strategies' common interface.
 */
final class Focus_Manager {

    /**
     * A focus strategy: started with the camera's parameters, stopped when it is replaced.
     */
    interface IFocus {
        void start( ICameraSource.Parameters params );

        void stop();
    }
}
