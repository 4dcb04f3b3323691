/*
 * Holds one summary record as twelve independent String properties. They cover identifiers, a doc
 * and entity type, three running totals, two timestamps and a status. Nothing is computed inside
 * the class: every getter returns exactly what the matching setter last stored, or null if it was
 * never set. Numeric-looking values arrive and leave as text, so any arithmetic or ordering
 * happens outside this bean.
 */
package garmevo.infogeonlib.POJO;

public class DocumentSummaryBean {
    private String id;
    private String cmid;
    private String mid;
    private String doc_type;
    private String entity_type;
    private String entity_id;
    /**
     * The three totals are Strings, so incrementing one means parsing it first. For example,
     * Integer.parseInt("4") + 1 gives 5. A null value makes parseInt throw NumberFormatException,
     * and so does a non-numeric one such as "4.5".
     */
    private String total_count;
    private String total_time;
    private String total_likes;
    /**
     * Both timestamps are kept as text in whatever format the setter received. Nothing here
     * parses, validates or orders them.
     */
    private String created_on;
    private String updated_on;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCmid() {
        return cmid;
    }

    public void setCmid(String cmid) {
        this.cmid = cmid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getUpdated_on() {
        return updated_on;
    }

    public void setUpdated_on(String updated_on) {
        this.updated_on = updated_on;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
