/*
 * Callback that the Dispatcher calls with the k key of each notification the listener registered
 * for.
 */
package com.eldator.utils.dispatch.android;

import com.eldator.fixedStrings.k;

public interface NotificationListener {
    void onNotification(k notification);
}
