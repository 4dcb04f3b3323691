/*
 * Holds one alert message as seven independent String properties: identifiers, the message text, a
 * time, a type and a viewed time. Every property starts as null and changes only through its own
 * setter.
 */
package garmevo.infogeonlib.POJO;

public class InstantAlertDataBean {
    private String firebaseId;
    private String chatId;
    private String message;
    /**
     * Both time and viewedTime are text. A null viewedTime reads the same as one that was never
     * set, and nothing here checks that viewedTime comes after time.
     */
    private String time;
    private String type;
    private String uid;
    private String viewedTime;

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getViewedTime() {
        return viewedTime;
    }

    public void setViewedTime(String viewedTime) {
        this.viewedTime = viewedTime;
    }
}
