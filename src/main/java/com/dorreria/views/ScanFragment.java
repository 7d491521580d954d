/*
 * Each onCreateView parses the JSON text into ColorsModal rows and hands them, with the
 * constructor's context, to ResultColorsAdapter in a LinearLayoutManager list. Each array element
 * must be an object. All its fields are read as strings, and id and product_id are parsed to int.
 * The same context serves the layout manager and the adapter.
 */
package com.dorreria.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.colorchart.R;
import com.dorreria.colors.ColorsModal;
import com.dorreria.scans.ResultColorsAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bottom sheet listing the colours a scan matched, given as the server's JSON array text. The
 * context opens the tapped colour's details, so it must be the MainActivity.
 */
public class ScanFragment extends BottomSheetDialogFragment {

    private Context context;
    private String json;

    public ScanFragment(Context context, String json) {
        this.context = context;
        this.json = json;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_scan_result, container, false);
        List<ColorsModal> list = new ArrayList<>();
        // Parsing stops at the first bad element. A missing key, a non-object element or a
        // non-numeric id throws, the trace is printed, and the list shows only the rows built
        // before it. Text that is not a JSON array gives an empty list.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // For example, an element with "id":"7" and "product_id":"3" gives the ints 7 and
                // 3. red, green and blue stay strings, exactly as the server sent them.
                list.add(new ColorsModal(
                        Integer.parseInt(obj.getString("id")),
                        obj.getString("name"),
                        obj.getString("image"),
                        obj.getString("color"),
                        obj.getString("red"),
                        obj.getString("green"),
                        obj.getString("blue"),
                        Integer.parseInt(obj.getString("product_id")),
                        obj.getString("product_name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView recycler_view = view.findViewById(R.id.recycler_view);
        // LinearLayoutManager is vertical by default, so the rows are listed top to bottom.
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.setAdapter(new ResultColorsAdapter(context, list));
        return view;
    }
}
