package com.dorreria.scans;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.colorchart.AppTestBase;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.colors.ColorsDetailsFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fakes a camera picture of one flat colour and runs a scan through FragmentScans. A listed colour
 * shows its match in a sheet whose row opens the colour's details; an unlisted one only shows a
 * toast.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestBase {

    /**
     * Kept so the test can reach the result sheet in this fragment's child manager.
     */
    private FragmentScans fragment;

    /** Points the camera at a picture filled with that colour, opens the scan screen and taps it. */
    private MainActivity scan(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // One file per colour, named by its hex value: 0xFFD32F2F gives target/scan-ffd32f2f.jpg.
        File file = new File("target/scan-" + Integer.toHexString(colour) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set before the screen is opened, so the path is already in place when the scan runs.
        System.setProperty("cameraview.picture", file.getAbsolutePath());
        fragment = FragmentScans.newInstance();
        MainActivity activity = open("bob", "2", "5550102", fragment);
        screen(activity, FragmentScans.class).findViewById(R.id.ll_layout).performClick();
        return activity;
    }

    @Test
    public void scanListsMatchingColourAndOpensItsDetails() throws Exception {
        MainActivity activity = scan(0xFFD32F2F);
        waitFor(() -> !fragment.getChildFragmentManager().getFragments().isEmpty());
        Fragment sheet = fragment.getChildFragmentManager().getFragments().get(0);
        RecyclerView rv = list(sheet.getView(), 1);
        assertEquals("Name : Signal Red", text(row(rv, 0), R.id.tv_name));

        row(rv, 0).performClick();
        View details = screen(activity, ColorsDetailsFragment.class);
        waitFor(() -> "Signal Red".equals(text(details, R.id.tv_name)));
    }

    @Test
    public void scanOfUnlistedColourToastsNoMatch() throws Exception {
        // Opaque grey, a colour the test expects to match no listed colour.
        scan(0xFF808080);
        waitFor(() -> "Scanned color not matching.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
