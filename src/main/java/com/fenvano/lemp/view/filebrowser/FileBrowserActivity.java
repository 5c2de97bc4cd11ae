package com.fenvano.lemp.view.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 파일 선택 화면 of FileBrowserPlugin (request 8211): lists a folder of the external storage
 * (folders first, then files, by name). Tapping a folder opens it, ".." goes up, tapping a file
 * returns its absolute path in the "filePath" extra. The back key returns nothing.
 */
public class FileBrowserActivity extends Activity {
    private final List<File> entries = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private File root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("filePath", file.getAbsolutePath()));
                    finish();
                }
            }
        });
        setContentView(list);

        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    private void show(File dir) {
        setTitle(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        if (!dir.equals(root) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                entries.add(f);
                adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
    }
}
