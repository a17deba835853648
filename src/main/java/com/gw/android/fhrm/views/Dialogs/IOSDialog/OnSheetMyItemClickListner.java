/*
 * Single-method callback that receives an int position when an item is clicked.
 */
package com.gw.android.fhrm.views.Dialogs.IOSDialog;

public interface OnSheetMyItemClickListner {
    public void onClickItem(int pos);
}
