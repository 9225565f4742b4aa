// Stand-in for android-query's AjaxStatus: the outcome of one request.
package com.androidquery.callback;

public class AjaxStatus {

    private final int code;
    private final String message;
    private final String error;

    public AjaxStatus(int code, String message, String error) {
        this.code = code;
        this.message = message;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
