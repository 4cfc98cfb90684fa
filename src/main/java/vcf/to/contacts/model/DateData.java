/*
 * Holds one dated entry as public mutable fields, with the date itself kept as a string.
 */
package vcf.to.contacts.model;

public class DateData {
    public enum DateType {
        BIRTHDAY,
        ANNIVERSARY,
        OTHER,
        CUSTOM
    }
    /**
     * Defaults to ANNIVERSARY, not OTHER, when no type is assigned.
     */
    public DateType DATE_TYPE = DateType.ANNIVERSARY;
    public String DATE = null;
    public String DATE_TEXT = null;
    public String DATE_CUSTOM_TEXT = null;
    public String DATE_TYPE_TEXT = null;
    public int DATE_TYPE_INDEX = 0;
}
