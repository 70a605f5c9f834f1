package com.landenia.app.wheel.widget;

/**
 * 这个接口是为轮视图点击事件的定义。
 *
 */
public interface OnWheelClickedListener {

    /**
     * 轮视图中的一个项目点击时，该回调方法被调用。
     *
     * @param wheel
     *            轮视图仅点击了一个项目
     * @param itemIndex
            被点击的项目的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
