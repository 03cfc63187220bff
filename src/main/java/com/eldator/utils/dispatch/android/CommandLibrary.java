package com.eldator.utils.dispatch.android;

import com.eldator.fixedStrings.k;

import java.util.Set;

public abstract class CommandLibrary {

	// set only in a constructor
	private static CommandLibrary s_applicationLibrary = null;

    /**
     * The first subclass constructed becomes the application library. A second construction trips
     * the assert, or replaces the first when assertions are off.
     */
    public CommandLibrary()
    {
        assert s_applicationLibrary == null;
        s_applicationLibrary = this;
    }

    public static CommandLibrary getApplicationLibrary()
	{
		return s_applicationLibrary; // may be null, which means it isn't set
	}

    /*
        Something still must implement these in a subclass
     */
    public abstract Set<k> getAllCommands();
    public abstract Set<k> getCommandsWithTag(k tag);
    public abstract CommandType getTypeForCommand(k command);

}
