/*
 * Binds values from a JSON object onto a holder's views, driven by each view's String tag of the
 * form attributes,keys such as text@color,name@tint. The first bind parses every tagged view's tag
 * and stores it by view id in caches; later binds reuse that parse, so every holder bound by one
 * instance must share the same tagged layout. For each attribute, the paired key is read from the
 * JSON and handed to the matching showValueImpl method, which does the actual display.
 */
package com.gw.android.fhrm.views.simpleRecyclerView;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于获取recyclerview需要显示出来的数据，从json中获取以绑定显示
 */

public class DataBindHelper {


    private BaseShowValueImpl showValueImpl;
    /**
     * Text attribute names matched by position: index 0 shows text and index 1 sets the color.
     */
    private String[] textview = new String[]{"text", "color",};
    private String[] edittext = new String[]{"text", "color",};
    /**
     * Image attribute names: index 0 loads an image and index 1 a head image.
     */
    private String[] imageview = new String[]{"url", "head"};
    /**
     * Maps view id to its parsed tag. It is null until the first bind and holds entries only for
     * views with a non-empty tag.
     */
    private Map<Integer, cacheModel> caches;

    /**
     * Must be set before bind, since every display step goes through showValueImpl.
     */
    public void setShowValueImpl(BaseShowValueImpl showValueImpl) {
        this.showValueImpl = showValueImpl;
    }

    /**
     * Returns a fresh instance on each call, so each caller gets its own empty cache.
     */
    public static DataBindHelper getInstance() {
        return new DataBindHelper();
    }

    /**
     * @param mViews   ViewHolder的视图集合
     * @param tagrecx 数据对象json，按视图tag中绑定的键从中取值并显示
     */
    public void bind(Map<Integer,View> mViews, JSONObject tagrecx) {

        if (caches != null) {
            for (Integer k : mViews.keySet()) {
                View view = mViews.get(k);//通过键值（组件id）获得view
                cacheModel model = caches.get(k);//取出该组件缓存的绑定信息


                // Views with an empty tag got no cache entry on the first pass and are skipped
                // here.
                if (model!=null) {
                    class2vaule(view, model.shuxing, model.value, tagrecx);
                }
            }
        } else {
            caches = new HashMap<>();

            for (Integer k : mViews.keySet()) {
                View view = mViews.get(k);//通过键值（组件id）获得view
                // The tag must be a String, and a non-empty one must contain a comma because
                // split[1] is read.
                String s = (String) view.getTag();

                if (TextUtils.isEmpty(s)) {

                } else {
                    String[] split = s.split(",");
                    String[] attributes = split[0].split("@");
                    String[] valueKeys = split[1].split("@");
                    cacheModel cacheModel = new cacheModel();
                    cacheModel.view = view;
                    cacheModel.tagParts = split;
                    cacheModel.shuxing = attributes;
                    cacheModel.value = valueKeys;
                    caches.put(k, cacheModel);
                    class2vaule(view, attributes, valueKeys, tagrecx);


                }
            }
        }
    }


    /**
     * attributes and valueKeys are paired by index, so valueKeys must be at least as long as
     * attributes.
     */
    private void class2vaule(View view, String[] attributes, String[] valueKeys, JSONObject tagrecx) {
        // EditText extends TextView, so the first test covers both.
        if (view instanceof TextView || view instanceof EditText) {
            for (int i = 0; i < attributes.length; i++) {
                String attribute = attributes[i];//肯定是属性

                String[] keyParts = valueKeys[i].split("\\.");//肯定是值
                String[] partValues = new String[keyParts.length];//肯定是值
                // For a dotted key such as first.last, first and last are each read as top-level
                // keys into partValues, while value reads the whole dotted string as one key.
                if (keyParts.length > 1) {
                    for (int i1 = 0; i1 < keyParts.length; i1++) {
                        partValues[i1] = tagrecx.getString(keyParts[i1]);
                    }
                }
                String value = tagrecx.getString(valueKeys[i]);
                // 未匹配到的属性按最后一项处理
                int attributeIndex = 999;
                // Example: attribute gravity matches nothing, so the loop ends at index 1 and the
                // value goes to textviewOpr_color, which parses it as an int.
                for (int k = 0; k < textview.length; k++) {
                    if (textview[k].equals(attribute)) {
                        attributeIndex = k;
                        break;
                    }
                    attributeIndex = k;
                }
                switch (attributeIndex) {
                    case 0:
                        if (!(view instanceof EditText)) {
                            if (keyParts.length > 1) {
                                showValueImpl.textviewOpr_text((TextView) view, partValues, tagrecx);
                            } else {
                                showValueImpl.textviewOpr_text((TextView) view, value, tagrecx);
                            }
                        } else {
                            // A dotted key sends partValues to the array overload, which leaves
                            // the view unchanged in the base implementation.
                            if (keyParts.length > 1) {
                                showValueImpl.edittextOpr_text((EditText) view, partValues, tagrecx);
                            } else {
                                showValueImpl.edittextOpr_text((EditText) view, value, tagrecx);
                            }
                        }
                        break;
                    case 1:
                        // An EditText's color is also set through the TextView method.
                        showValueImpl.textviewOpr_color((TextView) view, value, tagrecx);
                        break;

                }
            }


        } else if (view instanceof ImageView) {
            for (int i = 0; i < attributes.length; i++) {
                String attribute = attributes[i];//肯定是属性

                String value = tagrecx.getString(valueKeys[i]);

                // 未匹配到的属性按最后一项处理
                int attributeIndex = 999;
                // An unknown image attribute ends at index 1 and is loaded as a head image.
                for (int k = 0; k < imageview.length; k++) {
                    if (imageview[k].equals(attribute)) {
                        attributeIndex = k;
                        break;
                    }
                    attributeIndex = k;
                }
                switch (attributeIndex) {
                    case 0:
                        if (isFullUrl(value))
                            showValueImpl.imageviewOpr_url2((ImageView) view, value, tagrecx);
                        else showValueImpl.imageviewOpr_url((ImageView) view, value, tagrecx);
                        break;
                    case 1:
                        if (isFullUrl(value))
                            showValueImpl.imageviewOpr_head2((ImageView) view, value, tagrecx);
                        else showValueImpl.imageviewOpr_head((ImageView) view, value, tagrecx);
                        break;

                }
            }
        }
    }


    /**
     * 判断是不是URL地址
     */
    private boolean isFullUrl(String url) {
        // Only a string starting with "http://" or "https://" is a full link. "img/http_a.png" gets
        // the prefix.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://"))
            return true;
        return false;
    }
}
