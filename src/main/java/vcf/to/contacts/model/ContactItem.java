/*
 * Pairs an ez-vcard card with an integer ID (default -1) and a boolean flag.
 */
package vcf.to.contacts.model;

import ezvcard.VCard;

public class ContactItem {
    public int ID_ = -1;
    public VCard VCARD = null;
    public boolean CHOICE = false;
}
