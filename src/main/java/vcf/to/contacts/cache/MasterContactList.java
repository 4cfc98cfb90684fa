/*
 * Holds one process-wide list of contact items, created on the first call to instance() and
 * returned unchanged on every later call.
 */
package vcf.to.contacts.cache;

import java.util.ArrayList;

import vcf.to.contacts.model.ContactItem;

/**
 * Every contact parsed from the open file.
 */
public class MasterContactList {

    private static MasterContactList instance = null;

    public ArrayList<ContactItem> contacts = new ArrayList<>();

    public static MasterContactList instance() {
        if (instance == null) {
            instance = new MasterContactList();
        }
        return instance;
    }
}
