/*
 * Wraps one Command in a button inside a FrameLayout and keeps its enabled and lit state in step
 * with a CommandContext. The constructor registers for the context's notifications and
 * observables, so update and onNotification both lead to updateButtonState, which asks the context
 * whether the command can run and, for toggleable commands, whether it is on. An enabled click
 * flips a toggleable button, then dispatches the command to the target.
 */
package com.eldator.utils.dispatch.android;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eldator.fixedStrings.k;
import com.eldator.utils.widget.android.ToggleableToolbarButton;
import com.eldator.utils.widget.android.ToolbarButton;

import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

public class CommandButtonController implements NotificationListener, Observer, View.OnClickListener {

	private boolean m_buttonEnabled;
	private final boolean m_toggleable;
	private View m_button;
	private ViewGroup m_buttonView;
	private Command m_command;
	private CommandContext m_commandContext;
	private Object m_target;
	private boolean m_forcingOnToggleable; // forces a toggleable button on during the next state update
    /**
     * Reloaded from the context on each update for toggleable commands, unless forcing is set; for
     * other commands only setLit changes it.
     */
    private boolean m_lit;

    public CommandButtonController(Command command, Object target, CommandContext cmdContext)
	{
		m_command = command;
		m_target = target;
		m_commandContext = cmdContext;
		m_commandContext.registerForNotificationsAboutCommandContext(m_command.getFixedString(), this);
		m_commandContext.registerForUpdatesAboutCommandContext(m_command.getFixedString(), this);

		m_buttonEnabled = false;
		m_lit = false;

		// Read once from the command type's property bits; it picks the button class and decides
		// whether clicks flip m_lit.
		m_toggleable = m_command.getType().getBooleanProperty(CommandType.Property.toggleable);

		// Needs m_toggleable already set; it ends with updateButtonState so the button starts with
		// the context's enabled state.
		createButtonView();
	}

	public synchronized View getButtonView() {
		return m_buttonView;
	}

	@Override
	public void onClick(View v)
	{
        // This dismiss command goes out before the enabled check, so it is sent even when the
        // button is disabled.
        if(m_command.getType().hasTag(k.FS_mega))
        {
            new Command(k.FS_dismissMegaToolbox, null).dispatch();
        }
		synchronized (this)
		{
			if (m_buttonEnabled)
			{
				if (m_toggleable)
				{
					if (m_button instanceof ToggleableToolbarButton)
					{
						((ToggleableToolbarButton) m_button).toggle();
					}
					// A local flip only; the next updateButtonState replaces it with the context's
					// toggle state.
					m_lit = !m_lit;
				}

				dispatch();
			}
		}
	}

	public synchronized boolean getLit() {
		return m_lit;
	}

	public synchronized void setLit(boolean lightUp)
	{
		if (m_lit == lightUp)
		{
			return; // ignore redundant commands
		}

		if (m_toggleable)
		{
			// Forcing only ever turns the button on: from unlit, setLit(true) forces m_lit true
			// and calls toggleOn, while from lit, setLit(false) just reloads the context's toggle
			// state, so the button goes off only if the context reports it off.
			m_forcingOnToggleable = m_lit ? false : true;
			updateButtonState();
			m_forcingOnToggleable = false;
		} else
		{
			m_lit = lightUp;
			updateButtonState();
		}
	}

	public synchronized void dispatch()
	{
		try
		{
			m_command.dispatch(m_target);
		} catch (InvocationTargetException e)
		{
			// Wraps an exception thrown by the invoked method; it is logged with its cause, not
			// rethrown.
			Log.e(getClass().getName(), "Caught unexpected InvocationTarget exception dispatching command " + m_command.getFixedString() + ":  " + e.getTargetException());
			assert false;
		} catch (Exception e)
		{
			Log.e(getClass().getName(), "Caught unexpected exception dispatching command " + m_command.getFixedString() + ":  " + e);
			assert false;
		}
	}

	// sent when an observed subject of the command context changes
	@Override
	public void update(Observable o, Object arg)
	{
		updateButtonState();
	}

	// or when the app sends a notification about the state of the button
	@Override
	public void onNotification(k notificationName)
	{
		updateButtonState();
	}

	// refreshes the button state if it wraps the given command
	public void toggleIfType(k command)
	{
		if (m_command.getFixedString() == command)
		{
            updateButtonState();
		}
	}

	private synchronized void updateButtonState()
	{
		m_buttonEnabled = m_commandContext.isCommandExecutableNow(m_command.getFixedString());

		if (m_toggleable)
		{
			if (m_forcingOnToggleable)
			{
				m_lit = true;
				if (m_button instanceof ToggleableToolbarButton)
				{
					((ToggleableToolbarButton) m_button).toggleOn();
				}
			} else
			{
				boolean prevLit = m_lit;
				m_lit = m_commandContext.getToggleState(m_command.getFixedString());
				// Toggles the view only when the state changed, so repeated updates don't
				// re-toggle it.
				if (m_lit != prevLit && m_button instanceof ToggleableToolbarButton)
				{
					if (m_lit)
					{
						((ToggleableToolbarButton) m_button).toggleOn();
					} else
					{
						((ToggleableToolbarButton) m_button).toggleOff();
					}
				}
			}
		}

		m_button.setEnabled(m_buttonEnabled);
	} 

	public void updateCommandContext(CommandContext cc)
	{
		m_commandContext.update(cc);
		updateButtonState();
	}

	private void createButtonView()
	{
		Context context = m_commandContext.getAndroidContext();
		m_buttonView = new FrameLayout(context);
		int imageRID = m_command.getType().getImageResourceID();
		// -1 is CommandType's no-image value, giving a text button with the localized command
		// name.
		if (-1 == imageRID)
		{
			m_button = new Button(context);
			((Button)m_button).setText(k.getLocalizedString(context, m_command.getFixedString()));
		}
		else
		{
            if (m_toggleable)
			{
				m_button = new ToggleableToolbarButton(context);
				((ToggleableToolbarButton) m_button).setImageResource(imageRID);
			} else
			{
				m_button = new ToolbarButton(context);
				((ImageView) m_button).setImageResource(imageRID);
			}
		}
		m_button.setOnClickListener(this);
		m_buttonView.addView(m_button);

		updateButtonState();
	}
}
