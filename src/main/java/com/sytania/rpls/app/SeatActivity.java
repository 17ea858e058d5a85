/*
 * Seat screen that shows one of two fragments in R.id.content: a seat chooser or a seat
 * confirmation. The fragment is picked from the Bluetooth seat at creation and then changed by
 * each SeatEvent from the bus. Fragment references are saved and restored through the
 * FragmentManager, so a recreated activity reuses them instead of adding copies. When there is no
 * connection, a dialog explains this and finishes the screen once it is confirmed or cancelled.
 */
package com.sytania.rpls.app;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.event.SeatEvent;
import com.sytania.rpls.model.Seat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeatActivity extends AppCompatActivity{
    @BindView(R.id.title)
    AppCompatTextView title;
    @BindView(R.id.background)
    AppCompatImageView background;
    SeatChooseFragment chooseFragment;
    SeatConfirmFragment confirmFragment;
    /**
     * The type last passed to showFragment, 0 until the first call; showFragment returns early
     * when asked for it again.
     */
    private int currType;

    @OnClick(R.id.back)
    public void onViewClicked() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat);
        ButterKnife.bind(this);
        title.setText(R.string.seatInfoTitle);

        // #88000000 is black at alpha 0x88 (136 of 255); SRC_ATOP draws it over the wallpaper
        // loaded next, dimming it.
        background.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
        MainActivity.showWallpager(this,background);
        EventBus.getDefault().register(this);
        // Restoring before showFragment lets it find fragments already in the manager and attach
        // them. currType is not saved, so the first call after recreation always runs.
        if (savedInstanceState != null) {

            chooseFragment = (SeatChooseFragment) getSupportFragmentManager().getFragment(savedInstanceState, SeatChooseFragment.TAG);
            confirmFragment = (SeatConfirmFragment) getSupportFragmentManager().getFragment(savedInstanceState, SeatConfirmFragment.TAG);

        }
        Seat seat=Bluetooth.getInstance().getSeat();
        // The chooser for no seat or one whose isSeat() is false, otherwise the confirmation.
        showFragment(seat==null||!seat.isSeat()?SeatEvent.TYPE_CHOOSE:SeatEvent.TYPE_CONFIRM);


        if (!Bluetooth.getInstance().hadConnection()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(SeatActivity.this);
            builder.setTitle(R.string.seatInfoNoConcert);
            builder.setMessage(R.string.seatInfoNoConcertText);
            // The button only cancels the dialog, and the cancel listener finishes the activity,
            // so both OK and back leave the screen.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SeatActivity.this.finish();
                }
            });
            builder.show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SeatEvent from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only fragments that were created are stored; showFragment adds each one to the manager
        // in the same transaction that creates it.
        if (chooseFragment != null)
            getSupportFragmentManager().putFragment(outState, SeatChooseFragment.TAG, chooseFragment);
        if (confirmFragment != null)
            getSupportFragmentManager().putFragment(outState, SeatConfirmFragment.TAG, confirmFragment);
    }

    /**
     * Runs on the main thread, as fragment transactions need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SeatStatus(SeatEvent event) {
        showFragment(event.getType());
    }

    // TYPE_CHOOSE shows the seat chooser, TYPE_CONFIRM the seat confirmation
    private void showFragment(int type) {
        if (currType == type) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Any other type commits an empty transaction but still updates currType.
        switch (type) {

            case SeatEvent.TYPE_CHOOSE:
                if (chooseFragment == null) {
                    chooseFragment = SeatChooseFragment.newInstance();
                }
                // Each fragment is added only once; later switches only detach and attach it.
                // Detaching keeps the fragment in the manager but removes its view.
                if (!chooseFragment.isAdded()) {
                    fragmentTransaction.add(R.id.content, chooseFragment, SeatChooseFragment.TAG);
                }

                if (confirmFragment != null) fragmentTransaction.detach(confirmFragment);
                fragmentTransaction.attach(chooseFragment);
                break;
            case SeatEvent.TYPE_CONFIRM:
                if (confirmFragment == null) {
                    confirmFragment = SeatConfirmFragment.newInstance();
                }
                if (!confirmFragment.isAdded()) {
                    fragmentTransaction.add(R.id.content, confirmFragment, SeatConfirmFragment.TAG);
                }

                if (chooseFragment != null) fragmentTransaction.detach(chooseFragment);
                fragmentTransaction.attach(confirmFragment);

                break;

        }
        // SeatEvent is also delivered while stopped, after state is saved, where commit() fails.
        fragmentTransaction.commitAllowingStateLoss();
        currType = type;
    }

}
