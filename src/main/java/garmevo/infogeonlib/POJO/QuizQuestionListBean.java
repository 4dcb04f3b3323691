package garmevo.infogeonlib.POJO;

public class QuizQuestionListBean {
    private String ques_image;

    public String getQues_image() {
        return ques_image;
    }

    public void setQues_image(String ques_image) {
        this.ques_image = ques_image;
    }
}
