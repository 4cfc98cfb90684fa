/*
 * Shows every detail of the contact held in SelectedContact on one screen. onCreate reads the
 * card, copies its fields into the process-wide VCardMap through fillVCardMap, and then
 * showDetails builds text from VCardMap alone. For that reason the fill must always run before the
 * display. The helpers line, join, text and typeText turn values into display text. Null and empty
 * parts are dropped, so a kind of detail with nothing left adds no view to the details layout. The
 * toolbar's up arrow closes the screen.
 */
package vcf.to.contacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import ezvcard.VCard;
import ezvcard.parameter.VCardParameter;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Note;
import ezvcard.property.Related;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vcf.to.contacts.cache.SelectedContact;
import vcf.to.contacts.mapper.ContactOperations;
import vcf.to.contacts.model.AddressData;
import vcf.to.contacts.model.ContentData;
import vcf.to.contacts.model.DateData;
import vcf.to.contacts.model.EmailData;
import vcf.to.contacts.model.ImData;
import vcf.to.contacts.model.RelationshipData;
import vcf.to.contacts.model.TelephoneData;
import vcf.to.contacts.model.VCardMap;
import vcf.to.contacts.utility.SortUtility;

/**
 * Shows every detail of the contact that ContactsAdapter put into SelectedContact, read through
 * VCardMap.
 */
public class ContactDetailActivity extends AppCompatActivity {

    /**
     * The container that show appends to, one TextView per non-empty kind of detail. It is null
     * until onCreate looks it up, so show can only run after that.
     */
    LinearLayout details = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_detail);

        // The toolbar becomes the action bar first, so that the getSupportActionBar calls below
        // configure this toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This lookup must come before showDetails, which adds its views here.
        details = (LinearLayout) findViewById(R.id.details);

        // The card is not checked for null, so one must be put into SelectedContact before this
        // screen starts.
        VCard vcard = SelectedContact.instance().vcard;
        getSupportActionBar().setTitle(SortUtility.shownName(vcard));

        // fillVCardMap runs first because showDetails reads only VCardMap and never the card
        // itself.
        fillVCardMap(vcard);
        showDetails();
    }

    /**
     * VCardMap is shared by the whole process, so its lists are cleared before they are filled.
     */
    private void fillVCardMap(VCard vcard) {
        VCardMap.telephone_data_holder.clear();
        VCardMap.email_data_holder.clear();
        VCardMap.address_data_holder.clear();
        VCardMap.im_data_holder.clear();
        VCardMap.date_data_holder.clear();
        VCardMap.relationship_data_holder.clear();
        VCardMap.category_data_holder.clear();
        VCardMap.website_data_holder.clear();
        VCardMap.notes_data_holder.clear();

        // A missing structured name gives "" for every name part. List parts are joined by text
        // with ", ", so the prefixes "Dr" and "Prof" become "Dr, Prof".
        StructuredName name = vcard.getStructuredName();
        VCardMap.name_prefix = name == null ? "" : text(name.getPrefixes());
        VCardMap.name_first = name == null || name.getGiven() == null ? "" : name.getGiven();
        VCardMap.name_middle = name == null ? "" : text(name.getAdditionalNames());
        VCardMap.name_last = name == null || name.getFamily() == null ? "" : name.getFamily();
        VCardMap.name_suffix = name == null ? "" : text(name.getSuffixes());
        VCardMap.nickname = vcard.getNickname() == null ? "" : text(vcard.getNickname().getValues());
        // Only the first title is kept; further titles are not shown.
        VCardMap.job_title = vcard.getTitles().isEmpty() ? "" : vcard.getTitles().get(0).getValue();
        VCardMap.company = vcard.getOrganization() == null ? "" : text(vcard.getOrganization().getValues());

        for (Telephone phone : vcard.getTelephoneNumbers()) {
            TelephoneData data = new TelephoneData();
            data.TEL_NO = phone.getText();
            // The raw type list is kept alongside its joined text. Two types with the values
            // "cell" and "work" give the text "cell, work".
            data.TEL_TYPE = phone.getTypes();
            data.TEL_TYPE_TEXT = typeText(phone.getTypes());
            VCardMap.telephone_data_holder.add(data);
        }
        for (Email email : vcard.getEmails()) {
            EmailData data = new EmailData();
            data.EMAIL = email.getValue();
            data.EMAIL_TYPE = email.getTypes();
            data.EMAIL_TYPE_TEXT = typeText(email.getTypes());
            VCardMap.email_data_holder.add(data);
        }
        for (Address address : vcard.getAddresses()) {
            AddressData data = new AddressData();
            data.ADDRESS = address.getStreetAddress();
            data.CITY = address.getLocality();
            data.STATE = address.getRegion();
            data.COUNTRY = address.getCountry();
            data.POSTAL_CODE = address.getPostalCode();
            data.ADDRESS_TYPE = address.getTypes();
            data.ADDRESS_TYPE_TEXT = typeText(address.getTypes());
            VCardMap.address_data_holder.add(data);
        }
        for (Impp impp : vcard.getImpps()) {
            ImData data = new ImData();
            data.IM = impp.getHandle();
            // A missing URI stays null instead of becoming the text "null", so line later drops
            // it.
            data.IM_URI = impp.getUri() == null ? null : impp.getUri().toString();
            data.IM_TYPE = impp.getTypes();
            data.IM_TYPE_TEXT = typeText(impp.getTypes());
            VCardMap.im_data_holder.add(data);
        }
        // dateText returns null when the card has no such date, and addDate then adds nothing. The
        // label comes from resources rather than from the card.
        addDate(DateData.DateType.BIRTHDAY, ContactOperations.dateText(vcard.getBirthday()), getString(R.string.birthday));
        addDate(DateData.DateType.ANNIVERSARY, ContactOperations.dateText(vcard.getAnniversary()), getString(R.string.anniversary));
        for (Related related : vcard.getRelations()) {
            RelationshipData data = new RelationshipData();
            // A relation given only as a URI falls back to that URI as its text.
            data.RELATIONSHIP = related.getText() != null ? related.getText() : related.getUri();
            data.RELATIONSHIP_TYPES = related.getTypes();
            data.RELATIONSHIP_TYPE_TEXT = typeText(related.getTypes());
            VCardMap.relationship_data_holder.add(data);
        }
        // Categories can be absent entirely, unlike URLs and notes, which always yield a list that
        // may be empty.
        if (vcard.getCategories() != null) {
            addContent(VCardMap.category_data_holder, vcard.getCategories().getValues());
        }
        List<String> websites = new ArrayList<>();
        for (Url url : vcard.getUrls()) {
            websites.add(url.getValue());
        }
        addContent(VCardMap.website_data_holder, websites);
        List<String> notes = new ArrayList<>();
        for (Note note : vcard.getNotes()) {
            notes.add(note.getValue());
        }
        addContent(VCardMap.notes_data_holder, notes);
    }

    /**
     * A null date adds no entry, so the dates block only lists dates the card actually has.
     */
    private void addDate(DateData.DateType type, String date, String type_text) {
        if (date != null) {
            DateData data = new DateData();
            data.DATE_TYPE = type;
            data.DATE = date;
            data.DATE_TYPE_TEXT = type_text;
            VCardMap.date_data_holder.add(data);
        }
    }

    /**
     * Every value becomes an entry, even a null or empty one. Such entries are dropped later by
     * line and join, when they are displayed.
     */
    private static void addContent(ArrayList<ContentData> holder, List<String> values) {
        for (String value : values) {
            ContentData data = new ContentData();
            data.CONTENT = value;
            holder.add(data);
        }
    }

    /**
     * One text a kind of detail, each value on its own line with its type; a kind with no value
     * shows nothing.
     */
    private void showDetails() {
        // Each kind collects one line per entry. Entries without a value become null lines, which
        // show discards when it joins them.
        List<String> lines = new ArrayList<>();
        for (TelephoneData data : VCardMap.telephone_data_holder) {
            lines.add(line(data.TEL_NO, data.TEL_TYPE_TEXT));
        }
        show(R.string.phone, lines);

        lines = new ArrayList<>();
        for (EmailData data : VCardMap.email_data_holder) {
            lines.add(line(data.EMAIL, data.EMAIL_TYPE_TEXT));
        }
        show(R.string.email, lines);

        lines = new ArrayList<>();
        for (AddressData data : VCardMap.address_data_holder) {
            // Address parts appear in the order street, city, state, postal code, country, with
            // empty parts skipped. For example, "1 Main St, Springfield, 12345" results when state
            // and country are empty.
            lines.add(line(join(", ", data.ADDRESS, data.CITY, data.STATE, data.POSTAL_CODE, data.COUNTRY), data.ADDRESS_TYPE_TEXT));
        }
        show(R.string.address, lines);

        lines = new ArrayList<>();
        for (ImData data : VCardMap.im_data_holder) {
            // Only the IM URI is shown, so an entry whose URI is null produces no line.
            lines.add(line(data.IM_URI, data.IM_TYPE_TEXT));
        }
        show(R.string.im, lines);

        lines = new ArrayList<>();
        for (DateData data : VCardMap.date_data_holder) {
            lines.add(line(data.DATE, data.DATE_TYPE_TEXT));
        }
        show(R.string.dates, lines);

        lines = new ArrayList<>();
        for (RelationshipData data : VCardMap.relationship_data_holder) {
            lines.add(line(data.RELATIONSHIP, data.RELATIONSHIP_TYPE_TEXT));
        }
        show(R.string.relationships, lines);

        // When both job title and company are empty, join gives "", line gives null, and show
        // receives [null]. That list joins to "", so no work block appears.
        show(R.string.work, Collections.singletonList(line(join(", ", VCardMap.job_title, VCardMap.company), null)));
        show(R.string.nickname, Collections.singletonList(line(VCardMap.nickname, null)));

        show(R.string.groups, contentLines(VCardMap.category_data_holder));
        show(R.string.websites, contentLines(VCardMap.website_data_holder));
        show(R.string.notes, contentLines(VCardMap.notes_data_holder));
    }

    private static List<String> contentLines(List<ContentData> holder) {
        List<String> lines = new ArrayList<>();
        for (ContentData data : holder) {
            lines.add(line(data.CONTENT, null));
        }
        return lines;
    }

    /**
     * Views are appended in call order, so the order of the show calls in showDetails is the order
     * on screen. The label sits on its own line above the values.
     */
    private void show(int label, List<String> lines) {
        // Null lines in the list are skipped by join, so a list holding only nulls gives "" and no
        // view is added.
        String values = join("\n", lines.toArray(new String[0]));
        if (!values.isEmpty()) {
            TextView view = new TextView(this);
            // The bottom padding of 24 pixels separates one block from the next.
            view.setPadding(0, 0, 0, 24);
            view.setText(getString(label) + "\n" + values);
            details.addView(view);
        }
    }

    /**
     * "value (type)", or just the value; null when there is no value.
     */
    private static String line(String value, String type) {
        // An empty value counts as none, so the type alone never produces a line.
        if (value == null || value.isEmpty()) {
            return null;
        }
        return type == null || type.isEmpty() ? value : value + " (" + type + ")";
    }

    /**
     * Null and empty parts are skipped before joining, so separators never double. With ", ", the
     * parts ("a", null, "", "b") give "a, b", and no usable part gives "".
     */
    private static String join(String separator, String... parts) {
        List<String> kept = new ArrayList<>();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                kept.add(part);
            }
        }
        return TextUtils.join(separator, kept);
    }

    /**
     * The list itself must not be null; only its elements may be null or empty.
     */
    private static String text(List<String> values) {
        return join(", ", values.toArray(new String[0]));
    }

    /**
     * Each parameter's value is joined with ", ". An empty type list gives "", so line then shows
     * the value without brackets.
     */
    private static String typeText(List<? extends VCardParameter> types) {
        List<String> names = new ArrayList<>();
        for (VCardParameter type : types) {
            names.add(type.getValue());
        }
        return join(", ", names.toArray(new String[0]));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity and returns to the screen underneath.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
