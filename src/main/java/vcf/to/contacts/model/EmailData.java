/*
 * Holds one email address and its ez-vcard email type parameters as public mutable fields.
 */
package vcf.to.contacts.model;

import ezvcard.parameter.EmailType;

import java.util.List;

public class EmailData {
    public String EMAIL = null;
    public List<EmailType> EMAIL_TYPE = null;
    public String EMAIL_TYPE_TEXT = null;
    public int EMAIL_TYPE_INDEX = 0;
}
