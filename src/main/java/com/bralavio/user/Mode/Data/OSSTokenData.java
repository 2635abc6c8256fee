/*
 * Carries a type, an access key id, a secret key id, a security token and a directory. It is built
 * either empty and filled through setters, or all at once through the five-argument constructor,
 * and every accessor passes its value through unchanged.
 */
package com.bralavio.user.Mode.Data;

public class OSSTokenData {
    private   String type;
    private String accessKeyID;
    /**
     * The field name is capitalised, so the constructor and setDir assign it without "this."
     * because the parameter name differs in case.
     */
    private String Dir;
    private String secretKeyID;
    private String securityToken;

    public OSSTokenData(){
    }

    public OSSTokenData(String type, String accessKeyID, String dir, String secretKeyID, String securityToken) {
        this.type = type;
        this.accessKeyID = accessKeyID;
        Dir = dir;
        this.secretKeyID = secretKeyID;
        this.securityToken = securityToken;
    }

    public String getAccessKeyID() {
        return accessKeyID;
    }

    public String getDir() {
        return Dir;
    }

    public String getSecretKeyID() {
        return secretKeyID;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    /**
     * Returns the string field typed as Object, so callers need a cast or toString to use it as
     * text.
     */
    public Object getType() {
        return type;
    }

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }

    public void setDir(String dir) {
        Dir = dir;
    }

    public void setSecretKeyID(String secretKeyID) {
        this.secretKeyID = secretKeyID;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {

        // Builds one comma-separated line of key:value pairs covering all five fields, in
        // declaration order.
        String temp ="type:"+ type + "," ;temp+=      "accessKeyID:"+ accessKeyID+"," ;temp+=      "Dir:"+ Dir +","; temp+=     "secretKeyID:"+ secretKeyID+"," ;temp+=      "securityToken:"+ securityToken;
        return temp;
    }
}
