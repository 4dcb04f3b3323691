/*
 * Holds one value entry for an account's field as six independent String properties. Each starts
 * as null and is replaced only by its own setter. No setter checks or cross-checks the others, so
 * a bean can carry a field_value with no field_id at all.
 */
package garmevo.infogeonlib.POJO;

public class AccountProfileFieldDataBean {
    private String field_id;
    private String field_value_id;
    /**
     * The id is held as a String rather than a number. Two beans with equal ids hold equal but
     * possibly distinct String objects, so comparing them needs equals rather than ==.
     */
    private String account_id;
    private String field_guid;
    private String field_value;
    /**
     * The status is free text; any String, including null, is accepted.
     */
    private String field_status;

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public String getField_value_id() {
        return field_value_id;
    }

    public void setField_value_id(String field_value_id) {
        this.field_value_id = field_value_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getField_guid() {
        return field_guid;
    }

    public void setField_guid(String field_guid) {
        this.field_guid = field_guid;
    }

    public String getField_value() {
        return field_value;
    }

    public void setField_value(String field_value) {
        this.field_value = field_value;
    }

    public String getField_status() {
        return field_status;
    }

    public void setField_status(String field_status) {
        this.field_status = field_status;
    }
}
