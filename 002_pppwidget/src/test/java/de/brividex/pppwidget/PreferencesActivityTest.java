/*
 * Starts the preferences activity under Robolectric and checks its preference entries, its two log
 * buttons and the alert shown for the OpenAlert extra. Log files are written under emulated
 * external storage before the activity starts, since the buttons are expected enabled only when
 * those files exist. The main looper is idled after every start and click so posted work and
 * dialogs finish before the assertions run.
 */
package de.brividex.pppwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * Creates pppwidget/log under external storage when it is missing; the assertTrue fails if the
	 * directory cannot be made.
	 */
	private static void writeLog(String name, String text) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "pppwidget/log");
		assertTrue(dir.isDirectory() || dir.mkdirs());
		FileWriter w = new FileWriter(new File(dir, name));
		w.write(text);
		w.close();
	}

	/**
	 * Drives the activity through setup, then idles the main looper; intent may be null.
	 */
	private static PreferencesActivity start(Intent intent) {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void opensWithPreferencesAndNoLogs() {
		// No log files were written, so both buttons are expected disabled.
		PreferencesActivity activity = start(null);
		assertNotNull(activity.findPreference("autodevice"));
		assertNotNull(activity.findPreference("wifiNotify"));
		assertFalse(activity.findViewById(R.id.logbutton1).isEnabled());
		assertFalse(activity.findViewById(R.id.logbutton2).isEnabled());
	}

	@Test
	public void logButtonsShowCopyAndClearTheLog() throws IOException {
		writeLog("ppp.log", "pppd started\nconnect script ok\n");
		writeLog("usb_modeswitch.log", "looking for device\nmode switched\n");
		PreferencesActivity activity = start(null);
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

		int[] buttons = {R.id.logbutton1, R.id.logbutton2};
		String[] texts = {"pppd started\nconnect script ok\n", "looking for device\nmode switched\n"};
		// Each button opens a dialog showing its file's text; the neutral button copies that text
		// to the clipboard, closes the dialog and leaves the static PreferencesActivity.log empty.
		for (int i = 0; i < buttons.length; i++) {
			assertTrue(activity.findViewById(buttons[i]).isEnabled());
			assertTrue(activity.findViewById(buttons[i]).performClick());
			shadowOf(Looper.getMainLooper()).idle();

			// The latest dialog is the one this click just opened, since each earlier one was
			// closed first.
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(texts[i], ((TextView) dialog.findViewById(R.id.logtext)).getText().toString());

			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(texts[i], cm.getText().toString());
			assertFalse(dialog.isShowing());
			assertEquals("", PreferencesActivity.log);
		}
	}

	@Test
	public void openAlertShowsConfigMessage() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, PreferencesActivity.class).putExtra("OpenAlert", true);
		start(intent);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(context.getString(R.string.d_config), shadowOf(alert).getMessage().toString());

		// Clearing the recorded dialogs is needed, otherwise getLatestAlertDialog would still
		// return the first alert and the assertNull would fail.
		ShadowAlertDialog.reset();
		start(new Intent(context, PreferencesActivity.class).putExtra("OpenAlert", false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
