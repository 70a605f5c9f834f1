/*
 * Serializable holder for one logistics record: tracking number, time, info text and carrier name.
 */
package com.belmenex.shopwall.data;

import java.io.Serializable;

public class ShopLogisticsData implements Serializable{
	
	public String  lNo;//快递单号,
	public String  ltime;//物流时间
	public String  info;//物流信息,
	public String  cnname;//物流公司名称
}
