/*
 * Shows a bottom-anchored dialog with three dependent wheels (area, row and seat number) and fills
 * them through a chain of network requests. On create, getArea loads the areas for the hall and
 * floor, makes the first one current and calls getRows. The rows reply makes its first row current
 * and calls getNo. Wheel selections restart the chain from the changed level. The fields area and
 * row hold the current choice so each async reply can check it is still wanted. The complete
 * button reads whatever each wheel shows, hands it to the listener, then cancels the dialog.
 */
package com.sytania.rpls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytania.rpls.R;
import com.sytania.rpls.http.MyResponse;
import com.sytania.rpls.http.OKHttpManager;
import com.sytania.rpls.http.SeatInterface;
import com.sytania.rpls.model.Area;
import com.sytania.rpls.model.Floor;
import com.sytania.rpls.model.Hall;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SeatPickerDialog extends Dialog {
    @BindView(R.id.wheelArea)
    WheelView wheelArea;
    @BindView(R.id.wheelRow)
    WheelView wheelRow;
    @BindView(R.id.wheelNo)
    WheelView wheelNo;

    /**
     * Hall and floor come from the constructor. Area and row are rewritten by selections and by
     * the auto-pick of item 0 in replies, and the reply callbacks compare against them.
     */
    private Hall hall;
    private Floor floor;
    private Area area;
    private String row;

    /**
     * Optional. When it is null, the complete button only cancels the dialog.
     */
    private OnChooseSeatListener onChooseSeatListener;

    /**
     * With a null hall, getArea returns without a request and every wheel stays empty. A null
     * floor is sent as a null floor name.
     */
    public SeatPickerDialog(Context context, Hall hall, Floor floor) {
        super(context, R.style.bottomDialog);
        this.hall = hall;
        this.floor = floor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_seat);
        ButterKnife.bind(this);

        // Non-cyclic, so scrolling stops at the first and last entries.
        wheelArea.setCyclic(false);
        wheelRow.setCyclic(false);
        wheelNo.setCyclic(false);

        // An area change hides and empties both lower wheels until the new rows arrive, so stale
        // rows and numbers from the previous area are never shown or returned as current.
        wheelArea.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Negative indexes are ignored, so a null item is never cast and requested.
                if (index < 0) return;
                area = (Area) wheelArea.getAdapter().getItem(index);
                wheelRow.setVisibility(View.INVISIBLE);
                wheelNo.setVisibility(View.INVISIBLE);
                wheelRow.setAdapter(new ArrayWheelAdapter(null));
                wheelNo.setAdapter(new ArrayWheelAdapter(null));
                getRows(area);
            }
        });
        // A row change hides and empties only the number wheel, because the area stays valid.
        wheelRow.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index < 0) return;
                wheelNo.setVisibility(View.INVISIBLE);
                wheelNo.setAdapter(new ArrayWheelAdapter(null));
                row = (String) wheelRow.getAdapter().getItem(index);
                getNo(area, row);
            }
        });

        // Empty adapters are installed before any reply, so the getAdapter() null checks in
        // onViewClicked see zero items rather than crashing.
        wheelArea.setAdapter(new AreaAdapter(null));
        wheelRow.setAdapter(new ArrayWheelAdapter(null));
        wheelNo.setAdapter(new ArrayWheelAdapter(null));

        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Stretches the dialog to the full screen width. Combined with bottom gravity, it
            // behaves like a bottom sheet.
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(true);

        // Runs last, so the listeners and window are ready before any reply can update the wheels.
        getArea();
    }

    @OnClick(R.id.complete)
    public void onViewClicked() {
        if (null != onChooseSeatListener) {
            Area mArea = null;
            // A wheel with zero items yields null. Hidden wheels were emptied, so they also yield
            // null rather than stale values.
            if (null != wheelArea.getAdapter() && wheelArea.getAdapter().getItemsCount() > 0) {
                mArea = (Area) wheelArea.getAdapter().getItem(wheelArea.getCurrentItem());
            }
            String mRow = null;
            if (null != wheelRow.getAdapter() && wheelRow.getAdapter().getItemsCount() > 0) {
                mRow = (String) wheelRow.getAdapter().getItem(wheelRow.getCurrentItem());
            }
            String no = null;
            if (null != wheelNo.getAdapter() && wheelNo.getAdapter().getItemsCount() > 0) {
                no = (String) wheelNo.getAdapter().getItem(wheelNo.getCurrentItem());
            }
            onChooseSeatListener.onChoose(mArea, mRow, no);
        }
        // Runs whether or not a listener is set.
        cancel();
    }

    public void setOnChooseSeatListener(OnChooseSeatListener onChooseSeatListener) {
        this.onChooseSeatListener = onChooseSeatListener;
    }

    private void getArea() {
        if (null == hall) return;
        SeatInterface.getAreaList(hall.getId(), null == floor ? null : floor.getFloorName(), new OKHttpManager.MyCallback<MyResponse<List<Area>>>() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On network failure only a toast is shown. The wheels keep their current
                // contents.
                Toast.makeText(getContext(), R.string.toastNetError, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(MyResponse<List<Area>> myResponse, Call call, Response response) {
                if (myResponse.respOK()) {
                    // Locks on the class object, which is shared by every dialog instance. This is
                    // the same lock taken by the getRows and getNo callbacks.
                    synchronized (SeatPickerDialog.class) {
                        AreaAdapter areaAdapter = new AreaAdapter(myResponse.getResult());
                        wheelArea.setAdapter(areaAdapter);

                        // The first area becomes current and its rows are requested. With zero
                        // areas, the area field keeps its prior value and nothing further loads.
                        if (areaAdapter.getItemsCount() > 0) {
                            area = areaAdapter.getItem(0);
                            getRows(area);
                        }
                    }
                } else {
                    // A reply that is not OK shows the server's message instead of updating the
                    // wheels.
                    myResponse.showMeg(getContext());
                }
            }
        });
    }

    private void getRows(final Area mArea) {
        if (null == mArea) return;

        SeatInterface.getRowList(mArea.getId(), new OKHttpManager.MyCallback<MyResponse<String[]>>() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getContext(), R.string.toastNetError, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(MyResponse<String[]> myResponse, Call call, Response response) {
                if (myResponse.respOK()) {
                    synchronized (SeatPickerDialog.class) {
                        // Replies can arrive in any order. A late reply for an earlier area is
                        // dropped, because the area is compared with the current one.
                        if (mArea != area) return;
                        // A null result gives an adapter with zero items, so the row wheel is
                        // shown but empty.
                        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(myResponse.getResult());
                        wheelRow.setAdapter(arrayWheelAdapter);
                        wheelRow.setVisibility(View.VISIBLE);

                        // Only when rows exist is row 0 made current and its numbers requested.
                        // Otherwise the number wheel stays hidden and empty.
                        if (arrayWheelAdapter.getItemsCount() > 0) {
                            row = arrayWheelAdapter.getItem(0);
                            getNo(mArea, row);
                        }
                    }
                } else {
                    myResponse.showMeg(getContext());
                }
            }
        });

    }

    private void getNo(final Area mArea, final String mRow) {
        // Only the area is checked. The row is passed through as is, and later matched with
        // TextUtils.equals, which treats two nulls as equal.
        if (null == mArea) return;

        SeatInterface.getNoList(mArea.getId(), mRow, new OKHttpManager.MyCallback<MyResponse<String[]>>() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(getContext(), R.string.toastNetError, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(MyResponse<String[]> myResponse, Call call, Response response) {
                if (myResponse.respOK()) {
                    synchronized (SeatPickerDialog.class) {
                        // The number wheel becomes visible again only here, after a successful
                        // reply for the current area and row. A failed request leaves it hidden.
                        if (mArea != area || !TextUtils.equals(mRow, row)) return;
                        wheelNo.setVisibility(View.VISIBLE);
                        wheelNo.setAdapter(new ArrayWheelAdapter(myResponse.getResult()));
                    }
                } else {
                    myResponse.showMeg(getContext());
                }
            }
        });
    }

    /**
     * Wraps a list of areas, where null counts as zero items. getItem returns null for any index
     * outside 0..size-1. indexOf uses equals and gives -1 for a null argument, a null list, or no
     * match.
     */
    public static class AreaAdapter implements WheelAdapter<Area> {
        private List<Area> data;

        public AreaAdapter(List<Area> data) {
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return null == data ? 0 : data.size();
        }

        @Override
        public Area getItem(int index) {
            if (index < 0 || null == data || data.size()<=index) return null;
            return data.get(index);
        }

        @Override
        public int indexOf(Area o) {
            if (null == o || null == data) return -1;
            for (int x=0; x<data.size(); x++) {
                if (o.equals(data.get(x))) {
                    return x;
                }
            }
            return -1;
        }
    }

    /**
     * Same contract as AreaAdapter over a String array. indexOf returns -1 for a null or empty
     * string even if the array holds "". For example, with {"A","B"}, indexOf("B") is 1.
     */
    public static class ArrayWheelAdapter implements WheelAdapter<String> {
        private String[] data;

        public ArrayWheelAdapter(String[] data) {
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return null == data ? 0 : data.length;
        }

        @Override
        public String getItem(int index) {
            if (index < 0 || null == data || data.length<=index) return null;
            return data[index];
        }

        @Override
        public int indexOf(String o) {
            if (TextUtils.isEmpty(o) || null == data) return -1;
            for (int x=0; x<data.length; x++) {
                if (TextUtils.equals(o, data[x])) {
                    return x;
                }
            }
            return -1;
        }
    }

    /**
     * Any argument may be null when its wheel had no items at the time complete was pressed.
     */
    public interface OnChooseSeatListener {
        void onChoose(Area mArea, String mRow, String no);
    }
}
