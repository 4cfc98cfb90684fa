/*
 * Drives the file list screen under Robolectric with a fresh temporary folder as external storage.
 * Background scans are held in a paused executor and only finish when finishScan runs them and
 * drains the main looper, so each test controls exactly when results appear. Helpers build files,
 * start the screen with all permissions granted, read the visible rows, and step through the file
 * chooser dialog. The tests cover listing, empty storage, denial, search, refresh, row taps, the
 * chooser, and the menu intents.
 */
package vcf.to.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VcfListActivityTest {

    /**
     * The order matters: the denial test marks the second entry denied, and start() answers with
     * exactly three results.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Holds every AsyncTask background job until runAll is called, so a scan started by the screen
     * stays pending until the test runs it.
     */
    PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Must run before the screen is built, or the first scan would go to the default executor
        // and escape the test's control.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    static File write(File folder, String path, String text) throws IOException {
        File file = new File(folder, path);
        // Creates nested folders such as a/b for paths with subfolders; the boolean result is not
        // checked.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /**
     * Starts the screen and taps Allow on its permission request.
     */
    VcfListActivity start() {
        VcfListActivity activity = Robolectric.buildActivity(VcfListActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The three-element array assumes the screen asks for exactly the three permissions listed
        // in PERMISSIONS.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Drops any intents started during startup, so a later getNextStartedActivity returns only
        // the one the test caused.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        finishScan();
        return activity;
    }

    void finishScan() {
        // Background work runs first so its results are posted; idling the main looper afterwards
        // delivers them to the screen.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each entry is "name size" taken from a visible row; rows the RecyclerView has not laid out
     * are not seen.
     */
    static List<String> rows(VcfListActivity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        List<String> rows = new ArrayList<>();
        for (int index = 0; index < rv.getChildCount(); index++) {
            View row = rv.getChildAt(index);
            if (row.getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.file_name)).getText() + " " + ((TextView) row.findViewById(R.id.file_size)).getText());
            }
        }
        return rows;
    }

    static boolean noMediaShown(VcfListActivity activity) {
        return activity.findViewById(R.id.no_media).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startListsEveryVcfFileInStorage() throws IOException {
        // The text is 11 + 1 + 9 + 1 = 22 characters, hence "22 B" below.
        write(storage.getRoot(), "a/b/friends.vcf", "BEGIN:VCARD\nEND:VCARD\n");
        // The upper-case extension is still listed, while notes.txt in the same folder is not; one
        // character gives "1 B".
        write(storage.getRoot(), "c/WORK.VCF", "x");
        write(storage.getRoot(), "c/notes.txt", "x");

        VcfListActivity activity = start();

        List<String> rows = rows(activity);
        assertEquals(2, rows.size());
        assertTrue(rows.contains("friends.vcf 22 B"));
        assertTrue(rows.contains("WORK.VCF 1 B"));
        assertEquals(false, noMediaShown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void emptyStorageShowsNoMedia() {
        VcfListActivity activity = start();

        assertEquals(0, rows(activity).size());
        assertTrue(noMediaShown(activity));
    }

    @Test
    public void denialClosesTheScreen() {
        // Built without granting anything; the request code comes from the screen, so it matches
        // what the screen checks.
        VcfListActivity activity = Robolectric.buildActivity(VcfListActivity.class).setup().get();
        activity.onRequestPermissionsResult(VcfListActivity.PERMISSIONS_REQUEST_ALL_PERMISSIONS, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchNarrowsTheListAndClosingBringsAllBack() throws IOException {
        write(storage.getRoot(), "friends.vcf", "x");
        write(storage.getRoot(), "family.vcf", "x");
        VcfListActivity activity = start();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // "FRI" keeps friends.vcf but not family.vcf, so letter case is ignored in the match.
        search.setQuery("FRI", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(activity).size());

        search.setQuery("zzz", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noMediaShown(activity));

        // With text present, the first call clears the query and the second collapses the view;
        // both are needed to restore all rows.
        search.setIconified(true);
        search.setIconified(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(activity).size());
        assertEquals(false, noMediaShown(activity));
    }

    @Test
    public void refreshFindsAFileAddedAfterStart() throws IOException {
        VcfListActivity activity = start();
        write(storage.getRoot(), "new.vcf", "x");

        // The refresh starts a new scan that stays queued in the paused executor until finishScan
        // runs it.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        finishScan();

        assertEquals(1, rows(activity).size());
    }

    @Test
    public void tappingARowOpensItsContacts() throws IOException {
        File file = write(storage.getRoot(), "friends.vcf", "x");
        VcfListActivity activity = start();

        ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(0).performClick();
        // Moves the paused main looper clock 60 ms ahead, so work the click posts with a short
        // delay runs before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConvertedVcfActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getPath(), intent.getStringExtra(ConvertedVcfActivity.VCF_FILE));
    }

    /**
     * Taps the FAB and walks the chooser into folder "a", then taps the given file.
     */
    void pickFromChooser(VcfListActivity activity, String name) {
        // As with row taps, the FAB's effect is given 60 ms of looper time before the chooser is
        // read.
        activity.findViewById(R.id.file_picker).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = findList(chooser);
        // This only works if the chooser opens in the storage root, where folder a was written.
        click(list, "a");
        click(list, name);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView findList(Dialog dialog) {
        // The dialog places its setView content inside android.R.id.custom; the ListView is taken
        // as its first child.
        return (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    static void click(ListView list, String name) {
        // Forces the adapter's items into the list, so performItemClick has a view at that index.
        shadowOf(list).populateItems();
        for (int index = 0; index < list.getAdapter().getCount(); index++) {
            if (name.equals(list.getAdapter().getItem(index))) {
                shadowOf(list).performItemClick(index);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void pickerOpensAVcfAndRefusesAnotherFile() throws IOException {
        File vcf = write(storage.getRoot(), "a/picked.vcf", "x");
        write(storage.getRoot(), "a/other.txt", "x");
        VcfListActivity activity = start();

        pickFromChooser(activity, "picked.vcf");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConvertedVcfActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(vcf.getPath(), intent.getStringExtra(ConvertedVcfActivity.VCF_FILE));

        pickFromChooser(activity, "other.txt");
        // A file that is not a VCF starts nothing and instead shows a dialog whose message is the
        // wrong-file prompt.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.prompt_wrong_file), message.getText().toString());
    }

    @Test
    public void menuItemsStartTheirIntentsAndExitCloses() {
        VcfListActivity activity = start();
        int[] items = {R.id.action_share, R.id.action_rate_us, R.id.action_more_apps, R.id.action_privacy_policy};
        // Share and rate use the app's store page; more-apps and privacy are checked only by
        // prefix.
        String[] expected = {"https://play.google.com/store/apps/details?id=vcf.to.contacts",
                "https://play.google.com/store/apps/details?id=vcf.to.contacts",
                "https://play.google.com/store/apps/developer?id=", "https://example.com/privacy-policy"};

        for (int index = 0; index < items.length; index++) {
            // Each getNextStartedActivity takes that intent off the queue, so every loop pass sees
            // only its own item's intent.
            shadowOf(activity).clickMenuItem(items[index]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (index == 0) {
                // The share item starts a chooser, and the SEND intent it wraps sits in
                // EXTRA_INTENT.
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, intent.getAction());
                assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(expected[index]));
            } else {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertTrue(intent.getDataString().startsWith(expected[index]));
            }
        }

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }
}
