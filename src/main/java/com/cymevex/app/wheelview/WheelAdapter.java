package com.cymevex.app.wheelview;

/**
 * 滑轮适配器
 */    
public interface WheelAdapter {    
  /**
   * getItem is expected to accept indexes below this count.
   */
  int getItemsCount();//循环显示器条目数    
   
  String getItem(int index);//循环显示器条目    
   
  int getMaximumLength();//条目最大长度    
}
