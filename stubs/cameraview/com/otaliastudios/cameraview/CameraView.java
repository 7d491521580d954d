// Stand-in for the camera device and the CameraView 1.x library (only 2.x is served). Its sensor is the
// JPEG file that the System property "cameraview.picture" names: capturePicture() hands those bytes to
// the listeners on the main thread.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private final List<CameraListener> listeners = new ArrayList<>();

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, unlike CameraView, where start() opens the camera and begins the preview; stop()
     * and destroy() likewise do nothing here.
     */
    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void setPlaySounds(boolean playSounds) {
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void capturePicture() {
        String path = System.getProperty("cameraview.picture");
        if (path == null) {
            return;
        }
        try {
            byte[] jpeg = Files.readAllBytes(Paths.get(path));
            new Handler(Looper.getMainLooper()).post(() -> {
                for (CameraListener listener : listeners) {
                    listener.onPictureTaken(jpeg);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
