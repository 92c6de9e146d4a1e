/*
 * Switch for page detection in the preview: OFF or ON.
 */
package com.cyvaren.kmc.kui.uicontrols.data;

/**
 * Whether pages are looked for in the preview.
 */
public enum PageDetectMode {
    OFF,
    ON
}
