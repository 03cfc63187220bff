package com.eldator.utils.dispatch.android;

import android.content.Context;

import com.eldator.fixedStrings.k;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
* A CommandContext supplies the state that decides whether a command is executable now and whether it is toggled on,
* together with the notifications and observables whose changes affect that state.
*/
abstract public class CommandContext {

	private Context m_androidContext;

	public CommandContext(Context androidContext)
	{
		m_androidContext = androidContext;
	}

	public Context getAndroidContext() {
		return m_androidContext;
	}

	public void setAndroidContext(Context androidContext) {
		m_androidContext = androidContext;
	}

	/**
	 * Only the Android context is copied from cc.
	 */
	public void update(CommandContext cc)
	{
		setAndroidContext(cc.getAndroidContext());
	}

	// registers the listener with the global dispatcher for every notification relevant to the command
	public void registerForNotificationsAboutCommandContext(k command, NotificationListener registrant)
	{
		ArrayList<k> notifications = getNotificationsForCommand(command);
		// A null list means the command depends on no notifications.
		if (notifications != null)
		{
			for (k n : notifications)
			{
				Dispatcher.getGlobalDispatcher().registerNotificationListener(registrant, n);
			}
		}
	}

	// adds the observer to every observable relevant to the command
	public void registerForUpdatesAboutCommandContext(k command, Observer registrant)
	{
		ArrayList<Observable> subjects = getObservablesForCommand(command);
		if (subjects != null)
		{
			for (Observable o : subjects)
			{
				o.addObserver(registrant);
			}
		}
	}

    public void unregisterForNotificationsAboutCommandContext(k command, NotificationListener registrant)
    {
        // Undoes registration only if the subclass returns the same notifications it returned at
        // registration.
        ArrayList<k> notifications = getNotificationsForCommand(command);
        if (notifications != null)
        {
            for (k n : notifications)
            {
                Dispatcher.getGlobalDispatcher().unregisterNotificationListener(registrant, n);
            }
        }
    }


	public void unregisterForUpdatesAboutCommandContext(k command, Observer registrant)
	{
		ArrayList<Observable> subjects = getObservablesForCommand(command);
		if (subjects != null)
		{
			for (Observable o : subjects)
			{
				o.deleteObserver(registrant);
			}
		}
	}

    /**
     * Called on every button state refresh, so these should answer from current state.
     */
    public abstract boolean isCommandExecutableNow(k command);
	public abstract boolean getToggleState(k command);
	abstract protected ArrayList<k> getNotificationsForCommand(k command);
	abstract protected ArrayList<Observable> getObservablesForCommand(k command);

}
