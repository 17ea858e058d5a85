/*
 * Lets the user build a Seat step by step. A hall picker dialog sets the hall and floor, then a
 * seat picker dialog for that hall sets the area, row and number, and each result is shown in a
 * text label. Clicks reach onViewClicked through the view binding, which is attached in
 * onCreateView and released in onDestroyView. The complete button passes the seat to the Bluetooth
 * singleton and posts a confirm SeatEvent on the default EventBus, but only once seat.isSeat() is
 * true.
 */
package com.sytania.rpls.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sytania.rpls.Bluetooth;
import com.sytania.rpls.R;
import com.sytania.rpls.dialog.HallPickerDialog;
import com.sytania.rpls.dialog.SeatPickerDialog;
import com.sytania.rpls.event.SeatEvent;
import com.sytania.rpls.model.Area;
import com.sytania.rpls.model.Floor;
import com.sytania.rpls.model.Hall;
import com.sytania.rpls.model.Seat;

import org.greenrobot.eventbus.EventBus;

public class SeatChooseFragment extends BaseFragment implements
        HallPickerDialog.OnChooseHallListener, SeatPickerDialog.OnChooseSeatListener {

    public static final String TAG = SeatChooseFragment.class.getSimpleName();

    Unbinder unbinder;

    private HallPickerDialog hallPickerDialog;
    private SeatPickerDialog seatPickerDialog;

    /**
     * Built up across both dialogs; its hall must be set before the seat picker can open.
     */
    private Seat seat = new Seat();

    /**
     * Set by the view binding and cleared by unbind, so these are null between onDestroyView and
     * the next onCreateView.
     */
    AppCompatTextView performanceText;
    AppCompatTextView seatText;

    public static SeatChooseFragment newInstance() {
        return new SeatChooseFragment();
    }

    /**
     * Called for the three clickable views wired by the binding; any other id falls through with
     * no effect.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.performance_text:
                showHallDialog();
                break;
            case R.id.seat_text:
                showSeatDialog();
                break;
            case R.id.seat_complete:
                // If the seat is incomplete, the button does nothing and shows no message.
                if (seat.isSeat()) {
                    Bluetooth.getInstance().setSeat(seat);
                    EventBus.getDefault().post(new SeatEvent(SeatEvent.TYPE_CONFIRM));
                }
                break;
        }
    }

    private void showHallDialog() {
        // The dialog is created once and reused, so the listener is registered only when it is
        // first created.
        if (hallPickerDialog == null) {
            hallPickerDialog = new HallPickerDialog(getContext());
            hallPickerDialog.setOnChooseHallListener(this);
        }
        hallPickerDialog.show();
    }

    private void showSeatDialog() {
        // A seat cannot be picked before a hall, so the tap is ignored.
        if (seat.getHall() == null) return;
        // The cached dialog keeps the hall and floor it was built with; onPickHall drops it when
        // the hall changes, so the next tap rebuilds it.
        if (seatPickerDialog == null) {
            seatPickerDialog = new SeatPickerDialog(getContext(), seat.getHall(), seat.getFloor());
            seatPickerDialog.setOnChooseSeatListener(this);
        }
        seatPickerDialog.show();
    }

    @Override
    public void onPickHall(Hall hall, Floor floor) {
        seat.setHall(hall);
        seat.setFloor(floor);

        // With a null hall the seat still loses its hall and floor, but the labels, the cached
        // seat picker and the picked seat stay as they were.
        if (hall != null) {
            String hallName = hall.getHallName();
            // Example: hall "Main" and floor "Balcony" show as "Main  Balcony" with two spaces; a
            // null floor shows just the hall name.
            String performanceName = floor != null ? hallName + "  " + floor.getFloorName() : hallName;
            performanceText.setText(performanceName);
            seatPickerDialog = null;
            // The seat picked in the previous hall does not exist in this one.
            seat.setArea(null);
            seat.setRow(null);
            seat.setNo(null);
            seatText.setText(null);
        }
    }

    @Override
    public void onChoose(Area area, String row, String no) {
        seat.setArea(area);
        seat.setRow(row);
        seat.setNo(no);
        // area must be non-null here; area "B", row "3" and number "12" display as "B  3  12".
        String str = area.getAreaName() + "  " + row + "  " + no;
        seatText.setText(str);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seat_choose, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must pair with the bind in onCreateView, because a second unbind throws.
        unbinder.unbind();
    }
}
