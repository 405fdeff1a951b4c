// A stand-in for Sceneform's ArSceneView (the ARCore camera feed with a 3D renderer), a device
// and a renderer that can't be had here. It downloads and renders nothing: it only shows the file
// name of the model placed last.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ArSceneView extends TextView {

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places the model at url in the scene, replacing the one placed before.
     */
    public void placeModel(String url) {
        setText(url.substring(url.lastIndexOf('/') + 1));
    }
}
