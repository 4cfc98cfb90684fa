/*
 * Keeps one contact's fields as static state: single-valued strings start empty and each
 * repeatable field has its own list. Because every member is static, all callers share one copy,
 * so values from one contact stay until something overwrites or clears them.
 */
package vcf.to.contacts.model;

import java.util.ArrayList;

public class VCardMap {
    public static String name_first = "";
    public static String name_middle = "";
    public static String name_last = "";
    public static String name_prefix = "";
    public static String name_suffix = "";
    public static String nickname = "";
    public static String job_title = "";
    public static String company = "";
    /**
     * A single website string sits alongside website_data_holder below; nothing here links the
     * two.
     */
    public static String website = "";
    public static String address_home = "";
    public static String address_work = "";
    public static String fax = "";

    /**
     * Each list starts empty, not null.
     */
    public static ArrayList<TelephoneData> telephone_data_holder = new ArrayList<>();
    public static ArrayList<EmailData> email_data_holder = new ArrayList<>();
    public static ArrayList<AddressData> address_data_holder = new ArrayList<>();
    public static ArrayList<ImData> im_data_holder = new ArrayList<>();
    public static ArrayList<DateData> date_data_holder = new ArrayList<>();
    public static ArrayList<RelationshipData> relationship_data_holder = new ArrayList<>();

    /**
     * Categories, websites and notes all reuse the single-string ContentData wrapper.
     */
    public static ArrayList<ContentData> category_data_holder = new ArrayList<>();
    public static ArrayList<ContentData> website_data_holder = new ArrayList<>();
    public static ArrayList<ContentData> notes_data_holder = new ArrayList<>();

}
