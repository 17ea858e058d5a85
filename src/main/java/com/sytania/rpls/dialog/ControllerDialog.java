/*
 * A full-width dialog pinned to the bottom of the screen that drives the lights. A color seek bar
 * and an alpha seek bar pick color and brightness, one radio group picks a light mode, and a
 * second picks a reaction level. Every change converts the color and alpha fraction into bytes
 * with Protocol.RGB888ToByteWithPercent and sends them. Choosing in one group clears the other,
 * with listeners detached around each programmatic change so it sends nothing extra. Light mode
 * changes go through MainActivity.writeProtocolData, while reaction changes write a controlLight2
 * command straight to the Bluetooth device.
 */
package com.sytania.rpls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.app.MainActivity;
import com.sytania.rpls.protocol.Protocol;
import com.sytania.rpls.widget.ColorSeekBar;

public class ControllerDialog extends Dialog implements
        ColorSeekBar.OnColorChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set by ButterKnife.bind in onCreate, so these are null before the dialog is created.
     */
    ColorSeekBar colorSeekBar;
    ColorSeekBar alphaSeekBar;
    RadioGroup radioGroup;
    RadioGroup reactionGroup;
    AppCompatCheckedTextView reactionMode;

    // light modes: 0 off, 1 always on, 4 flash, 6 candle, 7 party, 8 rainbow, 9 multi color
    private byte rgbMode = 1;
    // reaction levels: 0 low, 1 medium, 2 high
    private byte reactMode = 0;

    public ControllerDialog(@NonNull Context context) {
        super(context, R.style.bottomDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_controller);
        // Must follow setContentView, since the binding looks the views up in the window's
        // content.
        ButterKnife.bind(this);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Setting the width to the display width makes the dialog span the screen.
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(layoutParams);
        }

        setCanceledOnTouchOutside(true);

        colorSeekBar.setColorChangeListener(this);
        // The alpha bar's own color argument is ignored; moving it resends the main color with the
        // new alpha taken from getAlphaPercentValue.
        alphaSeekBar.setColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int color) {
                ControllerDialog.this.onColorChangeListener(colorSeekBar.getColor());
            }
        });

        radioGroup.setOnCheckedChangeListener(this);
        reactionGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onColorChangeListener(int color) {
        // Detached so the programmatic check below does not re-enter onCheckedChanged and send a
        // second command.
        radioGroup.setOnCheckedChangeListener(null);
        // Restores the light mode button from rgbMode, because choosing a reaction level clears
        // this group while rgbMode still holds the last mode.
        switch (rgbMode) {
            case 1:
                radioGroup.check(R.id.always);
                break;
            case 4:
                radioGroup.check(R.id.flash);
                break;
            case 6:
                radioGroup.check(R.id.candle);
                break;
            case 7:
                radioGroup.check(R.id.party);
                break;
            case 8:
                radioGroup.check(R.id.rainbow);
                break;
            case 0:
                radioGroup.check(R.id.lightOff);
                break;
            case 9:
                radioGroup.check(R.id.multi);
                break;
        }
        byte[] rgb = Protocol.RGB888ToByteWithPercent(color, getAlphaPercentValue());
        // clearCheck notifies the listener with -1, so the reaction listener is removed around it.
        reactionGroup.setOnCheckedChangeListener(null);
        reactionGroup.clearCheck();
        reactionGroup.setOnCheckedChangeListener(this);
        reactionMode.setChecked(false);

        // Reads rgbMode back from the button just checked, keeping the field and the group in step
        // before sending.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.always:
                rgbMode = 1;
                break;
            case R.id.flash:
                rgbMode = 4;
                break;
            case R.id.candle:
                rgbMode = 6;
                break;
            case R.id.party:
                rgbMode = 7;
                break;
            case R.id.rainbow:
                rgbMode = 8;
                break;
            case R.id.lightOff:
                rgbMode = 0;
                break;
            case R.id.multi:
                rgbMode = 9;
                break;
        }
        // A color change always turns reaction mode off and sends the light mode command.
        MainActivity.writeProtocolData(rgbMode, reactMode, rgb);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        byte[] rgb = Protocol.RGB888ToByteWithPercent(colorSeekBar.getColor(), getAlphaPercentValue());

        // Reaction branch: it turns the reaction indicator on and clears the light mode buttons
        // without running the light mode branch.
        if (group == reactionGroup) {
            reactionMode.setChecked(true);
            radioGroup.setOnCheckedChangeListener(null);
            radioGroup.clearCheck();
            radioGroup.setOnCheckedChangeListener(this);
            switch (checkedId) {
                case R.id.reactionH:
                    reactMode = 2;
                    break;
                case R.id.reactionM:
                    reactMode = 1;
                    break;
                case R.id.reactionL:
                    reactMode = 0;
                    break;
            }
            // The high bit is set on the kept rgbMode, so mode 4 is sent as 0x84; reactMode goes
            // with it unchanged.
            byte[] cmd = Protocol.controlLight2(rgb, (byte) (rgbMode | 0x80), reactMode, (byte) 0x80);
            Bluetooth.getInstance().writeDevice(cmd);
        } else if (group == radioGroup){
            // Light mode branch: it silently clears the reaction buttons and turns the reaction
            // indicator off.
            reactionGroup.setOnCheckedChangeListener(null);
            reactionGroup.clearCheck();
            reactionGroup.setOnCheckedChangeListener(this);
            reactionMode.setChecked(false);
            switch (checkedId) {
                case R.id.always:
                    rgbMode = 1;
                    break;
                case R.id.flash:
                    rgbMode = 4;
                    break;
                case R.id.candle:
                    rgbMode = 6;
                    break;
                case R.id.party:
                    rgbMode = 7;
                    break;
                case R.id.rainbow:
                    rgbMode = 8;
                    break;
                case R.id.lightOff:
                    rgbMode = 0;
                    break;
                case R.id.multi:
                    rgbMode = 9;
                    break;
            }
            // Sends the new mode with the last reactMode, which is kept even though its buttons
            // are now cleared.
            MainActivity.writeProtocolData(rgbMode, reactMode, rgb);
        }
    }

    // maps the alpha seek bar color (0xFF000000..0xFFFFFFFF) to 0..1
    private float getAlphaPercentValue() {
        // Both ints are negative as signed values, but color minus min stays within 0..16777215.
        // For example, 0xFF808080 minus 0xFF000000 is 8421504, and 8421504 / 16777215 gives about
        // 0.502.
        int color = alphaSeekBar.getColor();
        int min = 0xff << 24;
        int max = 0xffffffff;
        color = color - min;
        return (float) color/(float)(max-min);
    }
}
