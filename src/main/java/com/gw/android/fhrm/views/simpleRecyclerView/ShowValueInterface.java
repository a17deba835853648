package com.gw.android.fhrm.views.simpleRecyclerView;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

/**
 * 数据显示接口
 */

public interface ShowValueInterface {


    /**
     * @param tv   组件对象
     * @param value      自动从json中取键值放入values数组中
     * @param tagrecx
     */
    void textviewOpr_text(TextView tv, String[] value, JSONObject tagrecx);

    /**
     * @param tv
     * @param value    根据模型绑定的键，从包含数据集合的视图中获得键值放入value中
     * @param tagrecx
     */
    void textviewOpr_text(TextView tv, String value, JSONObject tagrecx);

    /**
     * @param tv
     * @param value    根据模型绑定的键，从包含数据集合的视图中获得键值放入value中
     * @param tagrecx
     */
    void textviewOpr_color(TextView tv, String value, JSONObject tagrecx);

    /**
     * @param et
     * @param value  自动从json中取键值放入values数组中
     * @param tagrecx
     */
    void edittextOpr_text(EditText et, String[] value, JSONObject tagrecx);

    /**
     * @param et
     * @param value    根据模型绑定的键，从包含数据集合的视图中获得键值放入value中
     * @param tagrecx
     */
    void edittextOpr_text(EditText et, String value, JSONObject tagrecx);

    /**
     * @param iv
     * @param url 图片路径，自动补全图片前缀
     * @param tagrecx
     */
    void imageviewOpr_url(ImageView iv, String url, JSONObject tagrecx);

    /**
     * @param iv
     * @param url    图片完整链接
     * @param tagrecx
     */
    void imageviewOpr_url2(ImageView iv, String url, JSONObject tagrecx);

    /**
     * 显示头像
     *
     * @param iv
     * @param url 默认是图片路径，会补全图片前缀加载
     * @param tagrecx
     */
    void imageviewOpr_head(ImageView iv, String url, JSONObject tagrecx);

    /**
     * 显示头像
     *
     * @param iv
     * @param url 图片完整链接，不会补全前缀加载
     * @param tagrecx
     */
    void imageviewOpr_head2(ImageView iv, String url, JSONObject tagrecx);


    /**
     * 自定义 view 类似卡片组类型的复杂对象
     *
     * @param view
     * @param key
     * @param tagrecx
     */
    void customviewOpr_url(View view, String key, JSONObject tagrecx);

    /**
     * 自定义 部分组件若查找不到则使用该方法
     *
     * @param viewGroup
     * @param key
     * @param tagrecx
     */
    void customviewgroupOpr_url(View viewGroup, String key, JSONObject tagrecx);

    /**
     * 传入当前绑定的数据对象
     */
    void getJsonObject(JSONObject object);

}
