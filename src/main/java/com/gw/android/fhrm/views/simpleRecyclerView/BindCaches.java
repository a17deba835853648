package com.gw.android.fhrm.views.simpleRecyclerView;

/**
 * 数据绑定缓存
 */

public class BindCaches {
}
