/*
 * Holds one alert entry as eight independent String properties: identifiers, a discussion token, a
 * time, a status, a title and a mute status. The class stores each value as given and derives
 * nothing.
 */
package garmevo.infogeonlib.POJO;

public class InstantAlertBean {
    private String alertId;
    private String aid;
    private String nid;
    private String discussion_token;
    /**
     * The time is held as text, so comparing two alerts by time requires parsing with a known
     * format first.
     */
    private String exception_time;
    private String status;
    private String title;
    /**
     * muteStatus is kept separate from status; setting one never changes the other.
     */
    private String muteStatus;

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getDiscussion_token() {
        return discussion_token;
    }

    public void setDiscussion_token(String discussion_token) {
        this.discussion_token = discussion_token;
    }

    public String getException_time() {
        return exception_time;
    }

    public void setException_time(String exception_time) {
        this.exception_time = exception_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMuteStatus() {
        return muteStatus;
    }

    public void setMuteStatus(String muteStatus) {
        this.muteStatus = muteStatus;
    }
}
