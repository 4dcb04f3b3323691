package garmevo.infogeonlib.POJO;

/**
 * Holds one chat message as eleven independent String properties: keys and ids, the text, sender
 * name, sender id, a photo URL, a timestamp, two flags and a status. Values pass through the
 * setters and getters unchanged. Its only constructor takes no arguments, so every property starts
 * as null and is filled in afterwards by setters.
 */
public class ModuleChatDataBean {
    private String keyId;
    private String firebaseId;
    private String messageId;
    private String text;
    private String senderName;
    private String senderId;
    private String photoURL;
    private String timestamp;
    private String isLike;
    /**
     * Both isLike and isReply are Strings rather than booleans. Testing one means comparing text
     * with equals, and a null value matches no literal.
     */
    private String isReply;
    private String status;

    /**
     * This is the only constructor and sets nothing. Declaring it explicitly keeps a public
     * no-argument constructor available even if other constructors are added.
     */
    public ModuleChatDataBean() {
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsReply() {
        return isReply;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
