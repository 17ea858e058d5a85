package com.sytania.rpls.http;

import android.content.Context;
import android.widget.Toast;

/**
 * The seat server's reply: code 0 means success, message explains a failure, result is the data.
 */
public class MyResponse<T> {
    private int code;
    private String message;
    private T result;

    /**
     * Code 0 is the only success. Any other code is a failure, and message then says why.
     */
    public boolean respOK() {
        return code == 0;
    }

    public T getResult() {
        return result;
    }

    /**
     * Shows the server's message. SeatConfirmFragment closes its screen before the reply comes, so
     * the context may already be gone; then there is no screen to show it on.
     */
    public void showMeg(Context context) {
        if (context == null) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
