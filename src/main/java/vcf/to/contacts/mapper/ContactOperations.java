/*
 * Turns one parsed vCard into a batch of content-provider inserts and applies it through the
 * content resolver. The batch is a raw contact first, then data rows for name, nicknames,
 * organization, phones, emails, addresses, websites, notes, IM handles, birthday, anniversary,
 * relations and one photo. Each data row points back at the raw contact by index 0 of the batch.
 * addRow leaves out empty values and drops any row left without text or bytes. Small helpers map
 * vCard type parameters to Android type constants. dateText is shared with the detail screen,
 * which shows dates in the same form that is stored here.
 */
package vcf.to.contacts.mapper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.RelatedType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.DateOrTimeProperty;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Note;
import ezvcard.property.Photo;
import ezvcard.property.Related;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes a vCard into the device's contacts as one raw contact and its data rows.
 */
public class ContactOperations {

    /**
     * These are set once by the constructor and used for every contact inserted through this
     * object.
     */
    Context context = null;
    String account_type = null;
    String account_name = null;

    /**
     * The account of the new raw contacts; null and null is the device's own.
     */
    public ContactOperations(Context context, String account_type, String account_name) {
        this.context = context;
        this.account_type = account_type;
        this.account_name = account_name;
    }

    /**
     * Inserts the contact in one batch. An empty value adds no row; a failure throws.
     */
    public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // This insert must stay at index 0 of the batch. Every data row takes its RAW_CONTACT_ID
        // from this result through withValueBackReference(..., 0).
        operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, account_type)
                .withValue(RawContacts.ACCOUNT_NAME, account_name)
                .build());

        StructuredName name = vcard.getStructuredName();
        if (name != null) {
            // Only the first entry of each name list is stored, so the prefixes "Dr" and "Prof"
            // store "Dr". The detail screen, by contrast, shows all of them joined.
            addRow(operations, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    CommonDataKinds.StructuredName.PREFIX, first(name.getPrefixes()),
                    CommonDataKinds.StructuredName.GIVEN_NAME, name.getGiven(),
                    CommonDataKinds.StructuredName.MIDDLE_NAME, first(name.getAdditionalNames()),
                    CommonDataKinds.StructuredName.FAMILY_NAME, name.getFamily(),
                    CommonDataKinds.StructuredName.SUFFIX, first(name.getSuffixes()));
        }
        if (vcard.getNickname() != null) {
            // Each nickname value gets its own row.
            for (String nickname : vcard.getNickname().getValues()) {
                addRow(operations, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, CommonDataKinds.Nickname.NAME, nickname);
            }
        }
        // The organization row uses the first company value and the first title. When both are
        // missing, addRow sees no text and adds no row.
        addRow(operations, CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                CommonDataKinds.Organization.COMPANY, vcard.getOrganization() == null ? null : first(vcard.getOrganization().getValues()),
                CommonDataKinds.Organization.TITLE, vcard.getTitles().isEmpty() ? null : vcard.getTitles().get(0).getValue());

        for (Telephone phone : vcard.getTelephoneNumbers()) {
            addRow(operations, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, phone.getText(),
                    CommonDataKinds.Phone.TYPE, phoneType(phone.getTypes()));
        }
        for (Email email : vcard.getEmails()) {
            // HOME is checked before WORK, so an address marked as both is stored as home. Any
            // other type becomes other.
            int type = email.getTypes().contains(EmailType.HOME) ? CommonDataKinds.Email.TYPE_HOME
                    : email.getTypes().contains(EmailType.WORK) ? CommonDataKinds.Email.TYPE_WORK
                    : CommonDataKinds.Email.TYPE_OTHER;
            addRow(operations, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, email.getValue(),
                    CommonDataKinds.Email.TYPE, type);
        }
        for (Address address : vcard.getAddresses()) {
            int type = address.getTypes().contains(AddressType.HOME) ? CommonDataKinds.StructuredPostal.TYPE_HOME
                    : address.getTypes().contains(AddressType.WORK) ? CommonDataKinds.StructuredPostal.TYPE_WORK
                    : CommonDataKinds.StructuredPostal.TYPE_OTHER;
            addRow(operations, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                    CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress(),
                    CommonDataKinds.StructuredPostal.POBOX, address.getPoBox(),
                    CommonDataKinds.StructuredPostal.CITY, address.getLocality(),
                    CommonDataKinds.StructuredPostal.REGION, address.getRegion(),
                    CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode(),
                    CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry(),
                    CommonDataKinds.StructuredPostal.TYPE, type);
        }
        for (Url url : vcard.getUrls()) {
            addRow(operations, CommonDataKinds.Website.CONTENT_ITEM_TYPE, CommonDataKinds.Website.URL, url.getValue(),
                    CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_OTHER);
        }
        for (Note note : vcard.getNotes()) {
            addRow(operations, CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Note.NOTE, note.getValue());
        }
        for (Impp impp : vcard.getImpps()) {
            int protocol = imProtocol(impp);
            // CUSTOM_PROTOCOL carries the card's own protocol name only when imProtocol recognised
            // none of the known services.
            addRow(operations, CommonDataKinds.Im.CONTENT_ITEM_TYPE, CommonDataKinds.Im.DATA, impp.getHandle(),
                    CommonDataKinds.Im.TYPE, CommonDataKinds.Im.TYPE_OTHER,
                    CommonDataKinds.Im.PROTOCOL, protocol,
                    CommonDataKinds.Im.CUSTOM_PROTOCOL, protocol == CommonDataKinds.Im.PROTOCOL_CUSTOM ? impp.getProtocol() : null);
        }
        // A missing date makes dateText return null. The only value left is the integer type,
        // which does not count as content, so no event row is added.
        addRow(operations, CommonDataKinds.Event.CONTENT_ITEM_TYPE, CommonDataKinds.Event.START_DATE, dateText(vcard.getBirthday()),
                CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY);
        addRow(operations, CommonDataKinds.Event.CONTENT_ITEM_TYPE, CommonDataKinds.Event.START_DATE, dateText(vcard.getAnniversary()),
                CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_ANNIVERSARY);
        for (Related related : vcard.getRelations()) {
            List<RelatedType> types = related.getTypes();
            // The first match in the order spouse, child, parent, friend, kin wins. The types
            // [friend, spouse] therefore give spouse, and no match gives custom.
            int type = types.contains(RelatedType.SPOUSE) ? CommonDataKinds.Relation.TYPE_SPOUSE
                    : types.contains(RelatedType.CHILD) ? CommonDataKinds.Relation.TYPE_CHILD
                    : types.contains(RelatedType.PARENT) ? CommonDataKinds.Relation.TYPE_PARENT
                    : types.contains(RelatedType.FRIEND) ? CommonDataKinds.Relation.TYPE_FRIEND
                    : types.contains(RelatedType.KIN) ? CommonDataKinds.Relation.TYPE_RELATIVE
                    : CommonDataKinds.Relation.TYPE_CUSTOM;
            // A custom relation is labelled with the value of its first type parameter. A relation
            // with no types gets a custom type and no label.
            addRow(operations, CommonDataKinds.Relation.CONTENT_ITEM_TYPE,
                    CommonDataKinds.Relation.NAME, related.getText() != null ? related.getText() : related.getUri(),
                    CommonDataKinds.Relation.TYPE, type,
                    CommonDataKinds.Relation.LABEL, type == CommonDataKinds.Relation.TYPE_CUSTOM && !types.isEmpty() ? types.get(0).getValue() : null);
        }
        // Only the first photo with inline data is stored. Photos that carry no data, such as
        // URL-only ones, are skipped, and break ends the loop after one photo is added.
        for (Photo photo : vcard.getPhotos()) {
            if (photo.getData() != null) {
                addRow(operations, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.PHOTO, photo.getData());
                break;
            }
        }

        // Any RemoteException or OperationApplicationException from the provider goes straight to
        // the caller.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /**
     * Adds a data row of the given kind from key and value pairs, leaving out empty values. A row
     * whose text values are all empty is not added.
     */
    private static void addRow(ArrayList<ContentProviderOperation> operations, String mime_type, Object... pairs) {
        // The pairs must alternate a String key and its value and have an even length. An odd
        // count makes pairs[index + 1] throw ArrayIndexOutOfBoundsException.
        ContentValues values = new ContentValues();
        boolean has_value = false;
        for (int index = 0; index < pairs.length; index += 2) {
            String key = (String) pairs[index];
            Object value = pairs[index + 1];
            // Null and empty strings are skipped. Integers are stored but do not mark the row as
            // having content, so a row with only type constants is never added.
            if (value instanceof String && !((String) value).isEmpty()) {
                values.put(key, (String) value);
                has_value = true;
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof byte[]) {
                values.put(key, (byte[]) value);
                has_value = true;
            }
        }
        if (has_value) {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, mime_type)
                    .withValues(values)
                    .build());
        }
    }

    /**
     * A null or empty list gives null, which addRow then leaves out.
     */
    private static String first(List<String> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Fax is checked first, then pager, cell, work and home. For example, [cell, work] gives
     * TYPE_WORK_MOBILE, [fax] alone gives TYPE_FAX_HOME, and [] gives TYPE_OTHER.
     */
    private static int phoneType(List<TelephoneType> types) {
        boolean work = types.contains(TelephoneType.WORK);
        if (types.contains(TelephoneType.FAX)) {
            return work ? CommonDataKinds.Phone.TYPE_FAX_WORK : CommonDataKinds.Phone.TYPE_FAX_HOME;
        }
        if (types.contains(TelephoneType.PAGER)) {
            return CommonDataKinds.Phone.TYPE_PAGER;
        }
        if (types.contains(TelephoneType.CELL)) {
            return work ? CommonDataKinds.Phone.TYPE_WORK_MOBILE : CommonDataKinds.Phone.TYPE_MOBILE;
        }
        if (work) {
            return CommonDataKinds.Phone.TYPE_WORK;
        }
        return types.contains(TelephoneType.HOME) ? CommonDataKinds.Phone.TYPE_HOME : CommonDataKinds.Phone.TYPE_OTHER;
    }

    /**
     * The first protocol that matches wins. Any other protocol falls through to custom, and the
     * insert then copies its name.
     */
    private static int imProtocol(Impp impp) {
        if (impp.isAim()) return CommonDataKinds.Im.PROTOCOL_AIM;
        if (impp.isMsn()) return CommonDataKinds.Im.PROTOCOL_MSN;
        if (impp.isYahoo()) return CommonDataKinds.Im.PROTOCOL_YAHOO;
        if (impp.isSkype()) return CommonDataKinds.Im.PROTOCOL_SKYPE;
        if (impp.isIcq()) return CommonDataKinds.Im.PROTOCOL_ICQ;
        if (impp.isXmpp()) return CommonDataKinds.Im.PROTOCOL_JABBER;
        return CommonDataKinds.Im.PROTOCOL_CUSTOM;
    }

    /**
     * A birthday or anniversary as text: the date in ISO form ("1990-05-01"), a partial date, or
     * the free text the card gives. Null when there is none.
     */
    public static String dateText(DateOrTimeProperty date) {
        // A full date is formatted with Locale.US so that the digits and separators do not depend
        // on the device locale. A partial date uses its ISO 8601 form with separators, and
        // otherwise the card's free text or null is returned.
        if (date == null) {
            return null;
        }
        if (date.getDate() != null) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getDate());
        }
        if (date.getPartialDate() != null) {
            return date.getPartialDate().toISO8601(true);
        }
        return date.getText();
    }
}
