/*
 * Pairs an sid String with a json String. Both start as null, and neither setter checks or parses
 * what it stores.
 */
package garmevo.infogeonlib.POJO;

public class ContentPendingJsonBean {
    private String sid;
    private String json;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
