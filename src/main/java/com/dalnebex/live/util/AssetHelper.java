package com.dalnebex.live.util;

/**
 * Paths of files shipped under assets, relative to the assets root. Callers that load them as
 * URLs prefix "file:///android_asset/".
 */
public class AssetHelper {

    /**
     * Thumbnail of the AR item at position, e.g. "ar/thumbs/item3.png" for position 3.
     */
    public static String getThumbAR(int position) {
        return "ar/thumbs/item" + position + ".png";
    }
}
