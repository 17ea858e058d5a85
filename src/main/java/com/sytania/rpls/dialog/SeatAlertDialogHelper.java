/*
 * Builds the seat-selection alert: a styled dialog with a content area and up to three buttons,
 * labelled cancel, ok and disconnect. The static factories fill a SeatAlertDialog through chained
 * setters that only store values. onCreate, which runs on the first show, binds the views and
 * turns those stored values into text, visibility and content. Any button click cancels the dialog
 * and then calls the matching listener, if one is set. Because the values are applied only in
 * onCreate, setters called after the first show do not change what is displayed.
 */
package com.sytania.rpls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sytania.rpls.R;

/**
 * 选座专用ALert
 */

public class SeatAlertDialogHelper {

    /**
     * Plain-message variant: the content text becomes a centered TextView, and no disconnect text
     * is set, so that button and its divider stay hidden. An empty cancelText hides the cancel
     * button, and an empty okText falls back to the default OK string.
     */
    public static Dialog create(Context context, String content, String cancelText, DialogInterface.OnClickListener cancelListener,
                                String okText, DialogInterface.OnClickListener okListener) {
        return new SeatAlertDialog(context)
                .setOkText(okText)
                .setOkListener(okListener)
                .setCancelText(cancelText)
                .setCancelListener(cancelListener)
                .setContentText(content);
    }

    /**
     * Seat-details variant: inflates the info layout, writes the five strings into its text views
     * and uses the result as the dialog body in place of plain content text. A null or empty
     * disconnectText hides the disconnect button.
     */
    public static Dialog createWithMsgView(Context context,
                                           String hall, String floor, String area, String row, String no,
                                           String disconnectText, DialogInterface.OnClickListener disConnectListenter,
                                           String cancelText, DialogInterface.OnClickListener cancelListener,
                                           String okText, DialogInterface.OnClickListener okListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's own layout parameters are not applied; the view
        // gets default parameters when onCreate adds it to the content frame.
        View msgView = inflater.inflate(R.layout.dialog_alert_seat_info, null, false);
        TextView infoHallView = msgView.findViewById(R.id.info_hall);
        TextView infoFloorView = msgView.findViewById(R.id.info_floor);
        TextView infoAreaView = msgView.findViewById(R.id.info_area);
        TextView infoRowView = msgView.findViewById(R.id.info_row);
        TextView infoNoView = msgView.findViewById(R.id.info_no);
        infoHallView.setText(hall);
        infoFloorView.setText(floor);
        infoAreaView.setText(area);
        infoRowView.setText(row);
        infoNoView.setText(no);
        return new SeatAlertDialog(context)
                .setMsgView(msgView)
                .setCancelText(cancelText)
                .setCancelListener(cancelListener)
                .setDisconnectText(disconnectText)
                .setDisListener(disConnectListenter)
                .setOkText(okText)
                .setOkListener(okListener);
    }

    /**
     * The fields without modifiers are assigned by its view binding during ButterKnife.bind in
     * onCreate; the private fields hold the values set before the dialog is shown.
     */
    public static class SeatAlertDialog extends Dialog {
        FrameLayout dialogContent;
        AppCompatTextView dialogCancel;
        AppCompatTextView dialogOk;
        View btnLine;
        View dialogDisLine;
        AppCompatTextView dialogDisconnect;
        private String cancelText;
        private String okText;
        private String contentText;
        private String disconnectText;
        private View msgView;

        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener disListener;

        public SeatAlertDialog(Context context) {
            super(context, R.style.seatAlertDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_alert_seat);
            ButterKnife.bind(this);
            // These calls must follow ButterKnife.bind because each one writes to bound views.
            // When both contentText and msgView are set, the text view is added first and the
            // message view after it, in the same frame.
            CancelText(cancelText);
            OkText(okText);
            ContentText(contentText);
            disConnectText(disconnectText);
            if (msgView != null) {
                dialogContent.addView(msgView);
            }
        }

        /**
         * cancel() runs before the listener, so the dialog is already closing when the callback
         * fires, and any cancel listener set on the dialog is triggered too. Each button listener
         * receives this dialog and 0 as its which argument.
         */
        public void onViewClicked(View view) {
            cancel();
            switch (view.getId()) {
                case R.id.dialog_cancel:
                    if (cancelListener != null)
                        cancelListener.onClick(SeatAlertDialog.this, 0);
                    break;
                case R.id.dialog_ok:
                    if (okListener != null)
                        okListener.onClick(SeatAlertDialog.this, 0);
                    break;
                case R.id.dialog_disconnect:
                    if (disListener != null)
                        disListener.onClick(SeatAlertDialog.this, 0);
                    break;
            }
        }

        public SeatAlertDialog setCancelListener(DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public SeatAlertDialog setOkListener(DialogInterface.OnClickListener okListener) {
            this.okListener = okListener;
            return this;
        }

        /**
         * An empty or null cancel text hides the cancel button and its divider, leaving the ok
         * button alone in the row; the system cancel string is still set on the hidden view.
         */
        private void CancelText(String cancelText) {
            if (TextUtils.isEmpty(cancelText)) {
                dialogCancel.setText(android.R.string.cancel);
                dialogCancel.setVisibility(View.GONE);
                btnLine.setVisibility(View.GONE);
            } else {
                dialogCancel.setText(cancelText);
                dialogCancel.setVisibility(View.VISIBLE);
                btnLine.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The ok button is always visible; empty or null text falls back to the btnOK string.
         */
        private void OkText(String okText) {
            if (TextUtils.isEmpty(okText)) {
                dialogOk.setText(R.string.btnOK);
            } else {
                dialogOk.setText(okText);
            }
        }

        /**
         * Shows the disconnect button and its divider only for non-empty text, e.g.
         * createWithMsgView with a disconnect label gives three buttons.
         */
        private void disConnectText(String disConnectText) {
            if (TextUtils.isEmpty(disConnectText)) {
                dialogDisconnect.setVisibility(View.GONE);
                dialogDisLine.setVisibility(View.GONE);
            } else {
                dialogDisconnect.setVisibility(View.VISIBLE);
                dialogDisLine.setVisibility(View.VISIBLE);
                dialogDisconnect.setText(disConnectText);
            }
        }

        /**
         * Needs the bound content frame, so it only works after onCreate has run. Each call with
         * non-empty text appends another centered 14sp TextView rather than replacing the earlier
         * one; empty or null text adds nothing.
         */
        public void ContentText(String contentText) {
            if (TextUtils.isEmpty(contentText)) return;
            AppCompatTextView contentTv = new AppCompatTextView(getContext());
            contentTv.setText(contentText);
            contentTv.setTextSize(14);
            contentTv.setGravity(Gravity.CENTER);
            contentTv.setTextColor(ContextCompat.getColor(getContext(), R.color.cl_24));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            dialogContent.addView(contentTv, lp);
        }

        /**
         * Each setter stores its value and returns this for chaining; the value only takes effect
         * if the setter is called before the dialog is first shown.
         */
        public SeatAlertDialog setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public SeatAlertDialog setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public SeatAlertDialog setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public SeatAlertDialog setMsgView(View msgView) {
            this.msgView = msgView;
            return this;
        }

        public SeatAlertDialog setDisconnectText(String disconnectText) {
            this.disconnectText = disconnectText;
            return this;
        }

        public SeatAlertDialog setDisListener(DialogInterface.OnClickListener disListener) {
            this.disListener = disListener;
            return this;
        }
    }

}
