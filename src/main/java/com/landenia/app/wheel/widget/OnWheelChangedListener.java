package com.landenia.app.wheel.widget;

/**
 * 这个接口的定义变化滚轮界限
 *
 */
public interface OnWheelChangedListener {

    /**
     * 当滚轮项发生了变化时，这个回调方法被调用
     *
     * @param wheel
     *            轮视图仅改变了值
     * @param oldValue
     *            旧值
     * @param newValue
     *            新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
