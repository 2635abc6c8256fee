package com.bralavio.user.Mode.Data;

/**
 * Reply of the WeChat sns/oauth2/access_token call; the field names are those of the reply.
 */
public class WeiXinReturnData {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    @Override
    public String toString() {
        return "WeiXinReturnData{" +
                "access_token=" + access_token +
                ", openid=" + openid +
                '}';
    }
}
