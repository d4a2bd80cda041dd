/*
 * Settings screen for the widget that loads its preferences from XML, removes two checkboxes on
 * older API levels and can show a configuration alert when opened with the OpenAlert extra. Two
 * buttons open log files from a pppwidget/log folder on external storage in a scrollable dialog
 * with a Copy button. The static log string links these steps: showLog fills it, the view and Copy
 * read it, dismissing the dialog sets it to empty and onStop sets it to null.
 */
package de.brividex.pppwidget;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PreferencesActivity extends PreferenceActivity {

	static final String TAG = "PPPWidget Prf";
	static String log = null;
	File ppplog = null;
	File usblog = null;
	static String wrkDir = "";

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		// Removal goes through the parent category, here devport, because removePreference is
		// called on the category that holds the checkbox.
		if (Build.VERSION.SDK_INT <= 12) {
			// disable setting for older Android API's
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference("autodevice");
			PreferenceCategory pc = (PreferenceCategory) findPreference("devport");
			pc.removePreference(cbp);
		}

		// On API 12 and below both this and the autodevice checkbox are removed.
		if (Build.VERSION.SDK_INT <= 15) {
			// disable setting for older Android API's
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference("wifiNotify");
			PreferenceCategory pc = (PreferenceCategory) findPreference("operate");
			pc.removePreference(cbp);
		}

		// The log buttons come from this layout, so it must be set before the findViewById calls
		// below.
		setContentView(R.layout.pref_top);

		if (getIntent().hasExtra("OpenAlert")) {
			// The alert shows only when the extra is present and true; a missing extra defaults to
			// false.
			if (getIntent().getBooleanExtra("OpenAlert", false) == true) {
				showAlert();
			}
		}

		// Initialize the LOG buttons
		Button b_log1 = (Button) findViewById(R.id.logbutton1);

		b_log1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener reads ppplog when clicked, so it sees the File assigned further
				// down in onCreate.
				showLog(ppplog);
			}
		});

		Button b_log2 = (Button) findViewById(R.id.logbutton2);
		b_log2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLog(usblog);
			}
		});

		// For example, the PPP log is read from <external storage>/pppwidget/log/ppp.log.
		wrkDir = new File(Environment.getExternalStorageDirectory(), "pppwidget").getAbsolutePath();
		ppplog = new File(wrkDir + "/log/ppp.log");
		// Files are checked only here, so a log that appears while the screen is open stays
		// unreachable until onCreate runs again.
		if (ppplog.exists() == false) {
			b_log1.setEnabled(false);
		}
		usblog = new File(wrkDir + "/log/usb_modeswitch.log");
		if (usblog.exists() == false) {
			b_log2.setEnabled(false);
		}
	}

	protected void onStop() {
		super.onStop();
		log = null;
	}

	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Because it is not cancelable, the back key does not close it and only OK does.
		builder.setMessage(R.string.d_config).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Reads the whole file into the static log, which both the text view and the Copy button use.
	 * log is set only after a full read. On IOException it holds the error instead, so the dialog
	 * shows why the file could not be read.
	 */
	private void showLog(File logfile) {
		// define the alert for displaying the log
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));

		StringBuilder text = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new FileReader(logfile));
			String line;

			while ((line = br.readLine()) != null) {
				// readLine strips line terminators, so each line gets a "\n" back; "a\r\nb"
				// becomes "a\nb\n".
				text.append(line + "\n");
			}
			br.close();
			log = new String(text);
		} catch (IOException e) {
			e.printStackTrace();
			log = e.toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setNeutralButton("Copy", new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int id) {
				ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

				// AlertDialog buttons also dismiss the dialog, and onDismiss clears log only after
				// this copy has run.
				cm.setText(log);
			}
		});
		builder.setView(layout);
		TextView text1 = (TextView) layout.findViewById(R.id.logtext);
		text1.setText(log);
		// Long log lines stay unwrapped, and the movement method lets the TextView scroll both
		// ways by itself.
		text1.setHorizontallyScrolling(true);
		text1.setMovementMethod(new ScrollingMovementMethod());

		AlertDialog logDialog = builder.create();
		logDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				log = "";
			}
		});
		logDialog.show();
	}
}
