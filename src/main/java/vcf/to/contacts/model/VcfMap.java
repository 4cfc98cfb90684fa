package vcf.to.contacts.model;

/**
 * Which CSV column holds each vCard field, for VcfUtility.CreateVCF: a 1-based column index, or 0
 * when the field is not mapped.
 */
public class VcfMap {
    public int name_first = 0;
    public int name_last = 0;
    public int name_prefix = 0;
    public int name_suffix = 0;
    public int nickname = 0;
    public int job_title = 0;
    public int company = 0;
    public int phone_home = 0;
    public int phone_work = 0;
    public int mobile_personal = 0;
    public int mobile_work = 0;
    public int email_personal = 0;
    public int email_work = 0;
    public int address_home = 0;
    public int city_home = 0;
    public int state_home = 0;
    public int country_home = 0;
    public int zip_home = 0;
    public int address_work = 0;
    public int city_work = 0;
    public int state_work = 0;
    public int country_work = 0;
    public int zip_work = 0;
    public int fax = 0;
    public int website = 0;
    public int note = 0;
}
