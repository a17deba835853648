/*
 * Holds a view with its binding tag split into attributes and keys.
 */
package com.gw.android.fhrm.views.simpleRecyclerView;

import android.view.View;

public class cacheModel {
             public View view;
             public String[] tagParts;
             public String[] shuxing;
             public String[] value;
}
