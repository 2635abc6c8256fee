/*
 * Holds one paper file's name and path as plain text, stored and returned unchanged; nothing here
 * checks that the path exists.
 */
package com.bralavio.user.Parent.Data;

/**
 * One paper file.
 */
public class PaperPdfData {
    private String fileName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
