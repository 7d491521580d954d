/*
 * Shows one colour of one product. newInstance puts the colour and product ids in the arguments,
 * and onCreateView reads them and calls getData. The server reply fills the texts, the large
 * image, the buy link and the favourite flag. Taps on the favourite icon, the share icon and the
 * adjust_height view all go to onClick, which toggles the favourite on the server, builds a share
 * link or opens the shop screen. isFavourite and link change only in the network callbacks, so
 * before the first reply the shop button reports that no link is available.
 */
package com.dorreria.colors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.shop.ActivityShop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ColorsDetailsFragment extends Fragment implements View.OnClickListener {

    private TextView tv_name, tv_title, tv_color;
    private ImageView img_large, img_add_favorite;
    private boolean isFavourite = false;
    private String link = "";
    /**
     * Both start at -1 but are overwritten in onCreateView from the arguments; a missing key reads
     * as 0 there, not -1.
     */
    private int productId = -1, colorId = -1;
    private RelativeLayout rl_content;

    /**
     * The ids go in the argument bundle, which the system keeps when it re-creates the fragment.
     * onCreateView reads them back under the same keys.
     */
    public static ColorsDetailsFragment newInstance(int colorId, int productId) {
        Bundle b = new Bundle();
        b.putInt("colorId", colorId);
        b.putInt("productId", productId);

        ColorsDetailsFragment fragment = new ColorsDetailsFragment();
        fragment.setArguments(b);

        return fragment;
    }

    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.color_details);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_color_details, container, false);

        // Read before getData, which sends these values as request parameters.
        productId = getArguments().getInt("productId", 0);
        colorId = getArguments().getInt("colorId", 0);

        tv_title = view.findViewById(R.id.tv_title);
        tv_name = view.findViewById(R.id.tv_name);
        tv_color = view.findViewById(R.id.tv_color);
        img_large = view.findViewById(R.id.img_large);
        img_add_favorite = view.findViewById(R.id.img_add_favorite);
        rl_content = view.findViewById(R.id.rl_content);
        // Called after every view is found, because the success callback writes to them.
        getData();

        img_add_favorite.setOnClickListener(this);
        view.findViewById(R.id.img_share).setOnClickListener(this);
        view.findViewById(R.id.adjust_height).setOnClickListener(this);

        return view;
    }

    private void getData() {

        Auth auth = new Auth(getActivity());

        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_COLOR_DETAILS);
        map.put("user_id", auth.getId());
        map.put("product_id", String.valueOf(productId));
        map.put("color_id", String.valueOf(colorId));

        // The user id is sent along with the product and colour ids; the reply's has_favourite
        // field decides the initial icon.
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String Response) {

                try {
                    JSONObject object = new JSONObject(Response);

                    // Only status "RC200" counts as success; any other status toasts the server
                    // message and leaves rl_content as it was. A missing key or wrong type throws
                    // a JSONException, which is caught below and toasted.
                    if (object.getString("status").equals("RC200")) {

                        rl_content.setVisibility(View.VISIBLE);

                        JSONObject jsonObject = object.getJSONObject("data");

                        String tc_title = jsonObject.getString("product_name");
                        String tc_name = jsonObject.getString("name");
                        String tc_color = jsonObject.getString("color");

                        tv_title.setText(tc_title);
                        tv_name.setText(tc_name);
                        tv_color.setText(tc_color);


                        // Kept for the adjust_height click, which opens this link in the shop
                        // screen.
                        link = jsonObject.getString("buy_link");
                        isFavourite = jsonObject.getBoolean("has_favourite");

                        updateFavouriteUI();

                        // The same placeholder is shown while loading and when loading fails, so a
                        // bad image URL still leaves a picture in place.
                        Glide.with(getActivity()).load(jsonObject.getString("image")).
                                apply(
                                        new RequestOptions()
                                                .placeholder(R.drawable.ic_placeholder_gallary)
                                                .error(R.drawable.ic_placeholder_gallary)
                                ).into(img_large);
                    } else {

                        AppController.Toast(getActivity(), object.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.Toast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                AppController.Toast(getActivity(), msg);
            }

        });

    }

    /**
     * Shows the action a tap would perform next: remove when already a favourite, add otherwise.
     */
    private void updateFavouriteUI() {
        if (isFavourite) {
            img_add_favorite.setImageResource(R.drawable.ic_remove_favourite);
        } else {
            img_add_favorite.setImageResource(R.drawable.ic_add_favourite);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_add_favorite:
                addRemoveFavorite();
                break;
            case R.id.img_share:
                // Sharing hands the colour and product ids to AppController to build a dynamic
                // link.
                AppController.createDynamicLink(getActivity(), colorId, productId);
                break;
            case R.id.adjust_height:

                // link stays "" until a successful getData stores buy_link.
                if (link.isEmpty()) {
                    AppController.Toast(getActivity(), "Link not available");
                } else {
                    ActivityShop.start(getActivity(), link);
                }

                break;
        }
    }

    /**
     * Asks the server to toggle the favourite; the request carries no desired state, so the local
     * flag is flipped only on an RC200 reply. Example: isFavourite false and an RC200 reply make
     * it true, and the icon switches to remove.
     */
    private void addRemoveFavorite() {

        Auth auth = new Auth(getActivity());

        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_ADD_REMOVE_FAVORITE);
        map.put("user_id", auth.getId());
        map.put("product_id", String.valueOf(productId));
        map.put("color_id", String.valueOf(colorId));

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String Response) {

                try {
                    JSONObject object = new JSONObject(Response);

                    // The server message is toasted whether or not the status is a success.
                    AppController.Toast(getActivity(), object.getString("message"));

                    if (object.getString("status").equals("RC200")) {

                        isFavourite = !isFavourite;

                    }

                    // Runs on every parsed reply, so on a failed status the icon is redrawn
                    // unchanged.
                    updateFavouriteUI();

                } catch (Exception e) {
                    e.printStackTrace();

                    AppController.Toast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                AppController.Toast(getActivity(), msg);
            }

        });

    }


}
