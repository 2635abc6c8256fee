/*
 * Decoded reply of the student-side form requests: ApiRequestTask parses the body into it, and
 * callers check status before reading message.
 */
package com.bralavio.user.Mode.Data;

/**
 * Result of a student-side request. status 0 means success.
 */
public class ServiceReturnLoginData {
    /**
     * An int, so a reply with no status key also reads as 0.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ServiceReturnLoginData{" +
                "status=" + status +
                ", message=" + message +
                '}';
    }
}
