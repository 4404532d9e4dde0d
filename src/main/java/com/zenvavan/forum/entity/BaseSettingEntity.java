/*
 * Gson fills these fields from the settings response. Before that, the defaults of 0 and an empty
 * list mean the publish button is hidden and no publish type is open.
 */
package com.zenvavan.forum.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器的基础设置
 */
public class BaseSettingEntity {

    /**
     * 首页是否显示发布按钮, 1 ：显示，  0 ： 隐藏
     */
    private int home_page_publish;

    /**
     * 开放的发布类型, 1 ：论坛帖子，  2 ： 拍拍
     */
    private List<Integer> open_publish = new ArrayList<>();

    public int getHome_page_publish() {
        return home_page_publish;
    }

    public List<Integer> getOpen_publish() {
        return open_publish;
    }
}
