// Stand-in for the file chooser library, which no registry here serves: a plain dialog that lists a
// folder's entries, enters a tapped folder (".." goes up again) and hands a tapped file to the
// chosen listener. With the directory-only filter, the okay button chooses the folder shown.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private static final String UP = "..";

    private final Context context;
    private boolean dir_only = false;
    private boolean allow_hidden = false;
    private String title = null;
    private String ok = null;
    private String cancel = null;
    private File folder = null;
    private Result result = null;
    private DialogInterface.OnCancelListener on_cancel = null;
    private AlertDialog dialog = null;
    private ArrayAdapter<String> entries = null;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        dir_only = dirOnly;
        allow_hidden = allowHidden;
        return this;
    }

    public ChooserDialog withStringResources(String title, String ok, String cancel) {
        this.title = title;
        this.ok = ok;
        this.cancel = cancel;
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        folder = new File(path);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        on_cancel = listener;
        return this;
    }

    public ChooserDialog build() {
        entries = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(context);
        list.setAdapter(entries);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = entries.getItem(position);
                File file = UP.equals(name) ? folder.getParentFile() : new File(folder, name);
                if (file.isDirectory()) {
                    folder = file;
                    list();
                } else {
                    dialog.dismiss();
                    result.onChoosePath(file.getAbsolutePath(), file);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(list)
                .setOnCancelListener(on_cancel)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        if (dir_only) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.onChoosePath(folder.getAbsolutePath(), folder);
                }
            });
        }
        dialog = builder.create();
        list();
        return this;
    }

    public AlertDialog show() {
        dialog.show();
        return dialog;
    }

    /**
     * Fills the list with the folder's entries, sorted by name, after ".." when there is a parent.
     */
    private void list() {
        entries.clear();
        if (folder.getParentFile() != null) {
            entries.add(UP);
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if ((allow_hidden || !file.isHidden()) && (!dir_only || file.isDirectory())) {
                    entries.add(file.getName());
                }
            }
        }
        dialog.setTitle(title == null ? folder.getAbsolutePath() : title + "\n" + folder.getAbsolutePath());
    }
}
