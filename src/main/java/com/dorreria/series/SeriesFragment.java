/*
 * Lists the product series of one collection. newInstance stores the collection id in the
 * arguments, onCreateView sets up the list and calls getData, and getData posts a request with
 * that id and fills the shared list from the server's data array. The same list object goes to a
 * new SeriesAdapter on every successful response. The not-found text is shown when the result is
 * empty, the status is not RC200, parsing fails or the request errors.
 */
package com.dorreria.series;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.classes.Network;
import com.dorreria.classes.SpacesItemDecoration;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesFragment extends Fragment {

    private TextView tv_not_found;
    private RecyclerView recycler_view;
    /**
     * Shared with SeriesAdapter by reference; it is cleared and refilled on each response before a
     * fresh adapter is attached.
     */
    private List<SeriesModal> list = new ArrayList<>();
    private SeriesAdapter adapter;

    /**
     * Arguments survive the fragment being re-created, unlike constructor parameters, which is why
     * the id travels in a Bundle.
     */
    public static SeriesFragment newInstance(int collectionId) {
        Bundle bundle = new Bundle();
        bundle.putInt("collectionId", collectionId);
        SeriesFragment frgm = new SeriesFragment();
        frgm.setArguments(bundle);
        return frgm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_series, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds 10 dp of spacing, converted to pixels for the current screen density, through the
        // item decoration.
        recycler_view.addItemDecoration(new SpacesItemDecoration(AppController.dpToPx(getActivity(), 10)));
        // Fetches on every view creation, so rebuilding the view reloads the series from the
        // server.
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_vinyl_colors);
    }

    private void getData() {
        Map<String, String> data = new HashMap<>();
        data.put("action", Network.M_GET_PRODUCTS_SERIES);
        // Falls back to 0 when no collectionId was stored; getArguments must not be null, which
        // newInstance ensures.
        data.put("collection_id", String.valueOf(getArguments().getInt("collectionId", 0)));

        Network network = new Network(getActivity());
        network.execute(data, new VResponse() {

            @Override
            public void onSuccess(String response) {
                try {
                    // Clearing first keeps a repeated response from appending duplicates to the
                    // earlier items.
                    list.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("RC200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // The id arrives as a string and is parsed. A non-numeric id or any
                            // missing key throws and jumps to the catch, which shows the not-found
                            // text and the exception message.
                            SeriesModal modal = new SeriesModal(
                                    Integer.parseInt(object.getString("id")),
                                    object.getString("name"),
                                    object.getString("small_desc"),
                                    object.getString("url"),
                                    object.getString("image"));
                            list.add(modal);
                        }
                        // The adapter is replaced rather than notified, so the recycler rebinds
                        // every row from the refilled list.
                        adapter = new SeriesAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);

                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }

                    } else {
                        // A non-RC200 status shows the not-found text along with the server's
                        // message field.
                        tv_not_found.setVisibility(View.VISIBLE);
                        AppController.Toast(getActivity(), jsonObject.getString("message"));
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
                AppController.Toast(getActivity(), error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
