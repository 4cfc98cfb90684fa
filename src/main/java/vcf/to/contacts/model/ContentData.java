/*
 * Wraps one string value, null by default, in a mutable object.
 */
package vcf.to.contacts.model;

public class ContentData {
    public String CONTENT = null;
}
