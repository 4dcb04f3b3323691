package garmevo.infogeonlib.POJO;

public class QuizOptionListBean {
}
