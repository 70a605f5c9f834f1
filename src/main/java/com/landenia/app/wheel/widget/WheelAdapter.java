package com.landenia.app.wheel.widget;

/**
 * 轮视图适配器接口。
 *
 */
public interface WheelAdapter {

    /**
     * 获取项目对象的大小
     *
     * @return 项目对象大小
     */
    public int getItemsCount();

    /**
     * 获取项目的数据
     *
     * @param index
     *            部分的位置获得0
     * @return 项目的数据
     */
    public String getItem(int index);

    /**
     * 获取最大长度的项目
     *
     * @return 最大长度
     */
    public int getMaximumLength();
}
