/*
 * Robolectric tests of saving chosen contacts into the Android contacts provider. A recording
 * provider registered under ContactsContract.AUTHORITY captures each inserted ContentValues, and
 * the tests look rows up by MIME type and column value. save() taps the button and confirms the
 * prompt, then runs the paused AsyncTask work and idles the looper so the final message can be
 * read. The cases cover field and type mapping, the singular message, nothing selected, and files
 * that yield no contacts after an earlier file did.
 */
package vcf.to.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v7.app.AlertDialog;
import android.view.View;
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

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveContactsTest {

    /**
     * Jane's card carries one of nearly every field kind, including a combined WORK,CELL phone and
     * an empty EMAIL line. Rick's card has only a name and a home phone.
     */
    static final String TWO_CONTACTS = "BEGIN:VCARD\nVERSION:3.0\nN:Doe;Jane;Q;Dr;Jr\nNICKNAME:JD\nORG:Acme\nTITLE:Boss\n"
            + "TEL;TYPE=WORK,CELL:111\nTEL;TYPE=FAX:222\nTEL;TYPE=PAGER:333\nEMAIL;TYPE=HOME:jane@example.com\nEMAIL:\n"
            + "ADR;TYPE=WORK:;;1 Main St;Springfield;IL;12345;USA\nURL:https://jane.example.com\nNOTE:VIP\n"
            + "IMPP:skype:jane.doe\nBDAY:1980-02-03\nEND:VCARD\n"
            + "BEGIN:VCARD\nVERSION:3.0\nN:Roe;Rick;;;\nTEL;TYPE=HOME:444\nEND:VCARD\n";

    /**
     * A contacts provider that records every inserted row.
     */
    public static class RecordingProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, so tests read the rows here.
         */
        static List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Returns the row count as the appended id, so each insert gets a new id, with 1 for
            // the first.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Cleared each time because the static list outlives a test. Registering under
        // ContactsContract.AUTHORITY routes the app's contact inserts to this provider.
        RecordingProvider.rows.clear();
        Robolectric.setupContentProvider(RecordingProvider.class, ContactsContract.AUTHORITY);
    }

    ConvertedVcfActivity open(String text) throws IOException {
        return ConvertedVcfActivityTest.open(folder.getRoot(), text);
    }

    /**
     * Taps the save button and answers yes; returns the message shown afterwards.
     */
    String save(ConvertedVcfActivity activity) {
        activity.findViewById(R.id.save_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A message starting with prompt_save_1 and a space is the confirm prompt, so yes is
        // pressed. Anything else, such as prompt_select_contact, is already the answer and is
        // returned as it is.
        if (message().startsWith(activity.getString(R.string.prompt_save_1) + " ")) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the click start the task; runAll() performs the queued inserts, and the
            // second idle shows the result message.
            shadowOf(Looper.getMainLooper()).idle();
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return message();
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static ContentValues row(String mime_type, String key, String value) {
        for (ContentValues values : RecordingProvider.rows) {
            // Matching on the value as well picks one row among several of the same kind, e.g. the
            // phone rows 111, 222, 333 and 444.
            if (mime_type.equals(values.getAsString(ContactsContract.Data.MIMETYPE)) && value.equals(values.getAsString(key))) {
                return values;
            }
        }
        // Throwing instead of returning null lets a bare call check that the row exists, as the
        // nickname, website and note checks do.
        throw new AssertionError("no " + mime_type + " row with " + value);
    }

    static int count(String mime_type) {
        int count = 0;
        for (ContentValues values : RecordingProvider.rows) {
            if (mime_type.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void savesTheSelectedContactsWithTheirValuesAndTypes() throws IOException {
        ConvertedVcfActivity activity = open(TWO_CONTACTS);

        assertEquals(activity.getString(R.string.prompt_contacts_saved), save(activity));

        // One StructuredName row is written per saved contact, so with both selected, Jane and
        // Rick give two.
        assertEquals(2, count(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        ContentValues name = row(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.GIVEN_NAME, "Jane");
        // N:Doe;Jane;Q;Dr;Jr supplies family, given, middle, prefix and suffix, in that order.
        assertEquals("Dr Q Doe Jr", name.getAsString(CommonDataKinds.StructuredName.PREFIX) + " "
                + name.getAsString(CommonDataKinds.StructuredName.MIDDLE_NAME) + " "
                + name.getAsString(CommonDataKinds.StructuredName.FAMILY_NAME) + " " + name.getAsString(CommonDataKinds.StructuredName.SUFFIX));
        // WORK,CELL maps to TYPE_WORK_MOBILE, FAX alone to TYPE_FAX_HOME, PAGER to TYPE_PAGER and
        // HOME to TYPE_HOME.
        assertEquals(CommonDataKinds.Phone.TYPE_WORK_MOBILE, (int) row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, "111").getAsInteger(CommonDataKinds.Phone.TYPE));
        assertEquals(CommonDataKinds.Phone.TYPE_FAX_HOME, (int) row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, "222").getAsInteger(CommonDataKinds.Phone.TYPE));
        assertEquals(CommonDataKinds.Phone.TYPE_PAGER, (int) row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, "333").getAsInteger(CommonDataKinds.Phone.TYPE));
        assertEquals(CommonDataKinds.Phone.TYPE_HOME, (int) row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, "444").getAsInteger(CommonDataKinds.Phone.TYPE));
        // The empty EMAIL line yields no row, leaving only the home address.
        assertEquals(1, count(CommonDataKinds.Email.CONTENT_ITEM_TYPE));
        assertEquals(CommonDataKinds.Email.TYPE_HOME, (int) row(CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, "jane@example.com").getAsInteger(CommonDataKinds.Email.TYPE));
        ContentValues address = row(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredPostal.STREET, "1 Main St");
        // The empty PO box and extended parts are skipped. Street, city, region, postcode and
        // country each land in their own column, typed work.
        assertEquals("Springfield IL 12345 USA " + CommonDataKinds.StructuredPostal.TYPE_WORK, address.getAsString(CommonDataKinds.StructuredPostal.CITY) + " "
                + address.getAsString(CommonDataKinds.StructuredPostal.REGION) + " " + address.getAsString(CommonDataKinds.StructuredPostal.POSTCODE) + " "
                + address.getAsString(CommonDataKinds.StructuredPostal.COUNTRY) + " " + address.getAsInteger(CommonDataKinds.StructuredPostal.TYPE));
        assertEquals("Boss", row(CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY, "Acme").getAsString(CommonDataKinds.Organization.TITLE));
        row(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, CommonDataKinds.Nickname.NAME, "JD");
        row(CommonDataKinds.Website.CONTENT_ITEM_TYPE, CommonDataKinds.Website.URL, "https://jane.example.com");
        row(CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Note.NOTE, "VIP");
        // Only the part after the IMPP scheme is stored as the handle, and the scheme decides the
        // protocol constant.
        assertEquals(CommonDataKinds.Im.PROTOCOL_SKYPE, (int) row(CommonDataKinds.Im.CONTENT_ITEM_TYPE, CommonDataKinds.Im.DATA, "jane.doe").getAsInteger(CommonDataKinds.Im.PROTOCOL));
        // BDAY becomes an Event row of birthday type.
        assertEquals(CommonDataKinds.Event.TYPE_BIRTHDAY, (int) row(CommonDataKinds.Event.CONTENT_ITEM_TYPE, CommonDataKinds.Event.START_DATE, "1980-02-03").getAsInteger(CommonDataKinds.Event.TYPE));
    }

    @Test
    public void oneContactGivesTheSingularMessage() throws IOException {
        ConvertedVcfActivity activity = open(TWO_CONTACTS);
        // Sorted by shown name, "Dr Jane Q Doe, Jr" comes before "Rick Roe", so unticking row 0
        // leaves only Rick.
        ConvertedVcfActivityTest.rows(activity).get(0).findViewById(R.id.is_checked).performClick();

        assertEquals(activity.getString(R.string.prompt_contact_saved), save(activity));
        assertEquals(1, count(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        row(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.GIVEN_NAME, "Rick");
    }

    @Test
    public void aFileThatGivesNoContactsLeavesNothingOfTheLastFileToSave() throws IOException {
        // Opening TWO_CONTACTS first leaves a list from an earlier activity, which must not carry
        // over.
        open(TWO_CONTACTS);
        ConvertedVcfActivity activity = open("not a vcard");
        // Text that is not a vCard gives the conversion-failed dialog, and saving then finds
        // nothing selected.
        assertEquals(activity.getString(R.string.prompt_conversion_failed), message());
        assertEquals(activity.getString(R.string.prompt_select_contact), save(activity));

        open(TWO_CONTACTS);
        // With a null path the content Uri resolves to no file, so this open fails the same way.
        Robolectric.setupContentProvider(ConvertedVcfActivityTest.PathProvider.class, "files");
        ConvertedVcfActivityTest.PathProvider.path = null;
        activity = ConvertedVcfActivityTest.show(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/2")));
        assertEquals(activity.getString(R.string.prompt_conversion_failed), message());
        assertEquals(activity.getString(R.string.prompt_select_contact), save(activity));
        // Neither failed file saved anything, and neither did the contacts of the file opened
        // before it.
        assertTrue(RecordingProvider.rows.isEmpty());
    }

    @Test
    public void nothingSelectedPromptsAndInsertsNothing() throws IOException {
        ConvertedVcfActivity activity = open(TWO_CONTACTS);
        // Each click unticks a box, since all contacts start selected.
        for (View row : ConvertedVcfActivityTest.rows(activity)) {
            row.findViewById(R.id.is_checked).performClick();
        }

        assertEquals(activity.getString(R.string.prompt_select_contact), save(activity));
        // The prompt appears without any confirm step, and nothing reaches the provider.
        assertTrue(RecordingProvider.rows.isEmpty());
    }
}
