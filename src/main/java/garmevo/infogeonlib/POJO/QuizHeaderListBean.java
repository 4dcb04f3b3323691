/*
 * Holds one quiz header as three independent String properties: quiz_id, mid and title. Each reads
 * null until its setter is called.
 */
package garmevo.infogeonlib.POJO;

public class QuizHeaderListBean {
    private String quiz_id;
    private String mid;
    private String title;

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
