/*
 * Holds one reward record as plain text fields, each read and written through a matching getter
 * and setter with no checks or conversion. Every field, including the amount and the created and
 * updated times, is a String, so callers parse numbers and times themselves. A field that was
 * never set stays null.
 */
package garmevo.infogeonlib.POJO;

public class RewardsDataBean {
    private String rwdid;
    private String cmid;
    private String from_user;
    private String to_user;
    private String title;
    private String description;
    /**
     * A String rather than a boolean, and nothing here limits which values it accepts.
     */
    private String reward_checked;
    private String currency_option;
    /**
     * Kept as text, so "10", "10.00" and "" are all stored as given, and any arithmetic needs a
     * parse by the caller.
     */
    private String amount;
    /**
     * Timestamps are stored exactly as received, with no format enforced and no conversion between
     * created_on and updated_on.
     */
    private String created_on;
    private String updated_on;
    private String created_by;
    private String status;
    /**
     * Set independently of from_user, so nothing in this class keeps the two consistent.
     */
    private String from_name;

    public String getRwdid() {
        return rwdid;
    }

    public void setRwdid(String rwdid) {
        this.rwdid = rwdid;
    }

    public String getCmid() {
        return cmid;
    }

    public void setCmid(String cmid) {
        this.cmid = cmid;
    }

    public String getFrom_user() {
        return from_user;
    }

    public void setFrom_user(String from_user) {
        this.from_user = from_user;
    }

    public String getTo_user() {
        return to_user;
    }

    public void setTo_user(String to_user) {
        this.to_user = to_user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReward_checked() {
        return reward_checked;
    }

    public void setReward_checked(String reward_checked) {
        this.reward_checked = reward_checked;
    }

    public String getCurrency_option() {
        return currency_option;
    }

    public void setCurrency_option(String currency_option) {
        this.currency_option = currency_option;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }
}
