// Stand-in for the android-wheel library (no registry serves it): told when a WheelView's current item changes.
package com.kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
