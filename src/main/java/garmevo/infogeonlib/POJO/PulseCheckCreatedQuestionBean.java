/*
 * Holds one created question as five independent String properties: a guid, an assigned group, a
 * title, a type and a created date. Nothing links or validates them, and each reads null until
 * set.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckCreatedQuestionBean {
    private String guid;
    private String assignedGroup;
    private String questionTitle;
    private String questionType;
    /**
     * The created date is text in whatever format was supplied, so ordering questions by it needs
     * parsing first.
     */
    private String createdDate;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAssignedGroup() {
        return assignedGroup;
    }

    public void setAssignedGroup(String assignedGroup) {
        this.assignedGroup = assignedGroup;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
