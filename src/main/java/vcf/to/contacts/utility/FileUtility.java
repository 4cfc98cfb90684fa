/*
 * Searches storage for files with a given extension and reports file sizes for display.
 * scanStorage gathers the root folders on the calling thread, then walks them depth-first in an
 * AsyncTask through the recursive findFiles. Back on the main thread, it replaces FileList's list
 * and hands the same list to the RecyclerView's adapter. getCachedFiles reads that shared list
 * back.
 */
package vcf.to.contacts.utility;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import vcf.to.contacts.adapter.FileListAdapter;
import vcf.to.contacts.cache.FileList;

/**
 * Finds files on the device's storage and describes them.
 */
public class FileUtility {

    /**
     * Walks primary external storage and every SD card root in the background for files ending in
     * "." + extension, in any case. The result goes into FileList and the list's adapter; the
     * no-media text shows exactly when nothing was found.
     */
    public static void scanStorage(final Activity activity, final RecyclerView rv, final ProgressBar loading,
                                   final TextView no_media, final String extension) {

        // Roots are gathered before the task starts. Primary storage comes first, so its files
        // precede those found on SD cards.
        final ArrayList<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        roots.addAll(SdCardUtility.getSdCardPaths(activity));

        new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected void onPreExecute() {
                loading.setVisibility(View.VISIBLE);
                no_media.setVisibility(View.GONE);
            }

            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                ArrayList<String> files = new ArrayList<>();
                // Both sides are lowercased with the same locale, so the extension "VCF" and a
                // file named "Card.Vcf" both end in ".vcf" and match.
                String suffix = "." + extension.toLowerCase(Locale.getDefault());
                for (String root : roots) {
                    findFiles(new File(root), suffix, files);
                }
                return files;
            }

            @Override
            protected void onPostExecute(ArrayList<String> files) {
                // The list object is replaced rather than refilled, so anyone holding the old list
                // keeps the old contents.
                FileList.instance().file_list = files;
                loading.setVisibility(View.GONE);
                no_media.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);

                // The RecyclerView must already have a FileListAdapter set on it; otherwise the
                // cast or the call on it fails.
                FileListAdapter adapter = (FileListAdapter) rv.getAdapter();
                adapter.setFiles(files);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private static void findFiles(File folder, String suffix, ArrayList<String> files) {
        // listFiles returns null for unreadable folders, and these are silently skipped.
        File[] entries = folder.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                findFiles(entry, suffix, files);
            } else if (entry.getName().toLowerCase(Locale.getDefault()).endsWith(suffix)) {
                files.add(entry.getAbsolutePath());
            }
        }
    }

    public static ArrayList<String> getCachedFiles(Context context) {
        return FileList.instance().file_list;
    }

    /**
     * The size as a person reads it: "512 B", "1.2 KB", "3.4 MB".
     */
    public static String getFileSize(String path) {
        // The size is divided by 1024 until it is below 1024 or reaches TB. For example, 1536
        // bytes gives "1.5 KB", 512 gives "512 B", and a missing file, which has length 0, gives
        // "0 B".
        double size = new File(path).length();
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size = size / 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) size + " " + units[unit];
        }
        return String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }
}
