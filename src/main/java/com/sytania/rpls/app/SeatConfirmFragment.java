/*
 * Shows the seat held by the Bluetooth singleton and lets the user either go back to choosing or
 * confirm. Going back clears that seat and posts a choose SeatEvent. Confirming requests the
 * seat's light data by area id, row and number, then finishes the host activity at once. On
 * success, the callback stores the returned list and a fresh random version, then asks Bluetooth
 * to write the seat light data. The labels are filled in onResume from the stored seat.
 */
package com.sytania.rpls.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.event.SeatEvent;
import com.sytania.rpls.http.MyResponse;
import com.sytania.rpls.http.OKHttpManager;
import com.sytania.rpls.http.SeatInterface;
import com.sytania.rpls.model.Seat;
import com.sytania.rpls.model.SeatLightData;

import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SeatConfirmFragment extends BaseFragment {

    public static final String TAG = SeatConfirmFragment.class.getSimpleName();

    Unbinder unbinder;

    AppCompatTextView infoHall;
    AppCompatTextView infoFloor;
    AppCompatTextView infoArea;
    AppCompatTextView infoRow;
    AppCompatTextView infoNo;

    public static SeatConfirmFragment newInstance() {
        return new SeatConfirmFragment();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirm_try:
                // Clearing the stored seat first means a later confirm cannot reuse the old one.
                Bluetooth.getInstance().setSeat(null);
                EventBus.getDefault().post(new SeatEvent(SeatEvent.TYPE_CHOOSE));
                break;
            case R.id.confirm_complete:
                downloadSeatData();
                break;
        }
    }

    private void downloadSeatData() {
        Seat seat = Bluetooth.getInstance().getSeat();
        // A complete stored seat is required; otherwise the tap is ignored and the activity stays
        // open.
        if (seat == null || !seat.isSeat()) return;

        // Cleared before the request, so a failed download leaves no stale list from an earlier
        // seat.
        Bluetooth.getInstance().setLightDataList(null);
        SeatInterface.downloadSeatData(seat.getArea().getId(), seat.getRow(),
                seat.getNo(), new OKHttpManager.MyCallback<MyResponse<List<SeatLightData>>>() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        SeatConfirmFragment.this.removeCall(call);
                        // The context check guards the toast, since the activity may already have
                        // finished by the time this runs.
                        if (SeatConfirmFragment.this.getContext() != null)
                            Toast.makeText(SeatConfirmFragment.this.getContext(), R.string.toastNetError, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(MyResponse<List<SeatLightData>> response, Call call, Response response2) {
                        // Bluetooth is updated only for a response that passes respOK; otherwise
                        // showMeg reports it.
                        if (response.respOK()) {
                            Bluetooth.getInstance().setLightDataList(response.getResult());
                            Random random = new Random();
                            // The version is a random 64-bit value, not derived from the data, so
                            // each successful download almost surely gets a new one.
                            Bluetooth.getInstance().setSeatLightVersion(random.nextLong());
                            Bluetooth.getInstance().shouldWriteSeatLightData();
                        } else {
                            response.showMeg(SeatConfirmFragment.this.getContext());
                        }
                    }
                });

        // Runs right after the request is started, without waiting for either callback, so the
        // callbacks may run after the activity is gone.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seat_confirm, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, so the labels match whatever seat is stored when the fragment comes
        // back into view.
        Seat seat = Bluetooth.getInstance().getSeat();
        // With no complete seat, the labels keep whatever text the layout holds.
        if (seat != null && seat.isSeat()) {
            infoHall.setText(seat.getHall().getHallName());
            infoFloor.setText(seat.getFloor().getFloorName());
            infoArea.setText(seat.getArea().getAreaName());
            infoRow.setText(seat.getRow());
            infoNo.setText(seat.getNo());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
