/*
 * A mutable holder for a single String, chid, which starts as null.
 */
package garmevo.infogeonlib.POJO;

public class ContentListDataBean {
    private String chid;

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }
}
