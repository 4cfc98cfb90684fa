/*
 * Holds one related-person entry as public mutable fields.
 */
package vcf.to.contacts.model;

import ezvcard.parameter.RelatedType;

import java.util.List;

public class RelationshipData {
    public String RELATIONSHIP = null;
    public enum RelationType {
        ASSISTANT,BROTHER,CHILD,DOMESTIC_PARTNER,FATHER,FRIEND,MANAGER,MOTHER,PARENT,PARTNER,REFERRED_BY,RELATIVE,SISTER,SPOUSE,CUSTOM
    }
    /**
     * A single local enum value, null by default, kept alongside the list of ez-vcard RelatedType
     * values below; nothing here keeps the two in agreement.
     */
    public RelationType RELATIONSHIP_TYPE = null;
    public List<RelatedType> RELATIONSHIP_TYPES = null;
    public String RELATIONSHIP_CUSTOM_TEXT = null;
    public String RELATIONSHIP_TYPE_TEXT = null;
    public int RELATIONSHIP_TYPE_INDEX = 0;
}
