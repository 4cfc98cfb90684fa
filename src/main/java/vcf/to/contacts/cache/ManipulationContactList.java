package vcf.to.contacts.cache;

import java.util.ArrayList;

import vcf.to.contacts.model.ContactItem;

/**
 * The contacts on screen: the whole master list, or a search result.
 */
public class ManipulationContactList {

    private static ManipulationContactList instance = null;

    public ArrayList<ContactItem> contacts = new ArrayList<>();

    public static ManipulationContactList instance() {
        if (instance == null) {
            instance = new ManipulationContactList();
        }
        return instance;
    }
}
