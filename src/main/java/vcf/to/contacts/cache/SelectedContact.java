package vcf.to.contacts.cache;

import ezvcard.VCard;

/**
 * The contact handed to ContactDetailActivity, with its ID_.
 */
public class SelectedContact {

    private static SelectedContact instance = null;

    public VCard vcard = null;
    public int id = -1;

    public static SelectedContact instance() {
        if (instance == null) {
            instance = new SelectedContact();
        }
        return instance;
    }
}
