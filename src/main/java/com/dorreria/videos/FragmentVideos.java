/*
 * Loads the video list with one Network request started in onCreateView and shows it in a vertical
 * RecyclerView. The inner VideosAdapter reads the response's JSONArray directly instead of copying
 * it into model objects. It binds each entry's title and thumbnail and opens the entry's link on
 * tap.
 */
package com.dorreria.videos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the videos from GET-VIDEOS. A tap opens the video's link; tv_not_found shows when the
 * list is empty or the request fails.
 */
public class FragmentVideos extends Fragment {

    private RecyclerView recycler_view;
    private TextView tv_not_found;

    public static FragmentVideos newInstance() {
        return new FragmentVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitleString(R.string.nav_videos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        getData();
        return view;
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_VIDEOS);
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("RC200")) {
                        JSONArray array = obj.getJSONArray("data");
                        // A fresh adapter is set for every successful answer, wrapping the data
                        // array as it is.
                        recycler_view.setAdapter(new VideosAdapter(array));
                        // An RC200 answer with an empty array still installs the empty adapter and
                        // shows tv_not_found.
                        tv_not_found.setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        tv_not_found.setVisibility(View.VISIBLE);
                        AppController.Toast(getActivity(), obj.getString("message"));
                    }
                } catch (Exception e) {
                    tv_not_found.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                    AppController.Toast(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                // Unlike a non-RC200 answer or a parse error, a network error shows no toast.
                tv_not_found.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The class is non-static so it can call the fragment's getActivity and startActivity.
     */
    class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.Holder> {

        private JSONArray list;

        VideosAdapter(JSONArray list) {
            this.list = list;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The opt accessors keep binding from throwing on a missing key: an absent title or
            // thumbnail becomes an empty string.
            JSONObject video = list.optJSONObject(position);
            holder.tv_title.setText(video.optString("title"));
            AppController.loadImage(getActivity(), video.optString("thumbnail"), R.drawable.ic_placeholder_gallary, holder.img);
        }

        @Override
        public int getItemCount() {
            return list.length();
        }

        class Holder extends RecyclerView.ViewHolder {
            /**
             * Field initialisers run after super(itemView) returns, so itemView is already set
             * when these lookups happen.
             */
            private ImageView img = itemView.findViewById(R.id.img);
            private TextView tv_title = itemView.findViewById(R.id.tv_title);

            Holder(@NonNull View itemView) {
                super(itemView);
                // The link is looked up at tap time from the current adapter position rather than
                // cached at bind, so it always matches the entry the row now shows.
                itemView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(list.optJSONObject(getAdapterPosition()).optString("link")))));
            }
        }
    }
}
