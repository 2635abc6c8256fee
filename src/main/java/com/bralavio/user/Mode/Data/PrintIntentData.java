/*
 * Plain mutable holder for a print request: a subject, a type, start and end times kept as
 * strings, and one int field. All of them are read and written through matching getters and
 * setters, with no checks.
 */
package com.bralavio.user.Mode.Data;

public class PrintIntentData {
    /**
     * Name kept as it stands; it is the only numeric field and reads 0 when never set.
     */
    private int cuoti_time_time;
    private String end_time;
    private String print_subject;
    private String start_time;
    private String type;

    public int getCuoti_time_time() {
        return cuoti_time_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getPrint_subject() {
        return print_subject;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getType() {
        return type;
    }

    public void setCuoti_time_time(int cuoti_time_time) {
        this.cuoti_time_time = cuoti_time_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setPrint_subject(String print_subject) {
        this.print_subject = print_subject;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
