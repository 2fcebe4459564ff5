// Stand-in for the CameraKit camera view library (com.wonderkiln.camerakit), which no registry serves: a plain
// replacement so the app's code runs. A captured picture, holding its bitmap.
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

public class CameraKitImage extends CameraKitEvent {
    private final Bitmap bitmap;

    CameraKitImage(Bitmap bitmap) {
        super("ImageCaptured");
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
