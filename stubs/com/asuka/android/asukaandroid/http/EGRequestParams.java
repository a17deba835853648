// Stand-in for the asuka framework's EGRequestParams: the named values of one API request,
// which HttpHelper sends as a JSON object.
package com.asuka.android.asukaandroid.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class EGRequestParams {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }
}
