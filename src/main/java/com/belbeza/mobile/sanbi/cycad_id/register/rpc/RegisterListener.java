/*
 * Callback that RegisterTask calls with its result code and status text.
 */
package com.belbeza.mobile.sanbi.cycad_id.register.rpc;

public interface RegisterListener
{
    // RegisterListener

    void onResult(int resultCode, String status);
}
