/*
 * Holds one score record for a document as ten independent String properties. They include a date,
 * a score, a percentage, a serialized score payload and two status strings. Each value passes
 * through its setter and getter unchanged, and none is derived from another.
 */
package garmevo.infogeonlib.POJO;

public class HTMLScoreInfoDataBean {
    private String mid;
    private String docid;
    private String taken_date;
    /**
     * The score and htmlPercent are text, not numbers. Turning "87.5" into a value needs
     * Double.parseDouble, which throws NumberFormatException on "" and NullPointerException on
     * null.
     */
    private String score;
    /**
     * Names mix camelCase and snake_case, and the accessors copy them verbatim. Bean introspection
     * therefore reports properties named docType and taken_date, not one uniform style.
     */
    private String docType;
    private String docStatus;
    private String htmlPercent;
    private String docScoreData;
    private String completion_status;
    private String success_status;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getTaken_date() {
        return taken_date;
    }

    public void setTaken_date(String taken_date) {
        this.taken_date = taken_date;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public String getHtmlPercent() {
        return htmlPercent;
    }

    public void setHtmlPercent(String htmlPercent) {
        this.htmlPercent = htmlPercent;
    }

    public String getDocScoreData() {
        return docScoreData;
    }

    public void setDocScoreData(String docScoreData) {
        this.docScoreData = docScoreData;
    }

    public String getCompletion_status() {
        return completion_status;
    }

    public void setCompletion_status(String completion_status) {
        this.completion_status = completion_status;
    }

    public String getSuccess_status() {
        return success_status;
    }

    public void setSuccess_status(String success_status) {
        this.success_status = success_status;
    }
}
