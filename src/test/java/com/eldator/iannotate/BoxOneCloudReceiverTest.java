package com.eldator.iannotate;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.box.onecloud.android.OneCloudData;
import com.eldator.document.FileUtils;
import com.eldator.fixedStrings.k;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoxOneCloudReceiverTest {
	private File m_boxFile;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
		m_boxFile = AppTestSupport.makePdf(new File(AppTestSupport.context().getFilesDir(), "box/Report.pdf"), null, "alpha one", "beta two");
	}

	/** Box hands the file over as it would: a broadcast to the receiver, which starts the annotator. */
	private Intent broadcastFromBox(String action) {
		AppTestSupport.context().sendBroadcast(new Intent(action)
				.putExtra(BoxOneCloudReceiver.EXTRA_ONE_CLOUD_DATA, new OneCloudData(m_boxFile.getPath())));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private iAnnotateActivity start(Intent started) throws Exception {
		iAnnotateActivity a = Robolectric.buildActivity(iAnnotateActivity.class, started).setup().get();
		AppTestSupport.settle();
		return a;
	}

	private static File boxCopy() {
		return new File(FileUtils.getTmpPath(), ".boxTemp/Report.pdf");
	}

	private void assertOpensInCloudTab(iAnnotateActivity a) throws Exception {
		assertEquals(1, a.getSupportActionBar().getTabCount());
		View tabView = a.getSupportActionBar().getSelectedTab().getCustomView();
		assertEquals(View.VISIBLE, tabView.findViewById(R.id.tab_cloud_icon).getVisibility());
		assertEquals(boxCopy().getPath(), a.getCurrentDocument().getPdfFilePath());
		assertArrayEquals(Files.readAllBytes(m_boxFile.toPath()), Files.readAllBytes(boxCopy().toPath()));
		assertEquals(2, a.getCurrentDocument().getNumberOfPages());
	}

	@Test
	public void editFromBoxOpensTheCopyInACloudTab() throws Exception {
		assertOpensInCloudTab(start(broadcastFromBox(BoxOneCloudReceiver.ACTION_EDIT_FILE)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void viewFromBoxOpensReadOnly() throws Exception {
		Intent view = broadcastFromBox(BoxOneCloudReceiver.ACTION_VIEW_FILE);
		assertTrue(view.getBooleanExtra(k.FS_openReadOnly.toString(), false));
		iAnnotateActivity a = start(view);
		assertOpensInCloudTab(a);
		assertEquals(k.getLocalizedString(a, k.FS_readOnlyDocumentWarningMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void launchFromBoxOpensAsEditDoes() throws Exception {
		assertOpensInCloudTab(start(broadcastFromBox(BoxOneCloudReceiver.ACTION_LAUNCH)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
