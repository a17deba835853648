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
     * TextView and EditText both look up their attribute in this array. An entry's position is its
     * switch case in class2vaule, so reordering entries changes which operation runs.
     */
    private String[] textview = new String[]{"text", "color",};
    private String[] edittext = new String[]{"text", "color",};
    private String[] imageview = new String[]{"url", "head"};
    /**
     * Keyed by view id. It is filled on the first bind only, then reused for every later bind, so
     * tags are parsed once per helper. Ids that were absent or untagged on that first bind are
     * never bound afterwards.
     */
    private Map<Integer, cacheModel> caches;

    public void setShowValueImpl(BaseShowValueImpl showValueImpl) {
        this.showValueImpl = showValueImpl;
    }

    /**
     * Returns a new helper on every call, each with its own empty cache.
     */
    public static DataBindHelper getInstance() {
        DataBindHelper dataBindHelper = new DataBindHelper();
        return dataBindHelper;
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


                if (model!=null) {
                    class2vaule(view, model.shuxing, model.value, tagrecx);
                }
            }
        } else {
            caches = new HashMap<>();

            for (Integer k : mViews.keySet()) {
                View view = mViews.get(k);//通过键值（组件id）获得view
                String s = (String) view.getTag();

                // Views with an empty or null tag are skipped and not cached.
                if (TextUtils.isEmpty(s)) {

                } else {
                    // The tag must hold a comma. Without one, split[1] throws
                    // ArrayIndexOutOfBoundsException. For "text,name", shuxing is ["text"] and
                    // value is ["name"].
                    String[] split = s.split(",");
                    String[] keys = split[0].split("@");
                    String[] keys1 = split[1].split("@");
                    cacheModel cacheModel = new cacheModel();
                    cacheModel.view = view;
                    cacheModel.tagParts = split;
                    cacheModel.shuxing = keys;
                    cacheModel.value = keys1;
                    caches.put(k, cacheModel);
                    class2vaule(view, keys, keys1, tagrecx);


                }
            }
        }
    }


    /**
     * keys and keys1 are paired by index, so keys1 must be at least as long as keys.
     */
    private void class2vaule(View view, String[] keys, String[] keys1, JSONObject tagrecx) {
        if (view instanceof TextView || view instanceof EditText) {
            for (int i = 0; i < keys.length; i++) {
                String key1 = keys[i];//肯定是属性

                // A dotted value such as "first.last" is not a nested path. Each part is read from
                // the top level of tagrecx, giving [getString("first"), getString("last")].
                String[] ke2s = keys1[i].split("\\.");//肯定是值
                String[] ke2 = new String[ke2s.length];//肯定是值
                if (ke2s.length > 1) {
                    for (int i1 = 0; i1 < ke2s.length; i1++) {
                        ke2[i1] = tagrecx.getString(ke2s[i1]);
                    }
                }
                // The whole key, dots included, is also looked up. This single value is used only
                // when there is no dot.
                String ke3 = tagrecx.getString(keys1[i]);
                // 未匹配到的属性按最后一项处理
                int ischange = 999;
                for (int k = 0; k < textview.length; k++) {
                    if (textview[k].equals(key1)) {
                        ischange = k;
                        break;
                    }
                    ischange = k;
                }
                switch (ischange) {
                    case 0:
                        if (!(view instanceof EditText)) {
                            if (ke2s.length > 1) {
                                showValueImpl.textviewOpr_text((TextView) view, ke2, tagrecx);
                            } else {
                                showValueImpl.textviewOpr_text((TextView) view, ke3, tagrecx);
                            }
                        } else {
                            if (ke2s.length > 1) {
                                showValueImpl.edittextOpr_text((EditText) view, ke2, tagrecx);
                            } else {
                                showValueImpl.edittextOpr_text((EditText) view, ke3, tagrecx);
                            }
                        }
                        break;
                    case 1:
                        showValueImpl.textviewOpr_color((TextView) view, ke3, tagrecx);
                        break;

                }
            }


        } else if (view instanceof ImageView) {
            for (int i = 0; i < keys.length; i++) {
                String key1 = keys[i];//肯定是属性

                String ke3 = tagrecx.getString(keys1[i]);

                // 未匹配到的属性按最后一项处理
                int ischange = 999;
                // With two entries, an unknown attribute ends at index 1, so it is loaded as a
                // head image.
                for (int k = 0; k < imageview.length; k++) {
                    if (imageview[k].equals(key1)) {
                        ischange = k;
                        break;
                    }
                    ischange = k;
                }
                switch (ischange) {
                    case 0:
                        if (isFullUrl(ke3))
                            showValueImpl.imageviewOpr_url2((ImageView) view, ke3, tagrecx);
                        else showValueImpl.imageviewOpr_url((ImageView) view, ke3, tagrecx);
                        break;
                    case 1:
                        if (isFullUrl(ke3))
                            showValueImpl.imageviewOpr_head2((ImageView) view, ke3, tagrecx);
                        else showValueImpl.imageviewOpr_head((ImageView) view, ke3, tagrecx);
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
