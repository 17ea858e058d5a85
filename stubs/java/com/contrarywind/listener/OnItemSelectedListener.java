// Stand-in for the WheelView library's listener: told the index a wheel settles on after a scroll.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
