/*
 * Holds eight String fields, each with a getter and setter; no value is checked or converted.
 */
package com.ixrazo.bean;

public class LotteryInfoEntity {

    /**
     * id and issue are Strings here, while NIneVent stores them as int and long. Values moving
     * between the two classes need parsing.
     */
    private String id;
    private String issue;
    private String number;
    private String mark;
    private String refer;
    private String outcome;
    /**
     * luck_code is a String here but an int in NIneVent. A code such as "007" keeps its leading
     * zeros only as text.
     */
    private String luck_code;
    private String mark_time;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getIssue() {
        return issue;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getRefer() {
        return refer;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setLuck_code(String luck_code) {
        this.luck_code = luck_code;
    }

    public String getLuck_code() {
        return luck_code;
    }

    public void setMark_time(String mark_time) {
        this.mark_time = mark_time;
    }

    public String getMark_time() {
        return mark_time;
    }

}
