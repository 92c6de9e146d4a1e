/*
 * Stand-in for the SDK's engines module (com.cyvaren.kmc.ken), which can't be had here: a captured
 * image with its id and the location that friend packages stamp on it.
 */
package com.cyvaren.kmc.ken.engines.data;

import android.graphics.Bitmap;

import com.cyvaren.kmc.kut.utilities.error.KmcException;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Image {

    private static final List<String> FRIEND_PACKAGES = Arrays.asList("com.cyvaren.kmc.kui.uicontrols");

    private final Bitmap _bitmap;
    private final String _imageId = UUID.randomUUID().toString();
    private float _latitude = Float.NaN;
    private float _longitude = Float.NaN;

    public Image(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    public String getImageID() {
        return _imageId;
    }

    /** NaN until a friend package stamps the location. */
    public float getImageLatitude() {
        return _latitude;
    }

    public float getImageLongitude() {
        return _longitude;
    }

    /**
     * Writes the image's hidden properties; only a friend package may build one.
     */
    public class FriendI {

        public FriendI(String packageName) throws KmcException {
            if (!FRIEND_PACKAGES.contains(packageName)) {
                throw new KmcException("package is not a friend of Image: " + packageName);
            }
        }

        public void setImageLatitude(float latitude) {
            _latitude = latitude;
        }

        public void setImageLongitude(float longitude) {
            _longitude = longitude;
        }
    }
}
