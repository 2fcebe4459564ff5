// Stand-in for the CameraKit camera view library (com.wonderkiln.camerakit), which no registry serves: a plain
// replacement so the app's code runs. The callbacks a CameraView hands its events, errors and captures to.
package com.wonderkiln.camerakit;

public interface CameraKitEventListener {
    void onEvent(CameraKitEvent event);

    void onError(CameraKitError error);

    void onImage(CameraKitImage image);

    void onVideo(CameraKitVideo video);
}
