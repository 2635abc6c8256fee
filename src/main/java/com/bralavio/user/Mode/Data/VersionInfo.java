package com.bralavio.user.Mode.Data;

import java.io.Serializable;

/**
 * Latest app version from the server. version is dotted (e.g. "2.3.1"), fileKey the download path,
 * needUpdate a forced update. update is set by the client after comparing versions.
 * Serializable, as it travels in the intent extra "key".
 */
public class VersionInfo implements Serializable {
    private String version;
    private String fileKey;
    private boolean needUpdate;
    private boolean update;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "version=" + version +
                ", fileKey=" + fileKey +
                ", needUpdate=" + needUpdate +
                ", update=" + update +
                '}';
    }
}
