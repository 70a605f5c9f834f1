package com.landenia.app.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮视图适配器
 *
 */
public interface WheelViewAdapter {
    /**
     * 返回适配器视图的项目的数量。
     * @return 项目的数量
     */
    public int getItemsCount();
    
    /**
     * 获取一个视图的指定项目。
     * @param index 索引 获取项目的数量
     * @param cachedView 缓存的视图。 如果没有可用的，我们应该创建一个新的。
     * @param parent 将要连接到新建视图的视图群组。
     * @return 特定项目视图
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * 通过轮视图中的项目空视图。
     * @param cachedView 视图可返回
     * @param parent 视图群组将被attach到该视图
     * @return 新创建的空项目视图
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * 注册DataSetObserver进行数据更改。
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 注册注销DataSetObserver进行数据更改。
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
