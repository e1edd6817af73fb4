package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A failed request as the data models report it: the HTTP code (503 for a transport failure) and
 * its message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMsg {

    private int code;
    private String message;

    public ErrorMsg() {
    }

    public ErrorMsg(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
