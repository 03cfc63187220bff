/*
 * Builds a vertical toolbar of command buttons from the toolbar model the hosting activity
 * supplies, and keeps it across activity recreation by retaining the fragment and reusing the
 * built view. The hosting activity must implement Target. onAttach records the activity, and
 * onCreateView either builds the buttons once or hands a fresh command context to the retained
 * buttons when the activity changed. A folder button carries its own controller as its command
 * parameter, so the nested handler's mega method can open a ToolboxPopupController anchored at
 * that button. The popup reports back through ToolboxCallbacks, and update toggles matching
 * buttons.
 */
package com.eldator.ui.toolbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.eldator.fixedStrings.k;
import com.eldator.model.AU.Toolbar;
import com.eldator.model.AU.ToolbarItem;
import com.eldator.utils.dispatch.android.Command;
import com.eldator.utils.dispatch.android.CommandButtonController;
import com.eldator.utils.dispatch.android.CommandContext;
import com.eldator.utils.dispatch.android.CommandLibrary;
import com.eldator.utils.dispatch.android.CommandType;
import com.rendavan.iannotate.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ToolbarFragment extends SherlockFragment 
implements ToolboxCallbacks, Observer 
{
	/**
	 * An interface to provide a target from which we can obtain a command context and the
	 * current toolbar.
	 */
	public interface Target
	{
		/**
		 * Supplies the model whose items onCreateView turns into buttons; it is asked only while
		 * the root view has not been built yet.
		 */
		public Toolbar getCurrentToolbar(ToolbarFragment requester);

		/**
		 * This function provides an operating context for the commands.
		 * 
		 * @param requester toolbar fragment which needs a command context
		 */
		CommandContext getCommandContext(ToolbarFragment requester);
	}

	/**
	 * Computed once when the class loads; mega opens a popup only when this set is non-empty.
	 */
	final static Set<k> s_megaCommands = 
			CommandLibrary.getApplicationLibrary().getCommandsWithTag(k.FS_mega);

	/**
	 * Filled in the same order as the toolbar model's items when the root view is built;
	 * toggleTool and the context refresh both walk it.
	 */
	private ArrayList<CommandButtonController> m_cbcs;
	private View m_rootView;
	/**
	 * Folder button whose popup was opened last; mega replaces it with the button passed as
	 * parameter, and it is also the lock object in the toolbox callbacks.
	 */
	private CommandButtonController m_lastActiveFolderButton;

	private final CommandHandler m_commandHandler = new CommandHandler();

	private Activity m_parentActivity;

	/**
	 * True only when the latest onAttach brought a different activity, telling onCreateView that
	 * the retained buttons need a new command context.
	 */
	private boolean m_parentActivityChanged;

	protected CommandContext getCommandContext() 
	{
		// Null before the first attach; otherwise the activity is cast to Target, which throws
		// ClassCastException if it does not implement it.
		return (m_parentActivity != null) ?
			((Target)m_parentActivity).getCommandContext(this) : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps m_rootView and m_cbcs across configuration changes, which
		// is why onCreateView can return the same view again.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Reset on every attach so that reattaching to the same activity does not keep an earlier
		// true value.
		m_parentActivityChanged = false;
		if (m_parentActivity != activity)
		{
			m_parentActivity = activity;
			m_parentActivityChanged = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final CommandContext cc = ((Target)m_parentActivity).getCommandContext(this);
		if (m_rootView == null)
		{
			m_cbcs = new ArrayList<CommandButtonController>();
			final Toolbar toolbarModel = ((Target)m_parentActivity).getCurrentToolbar(this);
			final LinearLayout tbvll = new LinearLayout(m_parentActivity.getApplicationContext());
			tbvll.setBackgroundResource(R.drawable.toolbar_bg);
			tbvll.setOrientation(LinearLayout.VERTICAL);
			tbvll.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
	
			for (int i = 0; i < toolbarModel.itemsCount(); ++i)
			{
				final ToolbarItem tbi = toolbarModel.items(i);
				Command cmd = new Command(tbi.getCommand(), tbi.getParameter());
				CommandButtonController cbc = new CommandButtonController(cmd, null, cc);
				if (cmd.getType().getBooleanProperty(CommandType.Property.folder))
				{
					assert(!cmd.hasParameter());
					// The folder command carries its own controller as its parameter; mega later
					// receives it and uses its view as the popup anchor.
					cmd.setParameter(cbc);
					m_lastActiveFolderButton = cbc;
				}
				tbvll.addView(cbc.getButtonView());
				m_cbcs.add(cbc);
			}
			m_rootView = tbvll;
		}
		else if (m_parentActivityChanged && m_cbcs != null)
		{
			// When the parent activity changes, we replace the command context in all the relevant 
			// command button controllers to keep the code from crashing
			for (CommandButtonController cbc : m_cbcs)
			{
				cbc.updateCommandContext(cc);
			}
		}
		return m_rootView;	
	}
	
	@Override public void onResume()
	{
		super.onResume();
		m_commandHandler.register();
	}

	@Override public void onPause()
	{
		m_commandHandler.unregister();
        super.onPause();
	}

	@Override public void onDestroyView()
	{
		super.onDestroyView();
		// The retained view must leave its old parent, since a view that still has a parent cannot
		// be added to the next container.
		final ViewGroup parent = (ViewGroup)m_rootView.getParent();
		if (parent != null)
			parent.removeView(m_rootView);
	}

	@Override
	public void onToolboxShown(ToolboxPopupController tpc) {}

	@Override
	public void onToolboxTouched(ToolboxPopupController tpc)
	{
		synchronized(m_lastActiveFolderButton)
		{
			m_lastActiveFolderButton.setLit(false);
		}
	}

	@Override
	public void onToolboxDismissed(ToolboxPopupController tpc)
	{
		synchronized(m_lastActiveFolderButton)
		{
			// We have to reverse the lit/unlit state of the last active folder button when the
			// popup is no longer showing.
			m_lastActiveFolderButton.setLit(false);
		}
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		// The data is cast to k, so any other payload throws ClassCastException.
		toggleTool((k)data);
	}

	private void toggleTool(k command)
	{
		for (CommandButtonController cbc : m_cbcs)
		{
			cbc.toggleIfType(command);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//  CommandHandler                                                                          //
	//////////////////////////////////////////////////////////////////////////////////////////////

	class CommandHandler extends com.eldator.utils.dispatch.android.CommandHandler
	{
		@SuppressWarnings("unused")
		public void mega(Object param)
		{
			synchronized(m_lastActiveFolderButton)
			{
				// The param is the controller that onCreateView set as the folder command's
				// parameter.
				m_lastActiveFolderButton = (CommandButtonController)param;
				assert(m_lastActiveFolderButton != null);
				if (m_lastActiveFolderButton != null && s_megaCommands.size() > 0)
				{
					ToolboxPopupController tpc = new ToolboxPopupController(ToolbarFragment.this, 
							m_lastActiveFolderButton.getButtonView(), s_megaCommands, 
							ToolbarFragment.this);
					tpc.show();
				}
			}
		}
	}
}
