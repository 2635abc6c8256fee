/*
 * Holds one decoded server reply. The private fields are filled by matching reply keys to field
 * names, so a key with no matching field is dropped and a missing key leaves its field null.
 * Callers read status, code and the two message fields as plain text, and pull their own values
 * out of data.
 */
package com.bralavio.user.Base;

import com.google.gson.JsonObject;

/**
 * 服务器统一返回结构: status("success" 表示成功), code, message/msg, result, data.
 * Gson fills the fields from the reply; data stays a JsonObject so each caller reads its own keys.
 */
public class ApiResponse {
    private String status;
    private String code;
    private String message;
    private String msg;
    private String result;
    /**
     * Kept as a raw JsonObject and null when the reply has no data key, so each reader checks it
     * before calling has or get on it.
     */
    private JsonObject data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                ", data=" + data +
                '}';
    }
}
