// Stand-in for the CameraKit camera view library (com.wonderkiln.camerakit), which no registry serves: a plain
// replacement so the app's code runs. A recorded video; this stand-in records none.
package com.wonderkiln.camerakit;

public class CameraKitVideo extends CameraKitEvent {
    CameraKitVideo() {
        super("VideoCaptured");
    }
}
