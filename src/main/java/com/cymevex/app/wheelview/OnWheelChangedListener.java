/*
 * Callback for a WheelView whose value changes from oldValue to newValue.
 */
package com.cymevex.app.wheelview;

/**
 * 滑轮滑动监听
 */    
public interface OnWheelChangedListener {    
  void onChanged(WheelView wheel, int oldValue, int newValue);    
}
