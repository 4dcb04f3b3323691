package garmevo.infogeonlib.POJO;

/**
 * A report field ready to upload: the same field id, value and type as a stored report field.
 */
public class PeriodicDoneReportDetailsBean extends WebformReportDataBean {
}
