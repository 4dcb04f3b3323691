package garmevo.infogeonlib.POJO;

public class QuizHeaderListBean {
}
