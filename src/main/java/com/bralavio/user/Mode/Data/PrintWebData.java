/*
 * Serializable record of one printable file: its name, creation time, subject, numeric type and
 * status, an id, and four links. Every accessor passes its field through unchanged, so values are
 * exactly what was set or deserialized.
 */
package com.bralavio.user.Mode.Data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape; adding or removing
 * a field changes it for data serialized earlier.
 */
public class PrintWebData implements Serializable{
    private  String fileName;
    private  String createTime;
    /**
     * The type and status fields are plain ints with no constants in this class; they read 0 when
     * absent.
     */
    private int  type;
    private  int status;
    private String subject;
    /**
     * The four link fields form a two-by-two grid: question alone or question with answers, each
     * as HTML and as PDF.
     */
    private String originQuestionHtmlUrl;
    private String originQuestionPdfUrl;
    private String originQuestionWithAnswerHtmlUrl;
    private String originQuestionWithAnswerPdfUrl;
    private String printingId;



    public String getFileName() {
        return fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOriginQuestionHtmlUrl() {
        return originQuestionHtmlUrl;
    }

    public String getOriginQuestionPdfUrl() {
        return originQuestionPdfUrl;
    }

    public String getOriginQuestionWithAnswerHtmlUrl() {
        return originQuestionWithAnswerHtmlUrl;
    }

    public String getOriginQuestionWithAnswerPdfUrl() {
        return originQuestionWithAnswerPdfUrl;
    }

    public String getPrintingId() {
        return printingId;
    }

    public void setOriginQuestionHtmlUrl(String originQuestionHtmlUrl) {
        this.originQuestionHtmlUrl = originQuestionHtmlUrl;
    }

    public void setOriginQuestionPdfUrl(String originQuestionPdfUrl) {
        this.originQuestionPdfUrl = originQuestionPdfUrl;
    }

    public void setOriginQuestionWithAnswerHtmlUrl(String originQuestionWithAnswerHtmlUrl) {
        this.originQuestionWithAnswerHtmlUrl = originQuestionWithAnswerHtmlUrl;
    }

    public void setOriginQuestionWithAnswerPdfUrl(String originQuestionWithAnswerPdfUrl) {
        this.originQuestionWithAnswerPdfUrl = originQuestionWithAnswerPdfUrl;
    }

    public void setPrintingId(String printingId) {
        this.printingId = printingId;
    }
}
