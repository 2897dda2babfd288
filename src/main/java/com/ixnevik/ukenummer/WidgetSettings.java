/*
 * Preference screen that edits both widget and main-screen appearance settings in the default
 * shared preferences and copies each change into a separate private store, WidgetPrefs, under
 * other key names. The activity listens for preference changes from onCreate until onDestroy, and
 * onSharedPreferenceChanged does the copying. Main-screen keys are copied one at a time and set
 * result code 8. Any other key copies all five widget values and broadcasts an update to the
 * Widget receiver. Two checkboxes act as reset buttons that restore defaults both in storage and
 * on screen.
 */
package com.ixnevik.ukenummer;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

public class WidgetSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.widgetprefset);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // Without this registration, edits made on this screen would never reach WidgetPrefs.
	    prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Removes the listener added in onCreate so the default preferences stop calling back into
		// a destroyed activity.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onNavigateUp() {
    	// Closing the activity is the whole up action here, and returning false reports that no
    	// other up navigation took place.
    	finish();
    	return false;
    }
	
	private void resetElementValue()
	{
		// Brings the on-screen widget controls back to their defaults after the stored values were
		// reset. The listener is off while this runs, so these updates do not start another copy.
		CheckBoxPreference mypref = (CheckBoxPreference)super.findPreference("bgable");
		mypref.setChecked(true);
		CheckBoxPreference mypref2 = (CheckBoxPreference)super.findPreference("shado");
		mypref2.setChecked(false);
		AmbilWarnaPreference mypref3 = (AmbilWarnaPreference)super.findPreference("farg");
		mypref3.forceSetValue(Color.parseColor("#008aff"));
		AmbilWarnaPreference mypref5 = (AmbilWarnaPreference)super.findPreference("topfarg");
		mypref5.forceSetValue(Color.parseColor("#007ee8"));
		AmbilWarnaPreference mypref6 = (AmbilWarnaPreference)super.findPreference("bakfarg");
		mypref6.forceSetValue(Color.parseColor("#FFFFFF"));
		CheckBoxPreference mypref4 = (CheckBoxPreference)super.findPreference("reset");
		// Unticking "reset" lets the box act as a one-shot button.
		mypref4.setChecked(false);
	}
	//FOR MAIN ACTIVITY SETTINGS
	private void resetMainElements()
	{
		//listpreference
		ListPreference mylistpref = (ListPreference)super.findPreference("yearFormat");
		// The main-screen defaults match the fallbacks used in onSharedPreferenceChanged. Callers
		// unregister the listener before calling this.
		mylistpref.setValue("yy");
		ListPreference mylistpref1 = (ListPreference)super.findPreference("monthFormat");
		mylistpref1.setValue("MM");
		ListPreference mylistcheck = (ListPreference)super.findPreference("order");
		mylistcheck.setValue("0");
		ListPreference mylistcheckshow = (ListPreference)super.findPreference("yearshow");
		mylistcheckshow.setValue("0");
		
		//color pickers for color styling
				AmbilWarnaPreference mypref3 = (AmbilWarnaPreference)super.findPreference("mafarg");
				mypref3.forceSetValue(-16741633);
				AmbilWarnaPreference mypref5 = (AmbilWarnaPreference)super.findPreference("maback");
				mypref5.forceSetValue(Color.WHITE);
				AmbilWarnaPreference mypref6 = (AmbilWarnaPreference)super.findPreference("matop");
				mypref6.forceSetValue(-13388315);
				AmbilWarnaPreference mypref1 = (AmbilWarnaPreference)super.findPreference("matxtfarg");
				mypref1.forceSetValue(Color.parseColor("#FFFFFFFF")); //value for colorpickercolor
				
		CheckBoxPreference mypref4 = (CheckBoxPreference)super.findPreference("resetMain");
		mypref4.setChecked(false);
	}
	private void updateWidget()
	{
		// creating intent with widget update action and extras as id's of all our widgets
		   Intent intent = new Intent(this, Widget.class);
		   // An explicit intent to the Widget class with the standard update action makes that
		   // receiver run its update handling after each widget setting change.
		   intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");

		   int[] widget = new int[] {R.layout.widgetlayout};         
		   intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widget);
		   // sending broadcast
		   sendBroadcast(intent);
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Each branch commits at once, so WidgetPrefs holds the new value before this method
		// returns.
		SharedPreferences widgetPrefs = getApplicationContext().getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = widgetPrefs.edit();
		//MAIN ACTIVITY SETTINGS
		if (key.contains("order"))
		{
			// Keys are matched with contains, not equality, so branch order matters. The
			// main-screen keys "mafarg" and "matxtfarg" also contain "farg" and must be caught
			// here, before the widget section below.
			edit.putString("dateOrder", sp.getString("order", "0")).commit();
		    // Result code 8 is set on each main-screen change and returned to whichever activity
		    // started this screen.
		    setResult(8);
		}
		else if (key.contains("yearshow"))
		{
			edit.putString("showYear", sp.getString("yearshow", "0")).commit();
		    setResult(8);
		}
		else if (key.contains("monthFormat"))
		{
			edit.putString("mainmonthFormat", sp.getString("monthFormat", "MM")).commit();
		    setResult(8);
		}
		else if (key.contains("yearFormat"))
		{
			edit.putString("mainyearFormat", sp.getString("yearFormat", "yy")).commit();
		    setResult(8);
		}
		else if (key.contains("mafarg"))
		{
			edit.putInt("mainappfarge", sp.getInt("mafarg", -16741633)).commit();
		    setResult(8);
		}
		else if (key.contains("maback"))
		{
			edit.putInt("mainappback", sp.getInt("maback", Color.WHITE)).commit();
		    setResult(8);
		}
		else if (key.contains("matop"))
		{
			edit.putInt("mainapptitlebar", sp.getInt("matop", -13388315)).commit();
		    setResult(8);
		}
		else if (key.contains("matxtfarg"))
		{
			edit.putInt("mainapptitletxt", sp.getInt("matxtfarg", Color.WHITE)).commit();
		    setResult(8);
		}
		else
		{
			// "resetMain" also contains "reset". When it is unchecked, control falls through to
			// the widget section and its broadcast.
			if (key.contains("resetMain"))
			{
				CheckBoxPreference mreset = (CheckBoxPreference)super.findPreference("resetMain");
				if (mreset.isChecked())
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				    // The listener is removed so the preference updates in resetMainElements do
				    // not re-enter this method. It is registered again before returning.
				    prefs.unregisterOnSharedPreferenceChangeListener(this);
				    
					edit.putInt("mainappfarge", -16741633).commit();
					// The format and order defaults go into WidgetPrefs under the names that
					// MainActivity reads.
					edit.putString("mainyearFormat", "yy").commit();
					edit.putString("mainmonthFormat", "MM").commit();
					edit.putString("dateOrder", "0").commit();
					edit.putString("showYear", "0").commit();
					edit.putInt("mainappback", Color.WHITE).commit();
					edit.putInt("mainapptitlebar", -13388315).commit();
					edit.putInt("mainapptitletxt", Color.WHITE).commit();
					
					resetMainElements();
				    prefs.registerOnSharedPreferenceChangeListener(this);
				    setResult(8);
				    // Returning here skips the widget copy and broadcast.
				    return;
				}
			}
			
			//WIDGET SETTINGS
			CheckBoxPreference reset = (CheckBoxPreference)super.findPreference("reset");
			if (key.contains("reset") && reset.isChecked())
			{	
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			    // The listener is unregistered so the puts, the commit and resetElementValue
			    // cannot call this method again.
			    prefs.unregisterOnSharedPreferenceChangeListener(this);

			    SharedPreferences.Editor prefEditor = sp.edit();
			    prefEditor.putBoolean("bgable", true);
			    prefEditor.putInt("farg", -16741633);
			    // This stored default (-16744728) is the ARGB int of #007ee8, which
			    // resetElementValue() sets on screen.
			    prefEditor.putInt("topfarg", -16744728);
			    prefEditor.putInt("bakfarg", Color.WHITE);
			    prefEditor.putBoolean("shado", false);
			    // Storing false for "reset" keeps the box from staying ticked, so a later change
			    // does not reset again.
			    prefEditor.putBoolean("reset", false);
			    prefEditor.commit();

			    resetElementValue();
			    prefs.registerOnSharedPreferenceChangeListener(this);
			}
			// Reached for every non-main key, reset or not. All five widget values are copied
			// under their WidgetPrefs names, for example "farg" to "wfarge" and "shado" to
			// "skygge", and then the widget is told to redraw.
			edit.putBoolean("bgable", sp.getBoolean("bgable", false)).commit();
			edit.putInt("wfarge", sp.getInt("farg", -16741633)).commit();
			edit.putInt("caltopf", sp.getInt("topfarg", -16744728)).commit();
			edit.putInt("calbakf", sp.getInt("bakfarg", Color.WHITE)).commit();
			edit.putBoolean("skygge", sp.getBoolean("shado", false)).commit();
			updateWidget();
		}
		
	}
}
