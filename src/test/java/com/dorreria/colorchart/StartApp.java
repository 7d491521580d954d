/*
 * Launches the splash screen and opens the first activity it starts. It then waits two seconds of
 * wall time, prints the visible texts by walking the view tree, and draws the window into a PNG.
 */
package com.dorreria.colorchart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would (README: the start command): ActivitySplash, then the screen
 * it opens. Prints the texts on that screen and saves a picture of it as target/screen.png. Not
 * part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the intent, since a local that a lambda
        // captures must be effectively final.
        waitFor(() -> (next[0] = LaunchLoginTest.nextStarted()) != null);
        // The class is loaded by name from the intent's component, so whichever screen the splash
        // chose is the one opened.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        long settle = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settle);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName());
        printTexts(root);
        // The qualifiers give 360 by 640 dp at xhdpi, which is 2 pixels per dp, so the screen is
        // 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint. A missing hint becomes the string null through
            // concatenation, and the next check drops it.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "" + text.getHint();
            if (!shown.isEmpty() && !shown.equals("null")) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
