/*
 * Holds three independent String properties: chid, pin_type and form_guid. Each setter stores its
 * argument as given, and a property never set reads null.
 */
package garmevo.infogeonlib.POJO;

public class MyPinsDataBean {
    private String chid;
    private String pin_type;
    private String form_guid;

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getPin_type() {
        return pin_type;
    }

    public void setPin_type(String pin_type) {
        this.pin_type = pin_type;
    }

    public String getForm_guid() {
        return form_guid;
    }

    public void setForm_guid(String form_guid) {
        this.form_guid = form_guid;
    }
}
