/*
 * Shows the .mp3 files found directly in the external storage Download folder, sorted and one
 * plain text row each.
 */
package com.renritor.freemusic.co;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the songs that PlayerStream saved as "<external storage>/Download/<title>.mp3".
 */
public class ListSaving extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_saving);

        ArrayList<String> songs = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory() + "/Download").listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty.
        if (files != null) {
            // File compares by path, so within one folder this puts the rows in file-name order.
            Arrays.sort(files);
            for (File file : files) {
                // Folders are skipped, and the suffix check is case-sensitive, so a name ending in
                // .MP3 is left out.
                if (file.isFile() && file.getName().endsWith(".mp3")) {
                    songs.add(file.getName());
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, songs));
    }
}
