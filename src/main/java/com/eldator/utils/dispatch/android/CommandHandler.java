/*
 * A Handler whose subclasses receive messages as reflective calls on their own public methods:
 * msg.what maps through k to a method name, and msg.obj, if present, is the single argument.
 * handlesMessage applies the same matching as handleMessage without invoking anything. An instance
 * joins the global Dispatcher only when register is called, and leaves it through unregister.
 */
package com.eldator.utils.dispatch.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.eldator.fixedStrings.k;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommandHandler extends Handler {

	public CommandHandler()
	{
		super();
	}

	public CommandHandler(Looper looper)
	{
		super(looper);
	}

	private CommandHandler(Callback callback)
	{
		super(callback);
		assert false;
		Dispatcher.getGlobalDispatcher().registerHandler(this);
	}

	private CommandHandler(Looper looper, Callback callback)
	{
		super(looper, callback);
		assert false;
		Dispatcher.getGlobalDispatcher().registerHandler(this);
	}

	public void register()
	{
		Dispatcher.getGlobalDispatcher().registerHandler(this);
	}

	public void unregister()
	{
		Dispatcher.getGlobalDispatcher().unregisterHandler(this);
	}

	public boolean handlesMessage(Message msg)
	{
		try
		{
			if (null == msg.obj)
			{
				// getMethod throws NoSuchMethodException rather than returning null when no public
				// no-argument method has that name; the catch below turns that into false.
				return getClass().getMethod(k.fixedStringForIntKey(msg.what).toString()) != null;
			} else
			{
				Class<?> myParamType = msg.obj.getClass();
				String myMethod = k.fixedStringForIntKey(msg.what).toString();
				for (Method targetMethod : getClass().getMethods())
				{
					if (myMethod.equals(targetMethod.getName()))
					{
						Class[] paramTypes = targetMethod.getParameterTypes();
						// isAssignableFrom accepts a parameter declared as any supertype of obj's
						// runtime class, so a method taking Object matches every argument.
						if (paramTypes.length == 1 && paramTypes[0].isAssignableFrom(myParamType))
						{
							return true;
						}
					}
				}
			}
		} catch (NoSuchMethodException e)
		{
		}

		return false;
	}

	@Override
	public void handleMessage(Message msg)
	{
		String myMethod = k.fixedStringForIntKey(msg.what).toString();
		try
		{
			if (null != msg.obj)
			{
				Class<?> myParamType = msg.obj.getClass();

				// Every matching method is invoked, not just the first, so overloads that all
				// accept obj each run.
				for (Method targetMethod : getClass().getMethods())
				{
					if (myMethod.equals(targetMethod.getName()))
					{
						Class[] paramTypes = targetMethod.getParameterTypes();
						if (paramTypes.length == 1 && paramTypes[0].isAssignableFrom(myParamType))
						{
							targetMethod.setAccessible(true);
							targetMethod.invoke(this, msg.obj);
						}
					}
				}
			} else
			{
				try
				{
					Method mth = getClass().getMethod(myMethod);
					mth.setAccessible(true);
					mth.invoke(this);
				} catch (NoSuchMethodException e)
				{
				}
			}
		} catch (InvocationTargetException e)
		{
			// Exceptions are logged and swallowed, so handleMessage returns normally unless
			// assertions are enabled.
			Log.e(getClass().getName(), "unexpected target exception in invocation of " + myMethod + ":  " + e.getTargetException());
			assert false;
		} catch (Exception e)
		{
			Log.e(getClass().getName(), "unexpected exception in invocation of " + myMethod + ":  " + e);
			assert false;
		}
	}
}
