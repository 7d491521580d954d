/*
 * Shows a live camera preview; when the layout area is tapped, it takes a picture, averages the
 * colour of a small square at its centre and sends the red, green and blue averages to the server
 * as a scan request. The camera is started in onResume, stopped in onPause and released in
 * onDestroy, so it runs only while the fragment is resumed and relies on onCreateView having set
 * cameraView first. A capture runs from the click through capturePicture, the CameraListener,
 * bitmap decoding and getData. Its callback swaps the progress bar back to the capture icon, then
 * opens ScanFragment with the matches or shows a toast.
 */
package com.dorreria.scans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.views.ScanFragment;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentScans extends Fragment {

    /**
     * Set in onCreateView; the lifecycle methods below use it without a null check, so they depend
     * on the view having been created first.
     */
    private CameraView cameraView;
    private ImageView img_capture;
    private ProgressBar progressbar;

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_scan);
        // Restarts the preview each time the fragment returns to the foreground, pairing with stop
        // in onPause.
        cameraView.start();
    }

    public static FragmentScans newInstance() {
        return new FragmentScans();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scans, container, false);
        cameraView = view.findViewById(R.id.camera);
        progressbar = view.findViewById(R.id.progressbar);
        img_capture = view.findViewById(R.id.img_capture);
        cameraView.setPlaySounds(false);

        // Runs once capturePicture finishes; the captured JPEG bytes arrive here and are decoded
        // asynchronously before any colour work starts.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
                // Swaps the capture icon for the progress bar while the scan is pending; both
                // onSuccess and onError in getData undo the swap.
                img_capture.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        long iR = 0, iG = 0, iB = 0, pixelCount=0;

                        // Integer division picks the centre pixel: for a 1080 x 1920 bitmap the
                        // centre is (540, 960), and the square spans x 515..565 and y 935..985.
                        int centerX = bitmap.getWidth()/2;
                        int centerY = bitmap.getHeight()/2;
                        // With radius 25 both loops run from centre-25 to centre+25 inclusive,
                        // covering 51 x 51 = 2601 pixels.
                        int radius = 25;
                        int xStart = centerX - radius;
                        int yStart = centerY - radius;

                        // Average the colour over a square around the image centre
                        for(int y = yStart; y <= (yStart + 2*radius); y++)
                        {
                            for(int x = xStart; x <= (xStart + 2*radius); x++)
                            {
                                int color = bitmap.getPixel(x, y);

                                final int redValue = Color.red(color);
                                final int blueValue = Color.blue(color);
                                final int greenValue = Color.green(color);

                                pixelCount +=1;
                                iR += redValue;
                                iB += blueValue;
                                iG += greenValue;

                            }
                        }

                        // Long division truncates each sum to a whole 0-255 average, so a red sum
                        // of 520201 over 2601 pixels gives 200. pixelCount is never zero because
                        // both loops always run 51 times.
                        iR /= pixelCount;
                        iB /= pixelCount;
                        iG /= pixelCount;

                        Log.d(Network.TAG, "RGB(" + iR + "," + iG + "," + iB + ")");

                        getData(iR, iG, iB);
                    }
                });
            }
        });

        View ll_layout = view.findViewById(R.id.ll_layout);
        ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findColors();
            }
        });

        return view;
    }

    /**
     * Public entry point for a scan; the picture is not returned here but arrives later in
     * onPictureTaken.
     */
    public void findColors() {
        cameraView.capturePicture();
    }

    /**
     * Builds the scan request from the three averages, sent as decimal strings, and shows the
     * matches the server returns.
     */
    private void getData(final long iR, final long iG, final long iB) {
        Map<String, String> data = new HashMap<>();
        data.put("action", Network.M_SCAN_COLORS);
        data.put("red", String.valueOf(iR));
        data.put("green", String.valueOf(iG));
        data.put("blue", String.valueOf(iB));

        Network network = new Network(getActivity());
        network.execute(data, new VResponse() {

            @Override
            public void onSuccess(String response) {
                // The UI is restored before parsing so that it also recovers when the JSON is
                // malformed and the catch below runs.
                img_capture.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status RC200 counts as success; any other status shows the server's
                    // message field. A missing key throws JSONException, which the catch turns
                    // into a toast.
                    if (jsonObject.getString("status").equals("RC200")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if(jsonArray.length() > 0)
                        {
                            // The matched colours are handed to ScanFragment still as JSON text;
                            // ScanFragment does the parsing.
                            String result = jsonArray.toString();
                            ScanFragment scanFragment = new ScanFragment(getActivity(), result);
                            scanFragment.show(getChildFragmentManager(), scanFragment.getTag());
                        }
                        else {
                            AppController.Toast(getActivity(), "Scanned color not matching.");
                        }

                    } else {
                        AppController.Toast(getActivity(), jsonObject.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.Toast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                img_capture.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                AppController.Toast(getActivity(), error);
            }
        }, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview whenever the fragment leaves the foreground; onResume starts it again.
        cameraView.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

}
