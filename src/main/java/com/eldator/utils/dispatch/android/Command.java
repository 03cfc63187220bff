package com.eldator.utils.dispatch.android;

import android.os.Message;
import android.util.Log;

import com.eldator.fixedStrings.k;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps a Message whose what is the command key, whose arg1 holds the app flags and whose obj
 * holds the parameter.
 */
public class Command<T> {

	private final Message m_myMessage;
    private final CommandType m_type;

	public Command(k commandKey, Object parameter, int appFlags)
	{
		m_myMessage = Message.obtain(null, commandKey.getKey(), appFlags, 0, parameter);
        // Requires a CommandLibrary subclass to have been constructed, since
        // getApplicationLibrary() returns null until then.
        m_type = CommandLibrary.getApplicationLibrary().getTypeForCommand(commandKey);
	}

    public Command(k commandKey, Object parameter)
    {
        this(commandKey, parameter, 0);
    }

	public void dispatch()
	{
		Dispatcher.getGlobalDispatcher().dispatchMessageToAllHandlers(m_myMessage);
	}

    // target == null -> dispatch a global message through Dispatch (effectively equivalent to the no-target version)
    // target -> use reflection to attempt to find a method with the command name and call it; if that doesn't work,
    // log a warning, assert, and fall back to the global dispatch
	@SuppressWarnings("unchecked")
	public void dispatch(Object target) throws InvocationTargetException
	{
		if (target != null)
		{
			try
			{
				if (null != m_myMessage.obj)
				{
					boolean didSomething = false;

					Class<?> myParamType = m_myMessage.obj.getClass();
					String myMethod = k.fixedStringForIntKey(m_myMessage.what).toString();
					Method[] methods = target.getClass().getMethods();

					// Every public method with the command's name and one parameter that accepts
					// the parameter's runtime class is invoked, so several overloads can all run.
					for (Method targetMethod : methods)
					{
						if (myMethod.equals(targetMethod.getName()))
						{
							Class[] paramTypes = targetMethod.getParameterTypes();
							if (paramTypes.length == 1 && paramTypes[0].isAssignableFrom(myParamType))
							{
								targetMethod.setAccessible(true);
								targetMethod.invoke(target, m_myMessage.obj);
								didSomething = true;
							}
						}
					}

					if (didSomething)
					{
						return;
					}
				} else
				{
					try
					{
						// Without a parameter, only a public method with no arguments and the
						// command's name matches.
						Method mth = target.getClass().getMethod(k.fixedStringForIntKey(m_myMessage.what).toString());
						mth.setAccessible(true);
						mth.invoke(target);
						return;
					} catch (NoSuchMethodException e)
					{ // message corresponds to no methods in the target; fall through to the error reporting code below
					}
				}
			} catch (IllegalAccessException e)
			{
				// the method isn't accessible; fall through to the error reporting code below
			}

            // if we reach here, an attempt to dispatch a message to a non-null target class failed
            // because that target class wasn't designed so that it could respond to the message
			Log.w(getClass().getName(), "dispatch to non-null target that doesn't implement the specified method (" + k.fixedStringForIntKey(m_myMessage.what).toString() + ")");
			// When assertions are disabled, execution continues into the global dispatch below.
			assert false;
		}

        /*
            No target was specified, or the target couldn't handle the message: dispatch to all handlers.
         */
		Dispatcher.getGlobalDispatcher().dispatchMessageToAllHandlers(m_myMessage);
	}

	public k getFixedString()
	{
		return k.fixedStringForIntKey(m_myMessage.what);
	}

	public CommandType getType() {
        return m_type;
    }

    public boolean hasParameter()
	{
		return null != m_myMessage.obj;
	}

	/**
	 * Changing the parameter changes which method dispatch(target) picks: a null parameter selects
	 * the no-argument method.
	 */
	public void setParameter(Object param)
	{
		m_myMessage.obj = param;
	}

	public int getAppFlags()
	{
		return m_myMessage.arg1;
	}

	public void setAppFlags(int flags)
	{
		m_myMessage.arg1 = flags;
	}

}
