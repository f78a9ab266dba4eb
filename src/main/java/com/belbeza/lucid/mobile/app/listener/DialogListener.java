/*
 * Callback carrying a dialog's outcome as type and result codes plus an untyped data object.
 */
package com.belbeza.lucid.mobile.app.listener;


public interface DialogListener {

    void onDialogResult(int type, int result, Object data);
}
