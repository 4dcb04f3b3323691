/*
 * Holds one quiz question as four String properties, with quiz_id tying it to a quiz header.
 */
package garmevo.infogeonlib.POJO;

public class QuizQuestionListBean {
    private String question_id;
    private String quiz_id;
    private String question;
    /**
     * The image reference is plain text. A null or empty value is stored as given, and nothing
     * here loads or checks it.
     */
    private String ques_image;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQues_image() {
        return ques_image;
    }

    public void setQues_image(String ques_image) {
        this.ques_image = ques_image;
    }
}
