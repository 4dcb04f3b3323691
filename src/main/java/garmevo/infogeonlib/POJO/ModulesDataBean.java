/*
 * Holds three independent String properties: firebaseId, mid and chid. Each starts as null and
 * changes only through its own setter, which stores the argument unchecked.
 */
package garmevo.infogeonlib.POJO;

public class ModulesDataBean {
    private String firebaseId;
    private String mid;
    private String chid;

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }
}
