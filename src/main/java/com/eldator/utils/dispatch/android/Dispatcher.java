/*
 * Routes Android Messages through one process-wide instance. Command messages go to every
 * registered CommandHandler: a handler whose looper runs on the calling thread gets the message
 * directly, and any other handler gets a posted copy. Notification messages are turned back into a
 * k key from msg.what and sent to the listeners registered for that key, either at once or posted
 * to the main looper. Registration and dispatch all synchronize on the instance, and each dispatch
 * loops over a copy of the list so that listeners can register or unregister during delivery.
 */
package com.eldator.utils.dispatch.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldator.fixedStrings.k;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class Dispatcher
{
    /**
     * Created on the first getGlobalDispatcher call and never replaced afterwards.
     */
    private static Dispatcher s_globalDispatcher = null;
    private ArrayList<CommandHandler> m_commandHandlers;
    /**
     * Keyed by k; a list is dropped once it becomes empty, so any key still present has at least
     * one listener.
     */
    private Map<k, ArrayList<NotificationListener>> m_notificationListeners;
    private Handler m_uiHandler;


    /**
     * Static synchronization makes two threads racing on the first call share one instance.
     */
    public static synchronized Dispatcher getGlobalDispatcher()
    {
        if (s_globalDispatcher == null) {
            s_globalDispatcher = new Dispatcher();
        }

        return s_globalDispatcher;
    }

    public static void broadcastNotification(k notificationName) {
        (new Notification(notificationName)).broadcast();
    }

    void broadcastNotification(Message msg) {
        broadcastNotification(msg, false);
    }

    public synchronized void registerNotificationListener(NotificationListener l, k notification) {
        ArrayList<NotificationListener> ls = m_notificationListeners.get(notification);

        if (ls == null) {
            ls = new ArrayList<NotificationListener>();
            m_notificationListeners.put(notification, ls);
        }

        // Duplicates are not checked, so a listener added twice is called twice per notification,
        // and each unregister removes only one occurrence.
        ls.add(l);
    }

    public synchronized void unregisterNotificationListener(NotificationListener l, k notification) {
        ArrayList<NotificationListener> ls = m_notificationListeners.get(notification);

        if (ls != null) {
            ls.remove(l);

            if (ls.size() == 0) {
                m_notificationListeners.remove(notification);
            }
        }
    }

    synchronized void registerHandler(CommandHandler cmdHandler) {
        m_commandHandlers.add(cmdHandler);
    }

    synchronized void unregisterHandler(CommandHandler cmdHandler) {
        m_commandHandlers.remove(cmdHandler);
    }

    synchronized void dispatchMessageToAllHandlers(Message msg) {
        assert (m_commandHandlers.size() > 0);

        Looper me = Looper.myLooper();
        // -1 marks a calling thread with no Looper; then no handler can match and every handler
        // gets a posted copy.
        long myId = (me == null) ? -1 : me.getThread().getId();

        // Take a copy of the list in case registration occurs during dispatching.
        ArrayList<CommandHandler> list = new ArrayList<CommandHandler>(m_commandHandlers);

        for (CommandHandler cmdHandler : list) {
            if (myId != -1 && cmdHandler.getLooper().getThread().getId() == myId) {
                // Handler runs on the current thread: dispatch directly.
                cmdHandler.dispatchMessage(msg);
            } else {
                // Each handler gets its own Message targeted at it with the fields of msg copied
                // in, because one Message cannot sit in several queues.
                Message handlerMsg = Message.obtain(cmdHandler);
                handlerMsg.copyFrom(msg);
                cmdHandler.sendMessage(handlerMsg);
            }
        }
    }

    synchronized void broadcastNotification(Message msg, boolean handleImmediately) {
        // msg.what carries the integer key that Notification put there from getKey, and
        // fixedStringForIntKey maps it back to the enum.
        final k notification = k.fixedStringForIntKey(msg.what);
        ArrayList<NotificationListener> nls = m_notificationListeners.get(notification);

        if (nls != null) {
            // Take a copy of the list in case deregistration occurs during dispatching.
            ArrayList<NotificationListener> ls = new ArrayList<NotificationListener>(nls);

            for (final NotificationListener l : ls) {
                if (handleImmediately) {
                    // Runs on the caller's thread while this method still holds the dispatcher's
                    // lock.
                    l.onNotification(notification);
                } else {
                    // Runs later on the main thread, after this method has returned and released
                    // the lock.
                    m_uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onNotification(notification);
                        }
                    });
                }
            }
        }
    }

    /**
     * Private so instances come only from getGlobalDispatcher; the main-looper Handler lets
     * notifications be posted from any thread.
     */
    private Dispatcher() {
        assert s_globalDispatcher == null;
        m_commandHandlers = new ArrayList<CommandHandler>();
        m_notificationListeners = new EnumMap<k, ArrayList<NotificationListener>>(k.class);
        m_uiHandler = new Handler(Looper.getMainLooper());
    }
}
