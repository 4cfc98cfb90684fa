package vcf.to.contacts.utility;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtility {

    /**
     * Sorts by the name the contact list shows, ignoring case. The input list is left as it was.
     */
    public static List<VCard> sortContacts(List<VCard> cards) {
        List<VCard> sorted = new ArrayList<>(cards);
        Collections.sort(sorted, new Comparator<VCard>() {
            @Override
            public int compare(VCard first, VCard second) {
                return shownName(first).compareToIgnoreCase(shownName(second));
            }
        });
        return sorted;
    }

    /**
     * The name as ContactsAdapter shows it: "prefix given middle family, suffix" without the empty
     * parts, or else the first number, or else the first email.
     */
    public static String shownName(VCard card) {
        StringBuilder name = new StringBuilder();
        StructuredName n = card.getStructuredName();
        if (n != null) {
            append(name, first(n.getPrefixes()), " ");
            append(name, n.getGiven(), " ");
            append(name, first(n.getAdditionalNames()), " ");
            append(name, n.getFamily(), " ");
            append(name, first(n.getSuffixes()), ", ");
        }
        for (Telephone phone : card.getTelephoneNumbers()) {
            if (name.length() == 0) {
                append(name, phone.getText(), "");
            }
        }
        for (Email email : card.getEmails()) {
            if (name.length() == 0) {
                append(name, email.getValue(), "");
            }
        }
        return name.toString();
    }

    private static String first(List<String> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static void append(StringBuilder name, String part, String separator) {
        if (part != null && !part.isEmpty()) {
            name.append(name.length() > 0 ? separator : "").append(part);
        }
    }
}
