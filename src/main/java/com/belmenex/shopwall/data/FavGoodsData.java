package com.belmenex.shopwall.data;

import com.cymevex.app.data.ShopGoodsData;

/**
 * One favourite of the member (favoriteList entry): the favourite record and its goods, plus the
 * row's selection in the collect list's edit mode.
 */
public class FavGoodsData {

	private String id;//收藏记录id
	private String createTime;//收藏时间
	private ShopGoodsData goods;
	/**
	 * Edit-mode selection of this row; it starts false on every new instance.
	 */
	private boolean selected;

	public FavGoodsData() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public ShopGoodsData getGoods() {
		return goods;
	}

	public void setGoods(ShopGoodsData goods) {
		this.goods = goods;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
