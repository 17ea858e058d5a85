/*
 * A full-width dialog pinned to the bottom of the screen lets the user pick a hall on one wheel
 * and then one of its floors on a second wheel; neither wheel wraps around. onCreate installs
 * empty adapters and requests the hall list. When that list arrives, the first hall's floors are
 * requested, and every later hall selection clears the floor wheel and requests that hall's floors
 * again. Both requests go through SeatInterface, with callbacks that show failures as toasts or
 * server messages. A click on the complete view reads what each wheel currently holds, passes the
 * pair to the registered listener and closes the dialog.
 */
package com.sytania.rpls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.sytania.rpls.R;
import com.sytania.rpls.http.MyResponse;
import com.sytania.rpls.http.OKHttpManager;
import com.sytania.rpls.http.SeatInterface;
import com.sytania.rpls.model.Floor;
import com.sytania.rpls.model.Hall;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 位置选择dialog
 */

public class HallPickerDialog extends Dialog {
    /**
     * Both wheels are assigned by the view binding during ButterKnife.bind in onCreate, so they
     * are null before that call.
     */
    WheelView wheelHall;
    WheelView wheelFloor;
    /**
     * Optional; when it is null, the complete click just closes the dialog.
     */
    private OnChooseHallListener onChooseHallListener;

    public HallPickerDialog(Context context) {
        // Uses the bottomDialog style; layout and data loading wait until onCreate, which runs on
        // the first show or create() call.
        super(context, R.style.bottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hall);
        // Fills wheelHall, wheelFloor and the complete click handler, so every wheel call below
        // must come after it.
        ButterKnife.bind(this);
        wheelHall.setCyclic(false);
        wheelFloor.setCyclic(false);
        Window win = this.getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = win.getAttributes();
            // Width is set to the display width in pixels so the sheet spans the screen, e.g. 1080
            // on a 1080-pixel-wide display.
            lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
            win.setAttributes(lp);
        }
        this.setCanceledOnTouchOutside(true);
        // Picking a hall hides and empties the floor wheel until the new floor list arrives, so a
        // stale floor from the previous hall is neither shown nor returned.
        wheelHall.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index < 0) return;
                // getItem returns null for an index past the list, and getFloors ignores a null
                // hall, so in that case the floor wheel stays hidden and empty.
                Hall hall = (Hall) wheelHall.getAdapter().getItem(index);
                wheelFloor.setVisibility(View.INVISIBLE);
                wheelFloor.setAdapter(new FloorAdapter(null));
                getFloors(hall);
            }
        });
        // Empty adapters go in first so that, while the hall request is in flight, the wheels and
        // onViewClicked see a zero count rather than a missing adapter.
        wheelHall.setAdapter(new HallAdapter(null));
        wheelFloor.setAdapter(new FloorAdapter(null));
        getHalls();
    }

    /**
     * Called by the binding when the complete view is clicked. A wheel with no items yields null
     * for its part, e.g. a hall whose floors have not loaded gives onPickHall(hall, null). The
     * dialog is cancelled whether or not a listener is set.
     */
    public void onViewClicked() {
        if (onChooseHallListener != null) {
            Hall hall = null;
            if (wheelHall.getAdapter() != null && wheelHall.getAdapter().getItemsCount() > 0) {
                hall = (Hall) wheelHall.getAdapter().getItem(wheelHall.getCurrentItem());
            }
            Floor floor = null;
            if (wheelFloor.getAdapter() != null && wheelFloor.getAdapter().getItemsCount() > 0) {
                floor = (Floor) wheelFloor.getAdapter().getItem(wheelFloor.getCurrentItem());
            }
            onChooseHallListener.onPickHall(hall, floor);
        }
        cancel();
    }

    /**
     * Replaces the hall adapter with the server's list and loads floors for its first entry; an
     * empty list leaves the floor wheel with its empty adapter. A failed request only shows a
     * toast and leaves the empty hall adapter in place.
     */
    private void getHalls() {
        SeatInterface.getHallList(new OKHttpManager.MyCallback<MyResponse<List<Hall>>>() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getContext(), R.string.toastNetError, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(MyResponse<List<Hall>> response, Call call, Response response2) {
                if (response.respOK()) {
                    HallAdapter adapter = new HallAdapter(response.getResult());
                    wheelHall.setAdapter(adapter);
                    if (adapter.getItemsCount() > 0) {
                        getFloors(adapter.getItem(0));
                    }
                } else {
                    response.showMeg(getContext());
                }
            }
        });
    }

    /**
     * Requests the floors of one hall by its id; a null hall makes no request at all.
     */
    private void getFloors(final Hall hall) {
        if (hall == null) return;
        SeatInterface.getFloorList(hall.getId(), new OKHttpManager.MyCallback<MyResponse<List<Floor>>>() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getContext(), R.string.toastNetError, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(MyResponse<List<Floor>> response, Call call, Response response2) {
                // The floor wheel only becomes visible again on success, so after a failure it
                // stays hidden. A late reply for a hall that is no longer picked is dropped.
                if (hall != wheelHall.getAdapter().getItem(wheelHall.getCurrentItem())) return;
                if (response.respOK()) {
                    wheelFloor.setAdapter(new FloorAdapter(response.getResult()));
                    wheelFloor.setVisibility(View.VISIBLE);
                } else {
                    response.showMeg(getContext());
                }
            }
        });
    }

    public void setOnChooseHallListener(OnChooseHallListener listener) {
        this.onChooseHallListener = listener;
    }

    public interface OnChooseHallListener {
        void onPickHall(Hall hall, Floor floor);
    }

    /**
     * Wheel adapter over a list of halls that may be null; a null list counts as empty. Lookups
     * out of range return null instead of throwing, e.g. with three halls both getItem(3) and
     * getItem(-1) give null.
     */
    public static class HallAdapter implements WheelAdapter<Hall> {

        private List<Hall> data;

        public HallAdapter(List<Hall> data) {
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Hall getItem(int index) {
            if (index < 0 || data == null || data.size() <= index) {
                return null;
            }
            return data.get(index);
        }

        @Override
        public int indexOf(Hall o) {
            // Linear scan using equals that returns the first matching position, or -1 for a null
            // item, a null list or no match.
            if (o == null || data == null) return -1;
            for (int i = 0; i < data.size(); i++) {
                if (o.equals(data.get(i))) return i;
            }
            return -1;
        }
    }

    /**
     * Same contract as HallAdapter, for floors; the dialog uses a null list to show an empty floor
     * wheel.
     */
    public static class FloorAdapter implements WheelAdapter<Floor> {

        private List<Floor> data;

        public FloorAdapter(List<Floor> data) {
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Floor getItem(int index) {
            if (index < 0 || data == null || data.size() <= index) {
                return null;
            }
            return data.get(index);
        }

        @Override
        public int indexOf(Floor o) {
            if (o == null || data == null) return -1;
            for (int i = 0; i < data.size(); i++) {
                if (o.equals(data.get(i))) return i;
            }
            return -1;
        }
    }
}
