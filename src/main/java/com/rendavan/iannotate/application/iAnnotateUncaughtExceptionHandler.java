package com.rendavan.iannotate.application;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

/*
 * Offers to send a crash report by e-mail, then passes the exception on
 * to the original handler.
 */
public class iAnnotateUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	Context m_context;
	Thread.UncaughtExceptionHandler m_originalHandler;
	
	// Constructor - must be given current activity (for access to context) and
	// the original UEH that was originally assigned to the current thread,
	// so that we can pass on the exception to it when we're done
	iAnnotateUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler originalHandler) {
		m_context = context;
		m_originalHandler = originalHandler;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
	 
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		
	 
		// Retrieve the stacktrace from this Exception
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		String stacktrace = result.toString();
	 
		// Set recipient, subject, body, etc. Add stack trace to body.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String [] { "reports@mail.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "iAnnotate crashed due to: " + exception.getClass().getName() + " @ " + (new Date()).toString());
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, stacktrace);
		// Set intent flag to make new task
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 
		// Launch the email client 
		try {
			m_context.startActivity(emailIntent);
		}
		catch (ActivityNotFoundException e) {
			// With no app to handle the intent, the trace is printed and crash handling continues.
			e.printStackTrace();
		}
		
		// The exception is always passed on, wrapped with the original as cause. m_originalHandler
		// must not be null.
		m_originalHandler.uncaughtException(thread, new RuntimeException("iAnnotate crashed due to:", exception));
	}	

}
