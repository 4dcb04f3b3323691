/*
 * Holds one pending upload record as four independent properties: an int id and three Strings
 * named json, upload_status and guid. The setters store their argument unchecked.
 */
package garmevo.infogeonlib.POJO;

public class AccountPendingBean {
    /**
     * This is a primitive int, so it reads 0 until setId is called. That cannot be told apart from
     * a stored 0.
     */
    private int id;
    private String json;
    private String upload_status;
    private String guid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
