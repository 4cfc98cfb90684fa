/*
 * Robolectric tests that drive ConvertedVcfActivity from a vCard file written to a temporary
 * folder, or from a file or content Uri. They read back what its RecyclerView rows, select-all
 * label, search box and detail screen show, and they also cover the CSV-to-contact path. AsyncTask
 * work goes to a paused executor, so background steps run only when a test calls
 * executor.runAll(), and their results reach the views only after the main looper is idled. The
 * static helpers open, show, rows and details are shared with SaveContactsTest and RevenueTest.
 */
package vcf.to.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vcf.to.contacts.adapter.ContactsAdapter;
import vcf.to.contacts.model.VcfMap;
import vcf.to.contacts.utility.VcfUtility;

@RunWith(RobolectricTestRunner.class)
public class ConvertedVcfActivityTest {

    /**
     * Base64 payload placed in the third card's PHOTO property with b encoding and PNG type; the
     * first test waits for it to reach that row's image view.
     */
    static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * Three cards: a named one with a cell number, a number-only one, and one with a prefix, an
     * email and a photo but no phone. Their shown names sort, ignoring case, as "+44 20 0000",
     * "anna Zeta", "Dr Bob Brown", because '+' comes before any letter and 'a' comes before 'd'.
     */
    static final String THREE_CONTACTS = "BEGIN:VCARD\nVERSION:3.0\nN:Zeta;anna;;;\nTEL;TYPE=CELL:555 0100\nEND:VCARD\n"
            + "BEGIN:VCARD\nVERSION:3.0\nTEL:+44 20 0000\nEND:VCARD\n"
            + "BEGIN:VCARD\nVERSION:3.0\nN:Brown;Bob;;Dr;\nEMAIL:bob@example.com\nPHOTO;ENCODING=b;TYPE=PNG:" + PHOTO + "\nEND:VCARD\n";

    /**
     * Gives each test a fresh directory for the written .vcf files and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() {
        // Runs before any activity starts, so every AsyncTask the activity launches waits in this
        // executor until a test calls runAll().
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    ConvertedVcfActivity open(String text) throws IOException {
        return open(folder.getRoot(), text);
    }

    /**
     * Static so other test classes can pass their own folder. It writes the text as contacts.vcf
     * and opens the activity with the file's plain path in the VCF_FILE extra.
     */
    static ConvertedVcfActivity open(File folder, String text) throws IOException {
        File file = VcfListActivityTest.write(folder, "contacts.vcf", text);
        return show(new Intent().putExtra(ConvertedVcfActivity.VCF_FILE, file.getPath()));
    }

    static ConvertedVcfActivity show(Intent intent) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs whatever it posted to the main thread before the caller looks at the views.
        ConvertedVcfActivity activity = Robolectric.buildActivity(ConvertedVcfActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<View> rows(ConvertedVcfActivity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        List<View> rows = new ArrayList<>();
        // Only children the RecyclerView has laid out are seen, and any that are not VISIBLE are
        // skipped, so the result is the rows a user could see, in screen order.
        for (int index = 0; index < rv.getChildCount(); index++) {
            if (rv.getChildAt(index).getVisibility() == View.VISIBLE) {
                rows.add(rv.getChildAt(index));
            }
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String names(ConvertedVcfActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(text(row, R.id.contact_name));
        }
        // Joined by List.toString, e.g. "[a, b]", so a whole list can be checked against one
        // string.
        return names.toString();
    }

    static String selected(ConvertedVcfActivity activity) {
        return ((TextView) activity.findViewById(R.id.select_all)).getText().toString();
    }

    @Test
    public void showsTheFileContactsSortedAndSelected() throws Exception {
        ConvertedVcfActivity activity = open(THREE_CONTACTS);

        assertEquals("[+44 20 0000, anna Zeta, Dr Bob Brown]", names(activity));
        List<View> rows = rows(activity);
        // A nameless contact's badge shows the first character of its number; a named one shows
        // the upper-cased first letter of its shown name, so "anna" gives "A".
        assertEquals("+", text(rows.get(0), R.id.extension));
        assertEquals("A", text(rows.get(1), R.id.extension));
        assertEquals("555 0100", text(rows.get(1), R.id.contact_number));
        // Bob has no phone, so his second line falls back to his email.
        assertEquals("bob@example.com", text(rows.get(2), R.id.contact_number));
        // The row whose card has a photo hides the letter badge.
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.extension).getVisibility());
        ImageView photo = (ImageView) rows.get(2).findViewById(R.id.contact_image);
        // The photo arrives asynchronously and not through the paused executor, so real time must
        // pass. This polls up to 40 rounds of 50 ms, about two seconds, idling the looper each
        // time so the image can be posted to the view.
        for (int round = 0; round < 40 && photo.getDrawable() == null; round++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(photo.getDrawable());
        // Every contact starts selected, so the label counts all three and the select-all box is
        // ticked.
        assertEquals("3 selected", selected(activity));
        assertTrue(((CheckBox) activity.findViewById(R.id.is_checked)).isChecked());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnContact() throws IOException {
        ConvertedVcfActivity activity = open("BEGIN:VCARD\nVERSION:3.0\nN:Able;Ann;;;\nTEL:111\nEND:VCARD\n"
                + "BEGIN:VCARD\nVERSION:3.0\nN:Best;Bo;;;\nEND:VCARD\nBEGIN:VCARD\nVERSION:3.0\nEND:VCARD\n");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        ContactsAdapter adapter = (ContactsAdapter) rv.getAdapter();
        // A holder made by hand and bound to several positions in turn acts like a recycled row.
        // After sorting, position 0 is the empty card, 1 is "Ann Able" with number 111, and 2 is
        // "Bo Best" with no number.
        ContactsAdapter.ViewHolder holder = adapter.onCreateViewHolder(rv, 0);

        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        // Bo Best has no number, so the 111 left by the earlier bind must be cleared to empty.
        assertEquals("Bo Best", text(holder.itemView, R.id.contact_name));
        assertEquals("", text(holder.itemView, R.id.contact_number));
        adapter.onBindViewHolder(holder, 0);
        // The empty card has no name, number or email, so the name and the badge must both come
        // out empty rather than keep "Bo Best" and its letter.
        assertEquals("", text(holder.itemView, R.id.contact_name) + text(holder.itemView, R.id.extension));
    }

    /**
     * Answers a content Uri's _data column with the path it was given.
     */
    public static class PathProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. Tests set it before the activity
         * queries, and null makes the single row hold a null path.
         */
        static String path = null;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One value per row matches the single _data column that PathsUtility.getPath asks
            // for. The Uri and its id are ignored, so every content Uri on this authority gives
            // the same path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void opensAVcfSentByAnotherApp() throws IOException {
        // The same file is opened twice: first as a file Uri, whose own path is used, then as a
        // content Uri resolved through PathProvider.
        File file = VcfListActivityTest.write(folder.getRoot(), "shared.vcf", THREE_CONTACTS);

        ConvertedVcfActivity activity = show(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals(3, rows(activity).size());

        Robolectric.setupContentProvider(PathProvider.class, "files");
        PathProvider.path = file.getPath();
        activity = show(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/1")));
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void selectionFollowsTheBoxes() throws IOException {
        ConvertedVcfActivity activity = open(THREE_CONTACTS);
        CheckBox all = (CheckBox) activity.findViewById(R.id.is_checked);

        // Unticking the second row drops the count to two and clears the select-all box.
        rows(activity).get(1).findViewById(R.id.is_checked).performClick();
        assertEquals("2 selected", selected(activity));
        assertFalse(all.isChecked());

        // The box is put in the pressed state a real touch would give before it is clicked.
        all.setPressed(true);
        all.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ticking select-all selects every contact again, including the one unticked above.
        assertEquals("3 selected", selected(activity));
        for (View row : rows(activity)) {
            assertTrue(((CheckBox) row.findViewById(R.id.is_checked)).isChecked());
        }
    }

    @Test
    public void searchKeepsTheChoices() throws IOException {
        ConvertedVcfActivity activity = open(THREE_CONTACTS);
        // Bob, the third row, is unticked before searching.
        rows(activity).get(2).findViewById(R.id.is_checked).performClick();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // The query matches "anna Zeta" despite the difference in case. The label then counts only
        // the selected contacts among those shown, which is one.
        search.setQuery("ANN", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[anna Zeta]", names(activity));
        assertEquals("1 selected", selected(activity));

        // SearchView.setIconified(true) clears a non-empty query on the first call and collapses
        // the view on the second, which brings back the full list.
        search.setIconified(true);
        search.setIconified(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(activity).size());
        // Bob's unticked state survived the filter, so two of the three remain selected.
        assertEquals("2 selected", selected(activity));
        assertFalse(((CheckBox) rows(activity).get(2).findViewById(R.id.is_checked)).isChecked());
    }

    @Test
    public void tappingAContactShowsItsDetails() throws IOException {
        ConvertedVcfActivity activity = open("BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ana;;;\nTEL;TYPE=HOME:111\n"
                + "TEL;TYPE=WORK:222\nEMAIL;TYPE=WORK:ana@example.com\nADR;TYPE=HOME:;;1 Main St;Springfield;;12345;USA\n"
                + "BDAY:1990-05-01\nNOTE:Met at work\nEND:VCARD\nBEGIN:VCARD\nVERSION:3.0\nN:Moe;Max;;;\nEND:VCARD\n");

        // Tapping the first row, Ana Lee, starts ContactDetailActivity. Advancing the looper clock
        // 60 ms lets delayed main-thread work from the click run, and the started intent is then
        // used to build that activity.
        rows(activity).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();

        assertEquals("Ana Lee", detail.getSupportActionBar().getTitle());
        // Each section is one TextView: a heading, then one line per value with its type in
        // brackets. Empty address parts are left out, so ";;1 Main St;Springfield;;12345;USA"
        // becomes "1 Main St, Springfield, 12345, USA".
        assertEquals(Arrays.asList("Phone\n111 (home)\n222 (work)", "Email\nana@example.com (work)",
                "Address\n1 Main St, Springfield, 12345, USA (home)", "Dates\n1990-05-01 (birthday)", "Notes\nMet at work"),
                details(detail));

        rows(activity).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        detail = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Max Moe", detail.getSupportActionBar().getTitle());
        // A card with only a name gets a title and no sections at all.
        assertEquals(0, details(detail).size());
    }

    static List<String> details(ContactDetailActivity detail) {
        // Assumes every child of the details layout is a TextView; any other view would fail the
        // cast.
        LinearLayout details = (LinearLayout) detail.findViewById(R.id.details);
        List<String> texts = new ArrayList<>();
        for (int index = 0; index < details.getChildCount(); index++) {
            texts.add(((TextView) details.getChildAt(index)).getText().toString());
        }
        return texts;
    }

    @Test
    public void csvRowsBecomeContacts() throws IOException {
        // An empty file gives an activity for the CSV conversion to report back to.
        ConvertedVcfActivity activity = open("");
        VcfMap mapping = new VcfMap();
        // Columns are counted from 1, so with the header First, Last, Mobile, column 3 is Mobile.
        // The header row itself yields no contact.
        mapping.name_first = 1;
        mapping.name_last = 2;
        mapping.mobile_personal = 3;
        ArrayList<List<String>> rows = new ArrayList<>();
        rows.add(Arrays.asList("First", "Last", "Mobile"));
        rows.add(Arrays.asList("Cy", "Young", "333"));
        rows.add(Arrays.asList("Al", "Bert", "444"));

        // execute() only queues the task. runAll() does the background conversion, and idling the
        // looper delivers the result, which fills the list with the two new contacts sorted by
        // name.
        new VcfUtility.CreateVCF(activity, rows, mapping).execute();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Al Bert, Cy Young]", names(activity));
        assertEquals("444", text(rows(activity).get(0), R.id.contact_number));

        rows = new ArrayList<>();
        rows.add(Arrays.asList("First", "Last", "Mobile"));
        // This row has only two cells while Mobile maps to column 3, so the conversion fails and a
        // dialog shows prompt_conversion_failed.
        rows.add(Arrays.asList("Short", "Row"));
        new VcfUtility.CreateVCF(activity, rows, mapping).execute();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.prompt_conversion_failed), message.getText().toString());
    }
}
