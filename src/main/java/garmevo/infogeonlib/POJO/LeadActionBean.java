/*
 * Holds one action taken on a lead as six properties: five Strings and an int type code. Each
 * setter stores its argument unchanged and no property depends on another.
 */
package garmevo.infogeonlib.POJO;

public class LeadActionBean {
    private String lead_action_name;
    private String lead_action_desc;
    /**
     * The type is a primitive int with no range check. It reads 0 until set, and any int,
     * including a negative one, is accepted.
     */
    private int lead_action_type;
    private String lead_action_value;
    private String lead_action_guid;
    /**
     * The creation time is text in whatever format was supplied.
     */
    private String lead_action_created;

    public String getLead_action_name() {
        return lead_action_name;
    }

    public void setLead_action_name(String lead_action_name) {
        this.lead_action_name = lead_action_name;
    }

    public String getLead_action_desc() {
        return lead_action_desc;
    }

    public void setLead_action_desc(String lead_action_desc) {
        this.lead_action_desc = lead_action_desc;
    }

    public int getLead_action_type() {
        return lead_action_type;
    }

    public void setLead_action_type(int lead_action_type) {
        this.lead_action_type = lead_action_type;
    }

    public String getLead_action_value() {
        return lead_action_value;
    }

    public void setLead_action_value(String lead_action_value) {
        this.lead_action_value = lead_action_value;
    }

    public String getLead_action_guid() {
        return lead_action_guid;
    }

    public void setLead_action_guid(String lead_action_guid) {
        this.lead_action_guid = lead_action_guid;
    }

    public String getLead_action_created() {
        return lead_action_created;
    }

    public void setLead_action_created(String lead_action_created) {
        this.lead_action_created = lead_action_created;
    }
}
