/*
 * Holds one document entry: an int doc_completed and two Strings, mdid and file_name.
 */
package garmevo.infogeonlib.POJO;

public class ModuleDocumentsDataBean {
    /**
     * A primitive int, read as 0 until set, with no range check on stored values.
     */
    private int doc_completed;
    private String mdid;
    private String file_name;

    public int getDoc_completed() {
        return doc_completed;
    }

    public void setDoc_completed(int doc_completed) {
        this.doc_completed = doc_completed;
    }

    public String getMdid() {
        return mdid;
    }

    public void setMdid(String mdid) {
        this.mdid = mdid;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}
