package com.welnelix.slideshowpevideo.photoslideshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zinn.photovideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import utils.StorageUtils;

/**
 * "My creation": lists the saved .mp4 videos, newest first, and opens a tapped one in
 * VideoItemPreviewActivity.
 */
public class ListVideosActivity extends BaseActivity {

    private final ArrayList<File> videos = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_videos);
        ListView listView = findViewById(R.id.listVideos);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListVideosActivity.this, VideoItemPreviewActivity.class);
                intent.putExtra("extra.video.entity", videos.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a video deleted in the preview is gone from the list.
        loadVideos();
    }

    private void loadVideos() {
        videos.clear();
        names.clear();
        File[] files = new File(StorageUtils.getOutputDir(this)).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int byTime = Long.compare(b.lastModified(), a.lastModified());
                    return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
                }
            });
            for (File file : files) {
                String name = file.getName();
                // Hidden files (work files such as ".mergefile.*") are not saved videos.
                if (file.isFile() && !name.startsWith(".")
                        && name.toLowerCase(Locale.ROOT).endsWith(".mp4")) {
                    videos.add(file);
                    names.add(name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
