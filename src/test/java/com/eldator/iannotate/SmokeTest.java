package com.eldator.iannotate;

import android.widget.TextView;

import com.rendavan.iannotate.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
	}

	@Test
	public void opens() throws Exception {
		File pdf = AppTestSupport.makePdf("a.pdf", "alpha one", "beta two", "gamma three");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		assertEquals(3, a.getCurrentDocument().getNumberOfPages());
	}

	@Test
	public void opensAgain() throws Exception {
		File pdf = AppTestSupport.makePdf("b.pdf", "alpha one", "beta two");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		assertEquals(2, a.getCurrentDocument().getNumberOfPages());
		assertEquals(1, a.getSupportActionBar().getTabCount());
	}
}
