/*
 * Holds one lead configuration entry as nine properties. Five are ints (id, type, default type,
 * weight, status), and the name, description and two timestamps are Strings. Getters return
 * exactly what the setters stored. The int properties read 0 until set, while the String ones read
 * null, so an unset bean mixes the two defaults.
 */
package garmevo.infogeonlib.POJO;

public class LeadConfigBean {
    /**
     * This is a primitive int, so an unset id and an id of 0 look the same to any caller of
     * getLead_configid.
     */
    private int lead_configid;
    private int lead_config_type;
    private int lead_default_type;
    /**
     * Unlike the text weight in the profile field bean, this weight is an int and compares
     * numerically: 9 < 10, whereas the Strings "9" and "10" would order the other way.
     */
    private int lead_config_weight;
    private String lead_config_name;
    private String lead_config_desc;
    /**
     * Both timestamps are plain text with no parsing or ordering applied.
     */
    private String lead_config_created_on;
    private String lead_config_updated_on;
    /**
     * The status is an int code with no range check; any int is stored as given.
     */
    private int lead_config_status;

    public int getLead_configid() {
        return lead_configid;
    }

    public void setLead_configid(int lead_configid) {
        this.lead_configid = lead_configid;
    }

    public int getLead_config_type() {
        return lead_config_type;
    }

    public void setLead_config_type(int lead_config_type) {
        this.lead_config_type = lead_config_type;
    }

    public int getLead_default_type() {
        return lead_default_type;
    }

    public void setLead_default_type(int lead_default_type) {
        this.lead_default_type = lead_default_type;
    }

    public int getLead_config_weight() {
        return lead_config_weight;
    }

    public void setLead_config_weight(int lead_config_weight) {
        this.lead_config_weight = lead_config_weight;
    }

    public String getLead_config_name() {
        return lead_config_name;
    }

    public void setLead_config_name(String lead_config_name) {
        this.lead_config_name = lead_config_name;
    }

    public String getLead_config_desc() {
        return lead_config_desc;
    }

    public void setLead_config_desc(String lead_config_desc) {
        this.lead_config_desc = lead_config_desc;
    }

    public String getLead_config_created_on() {
        return lead_config_created_on;
    }

    public void setLead_config_created_on(String lead_config_created_on) {
        this.lead_config_created_on = lead_config_created_on;
    }

    public String getLead_config_updated_on() {
        return lead_config_updated_on;
    }

    public void setLead_config_updated_on(String lead_config_updated_on) {
        this.lead_config_updated_on = lead_config_updated_on;
    }

    public int getLead_config_status() {
        return lead_config_status;
    }

    public void setLead_config_status(int lead_config_status) {
        this.lead_config_status = lead_config_status;
    }
}
