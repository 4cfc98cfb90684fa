/*
 * Starts the real list screen once under Robolectric against a folder on the host, grants every
 * permission it asks for, and drains the main looper until the loading view hides. It then prints
 * one line per visible row and the empty-list message if it shows. The order is fixed: storage
 * must be set before the screen is built, and rows are read only after loading ends.
 */
package vcf.to.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The app's start on the host (Robolectric), not a test: starts VcfListActivity with the device's
 * external storage at the folder given as -Dstorage, taps Allow on the permission request, and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The storage property must be given, since a null path makes the File constructor throw a
        // NullPointerException before anything starts.
        ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("storage")).getAbsoluteFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        VcfListActivity activity = Robolectric.buildActivity(VcfListActivity.class).setup().get();

        // The request is the one made while setup() ran; if the screen asked for nothing, request
        // is null and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Unlike the tests, which hard-code three results, the array is sized to however many
        // permissions were asked, each marked granted.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        View loading = activity.findViewById(R.id.loading);
        // A do-while, so the looper is drained at least once; if the loading view never leaves
        // VISIBLE, this loop never ends.
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (loading.getVisibility() == View.VISIBLE);

        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // getChildCount counts only the rows the RecyclerView has laid out, not every adapter
        // item, so a long list prints just those.
        for (int index = 0; index < rv.getChildCount(); index++) {
            View row = rv.getChildAt(index);
            if (row.getVisibility() == View.VISIBLE) {
                System.out.println(text(row, R.id.file_name) + " | " + text(row, R.id.file_path) + " | " + text(row, R.id.file_size));
            }
        }
        TextView no_media = (TextView) activity.findViewById(R.id.no_media);
        if (no_media.getVisibility() == View.VISIBLE) {
            System.out.println(no_media.getText());
        }
    }

    /**
     * Assumes the id names a TextView inside the row; any other view type throws
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
