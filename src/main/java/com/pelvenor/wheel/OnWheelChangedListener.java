package com.pelvenor.wheel;

/**
 * Observer to wheel changing.
 */
public interface OnWheelChangedListener {
    /**
     * Called when wheel changed.
     *
     * @param wheel    the wheel view whose state has changed.
     * @param oldValue the old value of wheel.
     * @param newValue the new value of wheel.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
