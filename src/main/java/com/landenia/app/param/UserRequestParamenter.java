/*
 * Builds request parameter maps for several endpoints; each static method starts from the map
 * returned by the inherited getMap() and adds at most one key before returning it.
 */
package com.landenia.app.param;

import com.landenia.app.base.BaseRequestParameter;

import java.util.Map;

public class UserRequestParamenter extends BaseRequestParameter {

    /**获取商品分类信息
     * @return
     */
    public static Map<String, String> getProSortInfoParams() {
        Map<String, String> map = getMap();
        return map;
    }

    /**获取个人收藏列表
     * @param member_id
     * @return
     */
    public static Map<String, String> getFavoritParams(String member_id) {

        Map<String, String> map = getMap();
        // The caller's member_id is stored under the key memberId, so the argument name and the
        // request key differ.
        map.put("memberId", member_id);
        return map;
    }

    /**根据排序或分类获取商品列表
     * @param keyword
     * @return
     */
    public static Map<String, String> getGoodsListParams(String keyword) {

        Map<String, String> map = getMap();
        map.put("keyword", keyword);
        return map;
    }
}
