// Stand-in for the CameraView 1.x library (only 2.x is served): the listener the app's scan screen extends.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}
