/*
 * Holds one answer to a question as three independent Strings: the question guid, the submission
 * time as text and the answered value. Each reads null until set.
 */
package garmevo.infogeonlib.POJO;

public class RespondQuestionBean {
    private String guid;
    private String submittedTime;
    private String answeredValue;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }

    public String getAnsweredValue() {
        return answeredValue;
    }

    public void setAnsweredValue(String answeredValue) {
        this.answeredValue = answeredValue;
    }
}
