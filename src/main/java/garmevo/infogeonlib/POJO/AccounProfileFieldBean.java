/*
 * Holds one profile field and one value for it as seven independent String properties. Each
 * property is read and written only through its own getter and setter pair. The class enforces no
 * link between the properties: setting profile_value does not touch profile_value_id or
 * profile_field_id, and every property starts as null.
 */
package garmevo.infogeonlib.POJO;

public class AccounProfileFieldBean {
    private String profile_field_id;
    private String profile_field_name;
    private String profile_field_option;
    private String profile_status;
    /**
     * The weight is stored as text, so ordering by it needs parsing first. Compared as Strings,
     * "10" sorts before "9", because '1' is less than '9'.
     */
    private String profile_field_weight;
    private String profile_value_id;
    private String profile_value;

    public String getProfile_field_id() {
        return profile_field_id;
    }

    public void setProfile_field_id(String profile_field_id) {
        this.profile_field_id = profile_field_id;
    }

    public String getProfile_field_name() {
        return profile_field_name;
    }

    public void setProfile_field_name(String profile_field_name) {
        this.profile_field_name = profile_field_name;
    }

    public String getProfile_field_option() {
        return profile_field_option;
    }

    public void setProfile_field_option(String profile_field_option) {
        this.profile_field_option = profile_field_option;
    }

    public String getProfile_status() {
        return profile_status;
    }

    public void setProfile_status(String profile_status) {
        this.profile_status = profile_status;
    }

    public String getProfile_field_weight() {
        return profile_field_weight;
    }

    public void setProfile_field_weight(String profile_field_weight) {
        this.profile_field_weight = profile_field_weight;
    }

    public String getProfile_value_id() {
        return profile_value_id;
    }

    public void setProfile_value_id(String profile_value_id) {
        this.profile_value_id = profile_value_id;
    }

    public String getProfile_value() {
        return profile_value;
    }

    /**
     * The setter stores the reference exactly as given, with no trimming or null check. An empty
     * string and null therefore stay distinct values.
     */
    public void setProfile_value(String profile_value) {
        this.profile_value = profile_value;
    }
}
