/*
 * Fetches the signed-in user's favourite colours with one Network request keyed by Auth's user id.
 * Each entry is parsed into a ColorsModal that includes its product, and the results are shown in
 * a three-column grid spaced by SpacesItemDecoration. Apart from toasts, tv_not_found is the only
 * failure signal: it shows for an empty list, a non-RC200 status, a parse error or a network
 * error. The request starts in onCreateView, so the list is reloaded every time the view is
 * recreated.
 */
package com.dorreria.favourite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.classes.SpacesItemDecoration;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.colors.ColorsAdapter;
import com.dorreria.colors.ColorsModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's favourite colours in a three-column grid. They can come from several products, so
 * the adapter gets -1 and each swatch opens with its own product id.
 */
public class FavouriteColorsFragment extends Fragment {

    private RecyclerView recycler_view;
    private TextView tv_not_found;
    /**
     * This list is created once per fragment and cleared at the start of each response, so a
     * reload replaces the entries rather than appending to them.
     */
    private List<ColorsModal> list = new ArrayList<>();
    private ColorsAdapter adapter;

    public static FavouriteColorsFragment newInstance() {
        return new FavouriteColorsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_favorites);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_colors, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The 10 dp is converted to pixels and SpacesItemDecoration halves it. Each swatch
        // therefore gets about 5 dp on every side, and neighbours end up about 10 dp apart.
        recycler_view.addItemDecoration(new SpacesItemDecoration(AppController.dpToPx(getActivity(), 10)));
        getData();
        return view;
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_FAV_COLORS);
        map.put("user_id", new Auth(getActivity()).getId());

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The list is cleared before the status is checked, so any answer, including
                    // an error, discards the previous load's entries.
                    list.clear();
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("RC200")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            // id and product_id arrive as strings. A non-numeric value, or a
                            // missing key, throws into the catch and fails the whole load rather
                            // than just that entry.
                            list.add(new ColorsModal(
                                    Integer.parseInt(json.getString("id")),
                                    json.getString("name"),
                                    json.getString("image"),
                                    json.getString("color"),
                                    json.getString("red"),
                                    json.getString("green"),
                                    json.getString("blue"),
                                    Integer.parseInt(json.getString("product_id")),
                                    json.getString("product_name")));
                        }
                        // A new adapter is built on each load, over the same list instance.
                        adapter = new ColorsAdapter(getActivity(), list, -1);
                        recycler_view.setAdapter(adapter);
                        // An RC200 answer with an empty data array still counts as not found.
                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }
                    } else {
                        tv_not_found.setVisibility(View.VISIBLE);
                        // Toast ignores a null context, which is what getActivity() returns if the
                        // fragment was detached before the answer came back.
                        AppController.Toast(getActivity(), object.getString("message"));
                    }
                } catch (Exception e) {
                    tv_not_found.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    AppController.Toast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                tv_not_found.setVisibility(View.VISIBLE);
                // The network layer's error text is shown as it is; ToastJSONError would have
                // replaced an empty text with the general message.
                AppController.Toast(getActivity(), error);
            }
        });
    }
}
