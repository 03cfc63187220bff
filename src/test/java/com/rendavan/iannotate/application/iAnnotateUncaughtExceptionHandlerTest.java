/*
 * Checks that once the application has started, the main thread's uncaught-exception handler
 * offers a crash report as a mail intent and still passes the crash to the handler that was there
 * before. The test installs a recording handler, runs the application's onCreate, then hands a
 * crash to whatever handler is now set.
 */
package com.rendavan.iannotate.application;

import android.content.Intent;

import com.rendavan.iannotate.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class iAnnotateUncaughtExceptionHandlerTest {
	@Test
	public void crashOffersAReportByMailAndReachesTheOriginalHandler() throws Exception {
		AppTestSupport.newProcess();
		final List<Throwable> passedOn = new ArrayList<>();
		Thread main = Thread.currentThread();
		Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
		try {
			// Must be set before onCreate, so the handler installed there finds this one as the
			// handler to pass on to.
			main.setUncaughtExceptionHandler((t, e) -> passedOn.add(e));
			// the application starts, as in a new process
			RuntimeEnvironment.getApplication().onCreate();
			IllegalStateException crash = new IllegalStateException("boom");
			// Calling the handler directly, instead of throwing, keeps the test thread alive to
			// check the results.
			main.getUncaughtExceptionHandler().uncaughtException(main, crash);

			Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(IllegalStateException.class.getName()));
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
			assertEquals(1, passedOn.size());
			// What reaches the earlier handler is a wrapper whose cause is the crash, not the
			// crash itself.
			assertSame(crash, passedOn.get(0).getCause());
		} finally {
			// Restores the handler so later tests on this thread don't record into this test's
			// list.
			main.setUncaughtExceptionHandler(before);
		}
	}
}
