/*
 * Holds one telephone number and its ez-vcard telephone type parameters as public mutable fields.
 */
package vcf.to.contacts.model;

import ezvcard.parameter.TelephoneType;

import java.util.List;

public class TelephoneData {
    public String TEL_NO = null;
    public List<TelephoneType> TEL_TYPE = null;
    public String TEL_TYPE_TEXT = null;
    public int TEL_TYPE_INDEX = 0;
}
