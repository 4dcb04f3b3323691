/*
 * Carries one form submission as a whole: two integer ids, the complete reply as a JSON string,
 * and a position as latitude and longitude text. The coordinates are neither parsed nor
 * range-checked, so an empty or malformed value passes through unchanged.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportDataJSON {
    private int sid;
    private int nid;
    private String fullJson;
    private String latitude;
    private String longitude;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getFullJson() {
        return fullJson;
    }

    public void setFullJson(String fullJson) {
        this.fullJson = fullJson;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
