// Stand-in for the CameraView 1.x library (only 2.x is served): decodes a picture and answers on the main thread.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public static void decodeBitmap(byte[] source, BitmapCallback callback) {
        // Decodes at once on the calling thread and applies no EXIF rotation, unlike CameraView,
        // which decodes on a worker thread and rotates by the EXIF orientation; only the callback
        // goes through the main looper.
        Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
        new Handler(Looper.getMainLooper()).post(() -> callback.onBitmapReady(bitmap));
    }
}
