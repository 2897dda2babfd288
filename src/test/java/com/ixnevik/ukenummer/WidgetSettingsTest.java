/*
 * Robolectric tests that drive WidgetSettings through its preference list: list values, ticked
 * boxes and the typed colour dialog. Each change lands under its preference key in the default
 * shared preferences (screenPrefs). The tests check that it also lands under a different key in
 * "WidgetPrefs", such as "order" as "dateOrder" and "shado" as "skygge", where MainActivity and
 * Widget read it. They also check the reset boxes, the result code 8 that makes MainActivity
 * reopen, and the update broadcast sent to Widget.
 */
package com.ixnevik.ukenummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, changed the way a user changes it: list choices, ticked boxes and the colour dialog. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {
	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
	final SharedPreferences screenPrefs = PreferenceManager.getDefaultSharedPreferences(context);

	/** Taps the preference with this key in the settings list. */
	static void click(PreferenceActivity settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int position = 0; position < screen.getRootAdapter().getCount(); position++) {
			if (screen.getRootAdapter().getItem(position) == settings.findPreference(key)) {
				screen.onItemClick(null, null, position, 0);
			}
		}
	}

	/** Taps a colour preference and types the colour into its dialog. */
	static void setColour(PreferenceActivity settings, String key, String colour) {
		click(settings, key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(colour);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListPreference list(WidgetSettings settings, String key) {
		return (ListPreference) settings.findPreference(key);
	}

	WidgetSettings open() {
		return Robolectric.buildActivity(WidgetSettings.class).setup().get();
	}

	/**
	 * Changes every main-screen setting away from its default. The list values are set directly,
	 * and the four colours go through their dialogs.
	 */
	WidgetSettings changeMainSettings() {
		WidgetSettings settings = open();
		list(settings, "order").setValue("2");
		list(settings, "monthFormat").setValue("MMMM");
		list(settings, "yearFormat").setValue("yyyy");
		list(settings, "yearshow").setValue("1");
		setColour(settings, "mafarg", "#112233");
		setColour(settings, "maback", "#445566");
		setColour(settings, "matop", "#778899");
		setColour(settings, "matxtfarg", "#AABBCC");
		return settings;
	}

	@Test
	public void mainSettingsLandWhereMainActivityReadsThem() {
		WidgetSettings settings = changeMainSettings();

		assertEquals("2", widgetPrefs.getString("dateOrder", null));
		assertEquals("MMMM", widgetPrefs.getString("mainmonthFormat", null));
		assertEquals("yyyy", widgetPrefs.getString("mainyearFormat", null));
		assertEquals("1", widgetPrefs.getString("showYear", null));
		assertEquals(0xFF112233, widgetPrefs.getInt("mainappfarge", 0));
		assertEquals(0xFF445566, widgetPrefs.getInt("mainappback", 0));
		assertEquals(0xFF778899, widgetPrefs.getInt("mainapptitlebar", 0));
		assertEquals(0xFFAABBCC, widgetPrefs.getInt("mainapptitletxt", 0));
		// 8 is the result code MainActivity treats as "reopen on the same week".
		assertEquals(8, shadowOf(settings).getResultCode());
	}

	@Test
	public void resetMainPutsTheEightBack() {
		WidgetSettings settings = changeMainSettings();
		// Ticking "resetMain" is expected to restore the main-screen defaults in both stores and
		// then untick the box.
		click(settings, "resetMain");

		assertEquals("0", widgetPrefs.getString("dateOrder", null));
		assertEquals("MM", widgetPrefs.getString("mainmonthFormat", null));
		assertEquals("yy", widgetPrefs.getString("mainyearFormat", null));
		assertEquals("0", widgetPrefs.getString("showYear", null));
		assertEquals(0xFF008AFF, widgetPrefs.getInt("mainappfarge", 0));
		assertEquals(0xFFFFFFFF, widgetPrefs.getInt("mainappback", 0));
		assertEquals(0xFF33B5E5, widgetPrefs.getInt("mainapptitlebar", 0));
		assertEquals(0xFFFFFFFF, widgetPrefs.getInt("mainapptitletxt", 0));
		assertEquals("0", list(settings, "order").getValue());
		assertEquals("MM", list(settings, "monthFormat").getValue());
		assertEquals("yy", list(settings, "yearFormat").getValue());
		assertEquals("0", list(settings, "yearshow").getValue());
		// The defaults go into the preference keys as well, so the colour dialogs open on them.
		assertEquals(0xFF008AFF, screenPrefs.getInt("mafarg", 0));
		assertEquals(0xFF33B5E5, screenPrefs.getInt("matop", 0));
		assertFalse(((CheckBoxPreference) settings.findPreference("resetMain")).isChecked());
		// The result stays 8 after the reset, so MainActivity still reopens with the restored
		// values.
		assertEquals(8, shadowOf(settings).getResultCode());
	}

	@Test
	public void widgetSettingsLandWhereWidgetReadsThemAndRedrawIt() {
		WidgetSettings settings = open();
		// A click toggles the box: "bgable" goes from ticked to unticked and "shado" from unticked
		// to ticked.
		click(settings, "bgable");
		click(settings, "shado");
		setColour(settings, "farg", "#010203");
		setColour(settings, "topfarg", "#040506");
		setColour(settings, "bakfarg", "#070809");

		// Each fallback passed to getBoolean and getInt is the opposite of the expected value, so
		// a key that was never written fails.
		assertFalse(widgetPrefs.getBoolean("bgable", true));
		assertTrue(widgetPrefs.getBoolean("skygge", false));
		assertEquals(0xFF010203, widgetPrefs.getInt("wfarge", 0));
		assertEquals(0xFF040506, widgetPrefs.getInt("caltopf", 0));
		assertEquals(0xFF070809, widgetPrefs.getInt("calbakf", 0));
		// The first broadcast sent is expected to be the widget update aimed at Widget.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.appwidget.action.APPWIDGET_UPDATE", update.getAction());
		assertEquals(Widget.class.getName(), update.getComponent().getClassName());
	}

	@Test
	public void resetPutsTheWidgetSettingsBack() {
		WidgetSettings settings = open();
		click(settings, "bgable");
		click(settings, "shado");
		setColour(settings, "topfarg", "#040506");
		click(settings, "reset");

		assertTrue(widgetPrefs.getBoolean("bgable", false));
		assertFalse(widgetPrefs.getBoolean("skygge", true));
		assertEquals(0xFF008AFF, widgetPrefs.getInt("wfarge", 0));
		assertEquals(0xFF007EE8, widgetPrefs.getInt("caltopf", 0));
		assertEquals(0xFFFFFFFF, widgetPrefs.getInt("calbakf", 0));
		assertEquals(0xFF007EE8, screenPrefs.getInt("topfarg", 0));
		assertTrue(((CheckBoxPreference) settings.findPreference("bgable")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("shado")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("reset")).isChecked());
	}

	@Test
	public void untickedResetMainStillCopiesTheWidgetSettings() {
		// Both boxes start ticked, so the click below unticks "resetMain". That must neither reset
		// nor set result 8, yet the stored "shado" is still copied to "skygge".
		screenPrefs.edit().putBoolean("resetMain", true).putBoolean("shado", true).commit();
		WidgetSettings settings = open();
		click(settings, "resetMain");

		assertTrue(widgetPrefs.getBoolean("skygge", false));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
	}
}
