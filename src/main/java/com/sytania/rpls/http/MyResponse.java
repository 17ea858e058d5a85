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

    public boolean respOK() {
        return code == 0;
    }

    public T getResult() {
        return result;
    }

    public void showMeg(Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
