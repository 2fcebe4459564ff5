// Stand-in for the CameraKit camera view library (com.wonderkiln.camerakit), which no registry serves: a plain
// replacement so the app's code runs. An event of a CameraView, named by its type.
package com.wonderkiln.camerakit;

public class CameraKitEvent {
    private final String type;

    CameraKitEvent(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CameraKitEvent{" + type + "}";
    }
}
