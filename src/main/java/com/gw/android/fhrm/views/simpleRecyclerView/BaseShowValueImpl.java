package com.gw.android.fhrm.views.simpleRecyclerView;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gw.android.fhrm.utils.ImageUtil;
import com.gw.android.fhrm.utils.UrlConfig;

/**
 * Default binding operations. The String[] overloads and the custom operations do nothing, so
 * values from dotted tag keys show nothing until a subclass overrides them.
 */
public class BaseShowValueImpl implements ShowValueInterface {

    protected Context mContext;

    public BaseShowValueImpl(Context context) {
        mContext = context;
    }

    /**
     * @param tv
     * @param values  自动从json中取键值放入values数组中
     * @param tagrecx
     */
    @Override
    public void textviewOpr_text(TextView tv, String[] values, JSONObject tagrecx) {

    }

    /**
     * @param tv
     * @param value
     * @param tagrecx
     */
    @Override
    public void textviewOpr_text(TextView tv, String value, JSONObject tagrecx) {
        tv.setText(value);
    }

    /**
     * @param tv
     * @param value
     * @param tagrecx
     */
    @Override
    public void textviewOpr_color(TextView tv, String value, JSONObject tagrecx) {
        // Integer.parseInt accepts only a decimal int such as "-65536". A "#RRGGBB" string or a
        // null value throws NumberFormatException.
        tv.setTextColor(Integer.parseInt(value));
    }


    /**
     * @param et
     * @param values  自动从json中取键值放入values数组中
     * @param tagrecx
     */
    @Override
    public void edittextOpr_text(EditText et, String[] values, JSONObject tagrecx) {

    }

    /**
     * @param et
     * @param value
     * @param tagrecx
     */
    @Override
    public void edittextOpr_text(EditText et, String value, JSONObject tagrecx) {
        et.setText(value);
    }

    /**
     * @param iv
     * @param img 默认是图片路径，自动补全图片前缀
     * @param tagrecx
     */
    @Override
    public void imageviewOpr_url(ImageView iv, String img, JSONObject tagrecx) {
        // The path is appended to BASE_IMAGE_URL. A null img becomes the literal text "null" in
        // the URL.
        ImageUtil.ShowIamge(iv, UrlConfig.BASE_IMAGE_URL + img);
    }

    /**
     * @param iv
     * @param url 图片完整链接
     * @param tagrecx
     */
    @Override
    public void imageviewOpr_url2(ImageView iv, String url, JSONObject tagrecx) {
        ImageUtil.ShowIamge(iv, url);
    }

    /**
     * 显示头像
     *
     * @param iv
     * @param img 默认是图片路径，会补全图片前缀加载
     * @param tagrecx
     */
    @Override
    public void imageviewOpr_head(ImageView iv, String img, JSONObject tagrecx) {
        // Same prefixing as imageviewOpr_url, but loaded through ShowHeader.
        ImageUtil.ShowHeader(iv, UrlConfig.BASE_IMAGE_URL + img);
    }

    /**
     * 显示头像
     *
     * @param iv
     * @param url 完整链接，不会补全前缀加载
     * @param tagrecx
     */
    @Override
    public void imageviewOpr_head2(ImageView iv, String url, JSONObject tagrecx) {
        ImageUtil.ShowHeader(iv, url);
    }

    /**
     * 自定义
     *
     * @param view
     * @param tag
     * @param tagrecx
     */
    @Override
    public void customviewOpr_url(View view, String tag, JSONObject tagrecx) {

    }

    /**
     * 自定义viewgroup
     *
     * @param viewGroup
     * @param tag
     * @param tagrecx
     */
    @Override
    public void customviewgroupOpr_url(View viewGroup, String tag, JSONObject tagrecx) {

    }

    @Override
    public void getJsonObject(JSONObject jsonObject) {

    }

}
