/*
 * Callback for a result with extra Bundle data, or for an error code and message.
 */
package com.cylavan.banma.net;

import android.os.Bundle;

public interface ReceiveListener<T> {
    public void onReceive(T result, Bundle backdata);
    public void onReceiveFailed(int errcode, String errmsg);
}
