/*
 * Carries everything one upload needs. The key id, secret and security token authorize the client
 * against endpoint and bucket, and the local file at filePath is written to the object key
 * uploadImgPath. Each getter returns the stored value unchanged, so the caller sees the ticket
 * exactly as it was parsed.
 */
package com.bralavio.user.Mode.Data;

/**
 * Upload ticket from the server (short-lived STS credentials, endpoint, bucket and the object key
 * uploadImgPath). filePath is the local file, set by the caller after parsing.
 */
public class OssEntity {
    /**
     * These three credentials only work together: the token is valid solely with the key id and
     * secret issued alongside it. The whole set expires, so a ticket is fetched for an upload
     * rather than kept for later ones.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String endpoint;
    private String bucket;
    /**
     * Names the remote object key inside the bucket, not a place on the device; the local file is
     * given by filePath.
     */
    private String uploadImgPath;
    private String filePath;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getUploadImgPath() {
        return uploadImgPath;
    }

    public void setUploadImgPath(String uploadImgPath) {
        this.uploadImgPath = uploadImgPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "OssEntity{" +
                "accessKeyId=" + accessKeyId +
                ", accessKeySecret=" + accessKeySecret +
                ", securityToken=" + securityToken +
                ", endpoint=" + endpoint +
                ", bucket=" + bucket +
                ", uploadImgPath=" + uploadImgPath +
                ", filePath=" + filePath +
                '}';
    }
}
