/*
 * Loads the collections list from the server each time the view is created and shows it in a
 * vertical RecyclerView with dividers. onCreateView binds the views and then calls getData. The
 * response callback rebuilds the shared list field, attaches a new CollectionsAdapter and shows or
 * hides the not-found label. That label appears for an empty result, a non-RC200 status, a parse
 * failure or a network error.
 */
package com.dorreria.collections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCollections extends Fragment {

    private RecyclerView recycler_view;
    /**
     * Reused across loads; the success callback clears it before refilling, so a second load does
     * not append duplicate rows.
     */
    private List<CollectionsModal> list = new ArrayList<>();
    private CollectionsAdapter adapter;
    private TextView tv_not_found;

    public static FragmentCollections newInstance() {
        return new FragmentCollections();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collections, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        //add ItemDecoration
        recycler_view.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getActivity()), DividerItemDecoration.VERTICAL));
        // Runs only after recycler_view and tv_not_found are assigned, because both callbacks
        // write to them.
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_vinyl_colors);
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_COLLECTIONS);
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Cleared before the status check, so a non-RC200 response also leaves the
                    // list empty.
                    list.clear();
                    JSONObject obj = new JSONObject(response);
                    // The status is compared case-sensitively here, so only the exact string RC200
                    // takes the success branch.
                    if (obj.getString("status").equals("RC200")) {
                        JSONArray array = obj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            // id and total arrive as strings and go through Integer.parseInt; a
                            // non-numeric value or a missing key throws and ends in the catch
                            // below.
                            list.add(new CollectionsModal(
                                    Integer.parseInt(json.getString("id")),
                                    json.getString("name"),
                                    Integer.parseInt(json.getString("total"))));
                        }
                        // A new adapter is built on every successful load rather than notifying an
                        // existing one.
                        adapter = new CollectionsAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);
                        // An RC200 response whose data array is empty still shows the not-found
                        // label.
                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }
                    } else {
                        tv_not_found.setVisibility(View.VISIBLE);
                        AppController.Toast(getActivity(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    // Malformed JSON, missing keys and number parsing errors all end here: the
                    // label is shown and the exception message is toasted.
                    tv_not_found.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    AppController.Toast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                tv_not_found.setVisibility(View.VISIBLE);
                AppController.Toast(getActivity(), error);
            }
        });
    }

}
