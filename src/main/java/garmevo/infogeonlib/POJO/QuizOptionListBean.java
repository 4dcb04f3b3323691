/*
 * Holds one answer option for a question as four String properties linked by question_id.
 */
package garmevo.infogeonlib.POJO;

public class QuizOptionListBean {
    private String option_id;
    private String question_id;
    private String option;
    /**
     * This is a String, not a boolean. Checking it means comparing text with equals, and a null
     * value matches no literal.
     */
    private String is_correct;

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(String is_correct) {
        this.is_correct = is_correct;
    }
}
