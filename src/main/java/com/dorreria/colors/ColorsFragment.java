/*
 * Lists the colours of one product in a three-column grid above two expandable cards holding
 * application and cutting specs. newInstance stores the product id, name and description.
 * onCreateView shows the name and description, sets up the grid, requests the data and wires the
 * two card headers. getData parses the reply into the shared list, fills both spec texts from HTML
 * and attaches a new ColorsAdapter. It shows tv_not_found when the list is empty or the request
 * fails. Both header handlers read and write openSpecCard, so opening one card collapses the
 * other.
 */
package com.dorreria.colors;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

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

public class ColorsFragment extends Fragment {

    private ColorsAdapter adapter;
    private TextView tv_title, tv_short_desc, tv_not_found, txt_description_app_specs, txt_description_cut_specs;
    private Toolbar toolbar;
    /**
     * Filled by getData and handed to ColorsAdapter by reference, so the adapter shows whatever
     * this list holds.
     */
    private List<ColorsModal> list = new ArrayList<>();
    private RecyclerView recycler_view;
    private CardView card_view_app_specs, card_view_cut_specs;
    private ImageView img_plus_app_spc, img_plus_cut_spc;
    private View view_line_app_spc, view_line_cut_specs;
    /**
     * Which spec card is expanded: 0 none, 1 application specs, 2 cutting specs.
     */
    private int openSpecCard = 0;
    private RelativeLayout rl_app_spc, rl_cut_spc;

    /**
     * id is the product id; getData reads it back under the key "productId".
     */
    public static ColorsFragment newInstance(int id, String title, String short_desc) {
        Bundle b = new Bundle();
        b.putInt("productId", id);
        b.putString("name", title);
        b.putString("desc", short_desc);

        ColorsFragment fragment = new ColorsFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_vinyl_colors);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_colors, container, false);

        recycler_view = view.findViewById(R.id.recycler_view);
        tv_title = view.findViewById(R.id.tv_title);
        tv_short_desc = view.findViewById(R.id.tv_short_desc);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        card_view_app_specs = view.findViewById(R.id.card_view_app_specs);
        card_view_cut_specs = view.findViewById(R.id.card_view_cut_specs);
        img_plus_app_spc = view.findViewById(R.id.img_plus_app_spc);
        img_plus_cut_spc = view.findViewById(R.id.img_plus_cut_spc);
        view_line_app_spc = view.findViewById(R.id.view_line_app_spc);
        view_line_cut_specs = view.findViewById(R.id.view_line_cut_specs);
        txt_description_app_specs = view.findViewById(R.id.txt_description_app_specs);
        txt_description_cut_specs = view.findViewById(R.id.txt_description_cut_specs);
        rl_app_spc = view.findViewById(R.id.rl_app_spc);
        rl_cut_spc = view.findViewById(R.id.rl_cut_spc);

        tv_title.setText(getArguments().getString("name"));
        tv_short_desc.setText(getArguments().getString("desc"));

        // Three columns, spaced by 10 dp converted to pixels by AppController.dpToPx.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recycler_view.addItemDecoration(new SpacesItemDecoration(AppController.dpToPx(getActivity(), 10)));

        // Called after every view is found, since the callbacks write tv_not_found, the spec texts
        // and recycler_view.
        getData();


        rl_app_spc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // State 0: expand this card by setting its height to WRAP_CONTENT, turn its plus
                // icon to 270 degrees and hide its divider, moving to state 1.
                if (openSpecCard == 0) {
                    // toggle visibility

                    TransitionManager.beginDelayedTransition(card_view_app_specs,
                            new TransitionSet()
                                    .addTransition(new ChangeBounds()));

                    // beginDelayedTransition is called before the height change so ChangeBounds
                    // animates the new bounds on the next layout pass; changed the other way
                    // round, the card would jump without animating.
                    ViewGroup.LayoutParams mParam = card_view_app_specs.getLayoutParams();
                    mParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    card_view_app_specs.setLayoutParams(mParam);

                    img_plus_app_spc.setRotation(270);
                    view_line_app_spc.setVisibility(View.GONE);

                    openSpecCard = 1;
                } else if (openSpecCard == 1) {

                    // toggle visibility

                    TransitionManager.beginDelayedTransition(card_view_app_specs,
                            new TransitionSet()
                                    .addTransition(new ChangeBounds()));

                    // State 1: this card is open, so it shrinks back to a fixed 40 dp header
                    // height, its icon returns to 90 degrees and its divider shows again.
                    ViewGroup.LayoutParams mParam = card_view_app_specs.getLayoutParams();
                    mParam.height = AppController.dpToPx(getActivity(), 40);
                    card_view_app_specs.setLayoutParams(mParam);

                    img_plus_app_spc.setRotation(90);

                    view_line_app_spc.setVisibility(View.VISIBLE);

                    openSpecCard = 0;
                } else if (openSpecCard == 2) {

                    // previous View - Cut Specs

                    TransitionManager.beginDelayedTransition(card_view_cut_specs,
                            new TransitionSet()
                                    .addTransition(new ChangeBounds()));

                    // State 2: the cutting card is open, so it is collapsed to 40 dp first and
                    // then this card is expanded. Each card gets its own delayed transition so
                    // both height changes animate. The state ends at 1.
                    ViewGroup.LayoutParams mParam = card_view_cut_specs.getLayoutParams();
                    mParam.height = AppController.dpToPx(getActivity(), 40);
                    card_view_cut_specs.setLayoutParams(mParam);


                    // current View - App spec

                    TransitionManager.beginDelayedTransition(card_view_app_specs,
                            new TransitionSet()
                                    .addTransition(new ChangeBounds()));

                    ViewGroup.LayoutParams mParam1 = card_view_app_specs.getLayoutParams();
                    mParam1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    card_view_app_specs.setLayoutParams(mParam1);

                    img_plus_cut_spc.setRotation(90);
                    img_plus_app_spc.setRotation(270);

                    view_line_cut_specs.setVisibility(View.VISIBLE);
                    view_line_app_spc.setVisibility(View.GONE);

                    openSpecCard = 1;
                }


            }
        });

        // Mirrors the application-spec handler with the cards swapped. State 0 opens cutting specs
        // (to 2), state 2 closes it (to 0), and state 1 closes application specs before opening
        // cutting specs (to 2).
        rl_cut_spc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (openSpecCard == 0) {

                    // toggle visibility

                    TransitionManager.beginDelayedTransition(card_view_cut_specs,
                            new TransitionSet()
                                    .addTransition(new ChangeBounds()));

                    ViewGroup.LayoutParams mParam = card_view_cut_specs.getLayoutParams();
                    mParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    card_view_cut_specs.setLayoutParams(mParam);

                    img_plus_cut_spc.setRotation(270);
                    view_line_cut_specs.setVisibility(View.GONE);

                    openSpecCard = 2;
                } else if (openSpecCard == 2) {

                    // toggle visibility

                    TransitionManager.beginDelayedTransition(card_view_cut_specs,
                            new TransitionSet()
                                    .addTransition(new ChangeBounds()));

                    ViewGroup.LayoutParams mParam = card_view_cut_specs.getLayoutParams();
                    mParam.height = AppController.dpToPx(getActivity(), 40);
                    card_view_cut_specs.setLayoutParams(mParam);

                    img_plus_cut_spc.setRotation(90);

                    view_line_cut_specs.setVisibility(View.VISIBLE);

                    openSpecCard = 0;
                } else if (openSpecCard == 1) {

                    // previous View - App Specs

                    TransitionManager.beginDelayedTransition(card_view_app_specs,
                            new TransitionSet()
                                    .addTransition(new ChangeBounds()));

                    ViewGroup.LayoutParams mParam = card_view_app_specs.getLayoutParams();
                    mParam.height = AppController.dpToPx(getActivity(), 40);
                    card_view_app_specs.setLayoutParams(mParam);


                    // current View - Cut Specs

                    TransitionManager.beginDelayedTransition(card_view_cut_specs,
                            new TransitionSet()
                                    .addTransition(new ChangeBounds()));

                    ViewGroup.LayoutParams mParam1 = card_view_cut_specs.getLayoutParams();
                    mParam1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    card_view_cut_specs.setLayoutParams(mParam1);

                    img_plus_app_spc.setRotation(90);
                    img_plus_cut_spc.setRotation(270);

                    view_line_app_spc.setVisibility(View.VISIBLE);
                    view_line_cut_specs.setVisibility(View.GONE);

                    openSpecCard = 2;
                }

            }
        });

        return view;
    }

    private void getData() {

        // Defaults to 0 if the argument is missing. The same id is sent to the server and passed
        // to the adapter, so detail screens opened from here get this fixed product id, not -1.
        int productId = getArguments().getInt("productId", 0);

        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_PRODUCTS_COLORS);
        map.put("product_id", String.valueOf(productId));

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String Response) {

                try {
                    // Cleared first so a repeated call replaces the colours instead of appending
                    // to them.
                    list.clear();

                    JSONObject object = new JSONObject(Response);

                    if (object.getString("status").equals("RC200")) {


                        JSONObject jsonObject = object.getJSONObject("data");

                        // From HTML to android compatible HTML

                        txt_description_app_specs.setText(Html.fromHtml(jsonObject.getString("app_spc")));
                        // Html.fromHtml turns the server's HTML strings into styled text the
                        // TextViews can show.
                        txt_description_cut_specs.setText(Html.fromHtml(jsonObject.getString("cutting_spc")));


                        JSONArray jsonArray = jsonObject.getJSONArray("colors");

                        // Each array element becomes one ColorsModal. "id" arrives as a string and
                        // is parsed to int, so {"id":"12"} gives 12, while a non-numeric id throws
                        // and lands in the catch below.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            list.add(new ColorsModal(
                                    Integer.parseInt(jsonObject1.getString("id")),
                                    jsonObject1.getString("name"),
                                    jsonObject1.getString("image"),
                                    jsonObject1.getString("color"),
                                    jsonObject1.getString("red"),
                                    jsonObject1.getString("green"),
                                    jsonObject1.getString("blue")
                            ));

                        }

                        // A new adapter is built on each successful reply instead of updating the
                        // existing one.
                        adapter = new ColorsAdapter(getActivity(), list, productId);
                        recycler_view.setAdapter(adapter);

                        // An RC200 reply whose colours array is empty still shows the not-found
                        // text.
                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }
                    } else {
                        // Any status other than RC200 shows the not-found text and toasts the
                        // server message.
                        tv_not_found.setVisibility(View.VISIBLE);
                        AppController.Toast(getActivity(), object.getString("message"));
                    }

                } catch (Exception e) {
                    // Catches JSON parse errors, missing keys and bad ids. The toast shows the
                    // exception message.
                    tv_not_found.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    AppController.Toast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                tv_not_found.setVisibility(View.VISIBLE);
                AppController.Toast(getActivity(), msg);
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
