/*
 * Callbacks for a WheelView when scrolling starts and when it finishes.
 */
package com.cymevex.app.wheelview;

/**
 * 滑轮滑动完成监听
 */    
public interface OnWheelScrollListener {    
  void onScrollingStarted(WheelView wheel);    
  void onScrollingFinished(WheelView wheel);    
}
