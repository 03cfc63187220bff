/*
 * Packs a k key into a Message whose what field is the key's integer and hands it to the global
 * Dispatcher, together with a flag that chooses immediate delivery on the caller's thread or
 * delivery posted to the main thread. The default is false, which means posted delivery.
 */
package com.eldator.utils.dispatch.android;

import android.os.Message;

import com.eldator.fixedStrings.k;

public class Notification {
    private Message m_myMessage;
    private boolean m_handleImmediately;

    public static void broadcastNotification(k notificationName, boolean handleImmediately)
    {
        Notification notification = new Notification(notificationName, handleImmediately);

        notification.broadcast();
    }

    public static void broadcastNotification(k notificationName)
    {
        Notification notification = new Notification(notificationName, false);

        notification.broadcast();
    }

    /**
     * Constructor for the Notification class
     */
    public Notification(k notificationName, boolean handleImmediately) {
        // No target Handler is set; the Message only carries the key in what, which is the one
        // field the dispatcher reads.
        m_myMessage = Message.obtain(null, notificationName.getKey());
        m_handleImmediately = handleImmediately;
    }

    public Notification(k notificationName) {
        m_myMessage = Message.obtain(null, notificationName.getKey());
        m_handleImmediately = false;
    }

    public void broadcast() {
        // Broadcasting the same instance again reuses the same Message and flag.
        Dispatcher.getGlobalDispatcher().broadcastNotification(m_myMessage, m_handleImmediately);
    }
}
