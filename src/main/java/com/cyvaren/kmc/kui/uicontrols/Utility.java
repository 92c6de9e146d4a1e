/*
 * Turns NV21 preview bytes into an ARGB bitmap by integer YUV-to-RGB arithmetic, then turns the
 * bitmap with a matrix when asked.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;

/**
 * Image helpers for preview frames.
 */
final class Utility {

    private Utility() {
    }

    /**
     * Decodes an NV21 frame (a full Y plane, then interleaved V and U for each 2 x 2 block, BT.601
     * video range) into an ARGB bitmap, turned by rotation degrees.
     */
    static Bitmap imageDataToBitmap( byte[] data, int width, int height, int format, int rotation ) {
        // Any other format is refused before any memory is allocated.
        if( format != ImageFormat.NV21 ) {
            throw new IllegalArgumentException( "unsupported image format " + format );
        }
        final int frameSize = width * height;
        final int[] argb = new int[frameSize];
        for( int j = 0; j < height; j++ ) {
            // Each chroma row serves two luma rows, so rows j and j+1 (for even j) read the same
            // width bytes after the Y plane; a 4 x 2 frame has 8 Y bytes, then two V,U pairs.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for( int i = 0; i < width; i++ ) {
                if( (i & 1) == 0 ) {
                    // Read on even columns and reused for the odd one, so each pair covers two
                    // horizontal pixels; V comes before U in NV21.
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                // Fixed point, 10 fraction bits: 1.164 (Y - 16), 1.596 V, 0.813 V, 0.391 U, 2.018 U.
                int y1192 = 1192 * Math.max( (0xff & data[j * width + i]) - 16, 0 );
                // Y below 16 is floored to 0; for Y 128 with u = v = 0, every channel is 1192 *
                // 112 = 133504, which becomes 130 after the shift by 10.
                int r = clamp( y1192 + 1634 * v );
                int g = clamp( y1192 - 833 * v - 400 * u );
                int b = clamp( y1192 + 2066 * u );
                // Each channel holds 8 integer bits above 10 fraction bits, so its byte sits at
                // bits 10 to 17; the shifts of 6, 2 and 10 move it to the red, green and blue
                // bytes.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap( argb, width, height, Bitmap.Config.ARGB_8888 );
        return rotation == 0 ? bitmap : Rotate( bitmap, rotation );
    }

    /**
     * 262143 is 2^18 - 1, the top of an 8-bit value with 10 fraction bits; without the clamp, an
     * overflowing sum would spill into the neighbouring channel's byte.
     */
    private static int clamp( int value ) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }

    /**
     * Returns a new bitmap turned clockwise by deg degrees.
     */
    static Bitmap Rotate( Bitmap bitmap, float deg ) {
        Matrix matrix = new Matrix();
        matrix.postRotate( deg );
        // Filtering is on; a 90-degree turn swaps width and height, as the 4 x 2 to 2 x 4 case in
        // ApiEventsTest shows.
        return Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
    }
}
