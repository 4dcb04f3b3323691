/*
 * Holds one lead record as twenty-four independent properties. Contact details, location text,
 * notes, timestamps, a guid and several people-related Strings sit beside integer codes for id,
 * assignment type, deal stage, product, program, source and status. Nothing is computed or
 * validated. Each getter returns the last value passed to its setter. Int properties default to 0
 * and String properties to null, so a freshly built bean reports 0 for every code and null for
 * every text field. Accessor names keep each field's mixed casing, so getLeadEmail sits beside
 * getLead_notes.
 */
package garmevo.infogeonlib.POJO;

public class LeadsBean {
    /**
     * The id is a primitive int, so it reads 0 until setLeadId is called. That cannot be told
     * apart from a stored id of 0.
     */
    private int leadId;
    private String leadName;
    private String leadEmail;
    private String leadMobile;
    private String leadCity;
    /**
     * The pincode is kept as text, so a value such as "012345" keeps its leading zero, which
     * storing it as an int would drop.
     */
    private String leadPincode;
    /**
     * Latitude and longitude are text. Double.parseDouble("12.97") gives 12.97, while "" throws
     * NumberFormatException and null throws NullPointerException, so a caller converting them has
     * to handle both cases.
     */
    private String leadLat;
    private String leadLng;
    /**
     * Unlike the String mid fields of other beans here, this one is an int, and it reads 0 when
     * unset.
     */
    private int leadMid;
    private String lead_notes;
    private String lead_created;
    private String lead_updated;
    /**
     * The assignment type is an int code with no range check and a default of 0.
     */
    private int lead_assign_type;
    /**
     * The account is a String, while leadMid and the code fields are ints, so matching a lead to
     * an account compares text.
     */
    private String lead_account;
    private String leadCreatedBy;
    /**
     * The deal stage, product, program and source are int codes with no range check. Any int,
     * including a negative one, is stored, and an unset one reads 0.
     */
    private int leadDealStage;
    private int leadProduct;
    private int leadProgram;
    private int leadSource;
    /**
     * The status is an int here, while most other beans in this package hold status as a String.
     */
    private int lead_status;
    private String lead_guid;
    private String leadEdc;
    private String leadManager;
    /**
     * The closed value is text, not a boolean; nothing restricts it to any set of values.
     */
    private String leadClosed;

    public int getLeadId() {
        return leadId;
    }

    public void setLeadId(int leadId) {
        this.leadId = leadId;
    }

    public String getLeadName() {
        return leadName;
    }

    public void setLeadName(String leadName) {
        this.leadName = leadName;
    }

    public String getLeadEmail() {
        return leadEmail;
    }

    public void setLeadEmail(String leadEmail) {
        this.leadEmail = leadEmail;
    }

    public String getLeadMobile() {
        return leadMobile;
    }

    public void setLeadMobile(String leadMobile) {
        this.leadMobile = leadMobile;
    }

    public String getLeadCity() {
        return leadCity;
    }

    public void setLeadCity(String leadCity) {
        this.leadCity = leadCity;
    }

    public String getLeadPincode() {
        return leadPincode;
    }

    public void setLeadPincode(String leadPincode) {
        this.leadPincode = leadPincode;
    }

    public String getLeadLat() {
        return leadLat;
    }

    public void setLeadLat(String leadLat) {
        this.leadLat = leadLat;
    }

    public String getLeadLng() {
        return leadLng;
    }

    public void setLeadLng(String leadLng) {
        this.leadLng = leadLng;
    }

    public int getLeadMid() {
        return leadMid;
    }

    public void setLeadMid(int leadMid) {
        this.leadMid = leadMid;
    }

    public String getLead_notes() {
        return lead_notes;
    }

    public void setLead_notes(String lead_notes) {
        this.lead_notes = lead_notes;
    }

    public String getLead_created() {
        return lead_created;
    }

    public void setLead_created(String lead_created) {
        this.lead_created = lead_created;
    }

    public String getLead_updated() {
        return lead_updated;
    }

    public void setLead_updated(String lead_updated) {
        this.lead_updated = lead_updated;
    }

    public int getLead_assign_type() {
        return lead_assign_type;
    }

    public void setLead_assign_type(int lead_assign_type) {
        this.lead_assign_type = lead_assign_type;
    }

    public String getLead_account() {
        return lead_account;
    }

    public void setLead_account(String lead_account) {
        this.lead_account = lead_account;
    }

    public String getLeadCreatedBy() {
        return leadCreatedBy;
    }

    public void setLeadCreatedBy(String leadCreatedBy) {
        this.leadCreatedBy = leadCreatedBy;
    }

    public int getLeadDealStage() {
        return leadDealStage;
    }

    public void setLeadDealStage(int leadDealStage) {
        this.leadDealStage = leadDealStage;
    }

    public int getLeadProduct() {
        return leadProduct;
    }

    public void setLeadProduct(int leadProduct) {
        this.leadProduct = leadProduct;
    }

    public int getLeadProgram() {
        return leadProgram;
    }

    public void setLeadProgram(int leadProgram) {
        this.leadProgram = leadProgram;
    }

    public int getLeadSource() {
        return leadSource;
    }

    public void setLeadSource(int leadSource) {
        this.leadSource = leadSource;
    }

    public int getLead_status() {
        return lead_status;
    }

    public void setLead_status(int lead_status) {
        this.lead_status = lead_status;
    }

    public String getLead_guid() {
        return lead_guid;
    }

    public void setLead_guid(String lead_guid) {
        this.lead_guid = lead_guid;
    }

    public String getLeadEdc() {
        return leadEdc;
    }

    public void setLeadEdc(String leadEdc) {
        this.leadEdc = leadEdc;
    }

    public String getLeadManager() {
        return leadManager;
    }

    public void setLeadManager(String leadManager) {
        this.leadManager = leadManager;
    }

    public String getLeadClosed() {
        return leadClosed;
    }

    public void setLeadClosed(String leadClosed) {
        this.leadClosed = leadClosed;
    }
}
