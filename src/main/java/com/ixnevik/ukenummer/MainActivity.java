/*
 * Shows week numbers in a swipeable pager of 100000 pages, where the middle page is the current
 * week and each other position stands for a week offset from today. onCreate reads colors and a
 * date-format pattern from the "WidgetPrefs" preferences into static fields, and the static
 * helpers and ObjectFragment read those fields when each page is built, so onCreate must run
 * before any page is created. The menu can jump back to the middle page or open a date picker that
 * moves the pager by whole weeks. It can also hand the shown week to a calendar app as an all-day
 * event, open WidgetSettings, or show install and update times.
 */
package com.ixnevik.ukenummer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MainActivity extends FragmentActivity {

	UkenummerPagerAdapter mUkenummerPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Total number of pages; count/2 (50000) is the page for the current week, so about 50000
	 * weeks can be reached in each direction.
	 */
	static final int count = 100000;
	/**
	 * These fields are static because ObjectFragment, UkenummerPagerAdapter and the static helpers
	 * read them without an activity instance; onCreate assigns them.
	 */
	static String weekText=null;
	static String currentWeekText=null;
	static int textcolor=0xFF008AFF;
	/**
	 * SimpleDateFormat pattern built in onCreate from the dateOrder setting and used by startWeek
	 * and endWeek; onCreate leaves it unchanged when dateOrder is outside 0 to 2.
	 */
	static String dateFormat=null;
	/**
	 * With 0 a page shows its year only when it differs from year, with 1 every page shows it, and
	 * other values leave the year field as the layout has it.
	 */
	static int showYearOption;
	/**
	 * Calendar year when the activity was created, compared with getYearI in ObjectFragment.
	 */
	static int year;
	private DatePickerDialog datePicker;
	/**
	 * Reference instant in epoch milliseconds for onDateSet: the moment matching the page that was
	 * shown when the dialog opened.
	 */
	static long datePickerTime;
	static long datePickerOffset;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the content view
		setContentView(R.layout.activity_main);
		weekText=getResources().getString(R.string.uketxt);
		currentWeekText=getResources().getString(R.string.uketxtcurr);
		
		// Create an adapter that when requested, will return a fragment representing an object in
		// the collection.
		mUkenummerPagerAdapter = new UkenummerPagerAdapter(getSupportFragmentManager());
	
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
	
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mUkenummerPagerAdapter);
		
		//heyti müreina til startposta
		Intent i = getIntent();
		// Opens on the page given in the "week" extra, which onActivityResult sets when the
		// activity restarts itself; without that extra it opens on the middle page.
		mViewPager.setCurrentItem(i.getIntExtra("week", mUkenummerPagerAdapter.getCount()/2));
		
		SharedPreferences widgetPrefs = getApplicationContext().getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
		textcolor=widgetPrefs.getInt("mainappfarge", 0xFF008AFF);
		mViewPager.setBackgroundColor(widgetPrefs.getInt("mainappback", 0xFFFFFFFF));
		findViewById(R.id.toptitlebar).setBackgroundColor(widgetPrefs.getInt("mainapptitlebar", 0xFF33B5E5));
		((PagerTitleStrip) findViewById(R.id.toptitlebar)).setTextColor(widgetPrefs.getInt("mainapptitletxt", 0xFFFFFFFF));
		
		// dateOrder is stored as a string and is parsed here; for example, order 1 with the
		// default formats gives "MM/dd/yy".
		switch (Integer.parseInt(widgetPrefs.getString("dateOrder", "0"))){
			case 0: //ddmmyy
				dateFormat="dd/"+widgetPrefs.getString("mainmonthFormat", "MM")+"/"+widgetPrefs.getString("mainyearFormat", "yy");
				break;
			case 1: //mmddyy
				dateFormat=widgetPrefs.getString("mainmonthFormat", "MM")+"/dd/"+widgetPrefs.getString("mainyearFormat", "yy");
				break;
			case 2: //yymmdd
				dateFormat=widgetPrefs.getString("mainyearFormat", "yy")+"/"+widgetPrefs.getString("mainmonthFormat", "MM")+"/dd";
				break;
		}
		showYearOption=Integer.parseInt(widgetPrefs.getString("showYear", "0"));
		Calendar now = new GregorianCalendar();
		year=now.get(GregorianCalendar.YEAR);
		// Initial reference for onDateSet; gofind replaces it each time before showing the dialog.
		datePickerTime=now.getTimeInMillis(); 
		datePicker=new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					if (view.isShown()){
						int wa,wb;
						Calendar newdate=new GregorianCalendar(year, monthOfYear, dayOfMonth);
						// Both week indices are computed with the same offset, so the offset
						// cancels out of their difference. Only the alignment of the week boundary
						// depends on it: day 0 of the epoch was a Thursday (5), so subtracting
						// firstDayOfWeek+2 days puts each boundary on the locale's first day.
						double firstWeekOffset=newdate.getFirstDayOfWeek()+2;
						// Here the local-time milliseconds (epoch plus the zone's offset) are turned
						// into a whole-week index. One week is 604800000 ms, so a picked date 14 days
						// after datePickerTime gives an index 2 higher.
						wa=(int) Math.floor((double)(newdate.getTimeInMillis()+newdate.getTimeZone().getOffset(newdate.getTimeInMillis()))/(1000*60*60*24*7)-firstWeekOffset/7);
						wb=(int) Math.floor((double)(datePickerTime+newdate.getTimeZone().getOffset(datePickerTime))/(1000*60*60*24*7)-firstWeekOffset/7);

						// Example: picking a date three weeks after the shown week gives wa-wb=3,
						// so the pager moves three pages to the right.
						int offset=wa-wb;
						mViewPager.setCurrentItem(mViewPager.getCurrentItem()+offset);
					}
				}
		    },now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		datePicker.setIcon(android.R.drawable.ic_menu_search);
		datePicker.setTitle(getResources().getString(R.string.dattxt));
		datePicker.setMessage(getResources().getString(R.string.dattxtinfo));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
	    switch (item.getItemId()) {
	    case R.id.gotostart:
	    	mViewPager.setCurrentItem(mUkenummerPagerAdapter.getCount()/2);
	        break;
	    case R.id.gotodate:
	    	gofind();
	        break;
	    case R.id.mopencal:
	    	openCal();
	        break;
	    case R.id.mwset:
	        Intent i = new Intent(this, WidgetSettings.class);
	        startActivityForResult(i, 1);
	        break;
	    case R.id.appinfo:
	    	appinfo();
	        break;
	    default:
	        returnValue = super.onOptionsItemSelected(item);
	        break;
	    }
	    return returnValue;
	}

	@Override
	public void onBackPressed() {
		// Back on any other page first returns to the current week; only on the middle page does
		// it leave the activity.
		if (mViewPager.getCurrentItem()==count/2) {
			super.onBackPressed();
		}
		else {
			mViewPager.setCurrentItem(mUkenummerPagerAdapter.getCount()/2);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
        case (1) :
            // Result code 8 from WidgetSettings starts a fresh copy of this activity on the same
            // page and finishes this one, so onCreate reads the changed colors and formats again.
            if (resultCode == 8) {
        		Intent intent = new Intent(this, MainActivity.class);
        		intent.setAction("android.intent.action.REBOOT");
        		intent.putExtra("week", mViewPager.getCurrentItem());
        		startActivity(intent);
        		finish();
            }
            break;
        }
    }
	
	public void openCal(){
		// Week offset of the shown page; page 50002, for example, gives 2.
		int offset=mViewPager.getCurrentItem()-count/2;	
		Calendar calteim=new GregorianCalendar();
		calteim.add(Calendar.WEEK_OF_YEAR, offset);
		calteim.set(Calendar.DAY_OF_WEEK, calteim.getFirstDayOfWeek());
		calteim.set(Calendar.HOUR_OF_DAY, 0);
		calteim.set(Calendar.MINUTE, 0);
		calteim.set(Calendar.SECOND, 0);
		// Asks a calendar app to edit a new all-day event titled with the week number, running
		// from the first to the last day of that week.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("title", getResources().getString(R.string.uketxt)+" "+Integer.toString(calteim.get(Calendar.WEEK_OF_YEAR)));
		intent.putExtra("beginTime", calteim.getTimeInMillis());
		intent.putExtra("allDay", true);
		// One week forward and then one day back gives the last day of the week; a Monday start,
		// for example, gives Sunday.
		calteim.add(Calendar.WEEK_OF_YEAR, 1);
		calteim.add(Calendar.DAY_OF_YEAR, -1);
		intent.putExtra("endTime", calteim.getTimeInMillis());
		startActivity(intent);
	}
	
	public void appinfo(){
		String version;
		long fti,uti;
		try {
			// Reads the version name, first install time and last update time; if the package is
			// not found, the method returns without showing a dialog.
			version = MainActivity.this.getApplicationContext().getPackageManager().getPackageInfo(MainActivity.this.getApplicationContext().getPackageName(), 0).versionName;
			fti=MainActivity.this.getApplicationContext().getPackageManager().getPackageInfo(MainActivity.this.getApplicationContext().getPackageName(), 0).firstInstallTime;
			uti=MainActivity.this.getApplicationContext().getPackageManager().getPackageInfo(MainActivity.this.getApplicationContext().getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		Calendar tmpfti = new GregorianCalendar();
		Calendar tmputi = new GregorianCalendar();
		tmpfti.setTimeInMillis(fti);
		tmputi.setTimeInMillis(uti);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss  dd/MM/yyyy", Locale.getDefault());
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getResources().getString(R.string.apptxtinfo))
			.setMessage(getResources().getString(R.string.vtxt)+" "+version+"\r\n" +
					getResources().getString(R.string.intxt)+" "+sdf.format(tmpfti.getTime())+"\r\n" +
					getResources().getString(R.string.uptxt)+" "+sdf.format(tmputi.getTime())+"\r\n\r\n" +
					getResources().getString(R.string.infotext)+"\r\n\r\n" +
					"Copyright"+'\u00A9'+" 2015")
			.setPositiveButton(getResources().getString(R.string.ftxt), null)
			.show();
		
	}
	
	public void gofind(){
		// Presets the picker to today shifted by the shown page's week offset and stores that
		// instant in datePickerTime, so onDateSet measures the jump from the shown week.
		int offset=mViewPager.getCurrentItem()-count/2;	
		Calendar now = new GregorianCalendar();
		now.add(Calendar.WEEK_OF_YEAR, offset);
		datePickerTime=now.getTimeInMillis(); 
		datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));		
		datePicker.show();
	}
	
	/**
	 * Returns the weekday name of the first day (f true) or the last day (f false) of the week at
	 * offset, with its first character upper-cased.
	 */
	public static String getDayName(int offset,boolean f){
		Calendar now = new GregorianCalendar();
		now.add(Calendar.WEEK_OF_YEAR, offset);
		now.set(Calendar.DAY_OF_WEEK,now.getFirstDayOfWeek());
		if (!f){
			now.add(Calendar.WEEK_OF_YEAR, 1);
			now.add(Calendar.DAY_OF_YEAR, -1);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
		return (Character.toUpperCase(sdf.format(now.getTime()).charAt(0)) + sdf.format(now.getTime()).substring(1));
	}
	
	/**
	 * Week number under the default locale's GregorianCalendar rules; offset -1 gives last week's
	 * number.
	 */
	public static CharSequence currentWeek(int offset){
		Calendar now = new GregorianCalendar();
		now.add(Calendar.WEEK_OF_YEAR, offset);
		return Integer.toString(now.get(Calendar.WEEK_OF_YEAR));
	}
	
	/**
	 * Formats the locale's first day of the week at offset with dateFormat; endWeek does the same
	 * for the day before the next week starts.
	 */
	public static CharSequence startWeek(int offset){
		Calendar now = new GregorianCalendar();
		now.add(Calendar.WEEK_OF_YEAR, offset);
		now.set(Calendar.DAY_OF_WEEK,now.getFirstDayOfWeek());
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
		return sdf.format(now.getTime());
	}
	
	public static int getYearI(int offset){
		Calendar now = new GregorianCalendar();
		now.add(Calendar.WEEK_OF_YEAR, offset);
		// This is the year that the week number belongs to: late December in week 1 counts to the
		// next year, early January in week 52 or 53 to the last.
		if (now.get(Calendar.WEEK_OF_YEAR)==1 && now.get(Calendar.MONTH)==Calendar.DECEMBER) return now.get(Calendar.YEAR)+1;
		if (now.get(Calendar.WEEK_OF_YEAR)>=52 && now.get(Calendar.MONTH)==Calendar.JANUARY) return now.get(Calendar.YEAR)-1;
		return now.get(Calendar.YEAR);
	}
	
	/**
	 * String form of getYearI, shown in the year field of a page.
	 */
	public static CharSequence getYear(int offset){
		return Integer.toString(getYearI(offset));
	}
	
	public static CharSequence endWeek(int offset){
		Calendar now = new GregorianCalendar();
		now.add(Calendar.WEEK_OF_YEAR, offset);
		now.set(Calendar.DAY_OF_WEEK,now.getFirstDayOfWeek());
		now.add(Calendar.WEEK_OF_YEAR, 1);
		now.add(Calendar.DAY_OF_YEAR, -1);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
		return sdf.format(now.getTime());
	}
	
	/**
	 * Builds a new ObjectFragment for each requested position and passes only the position, so
	 * each page computes its own content from its offset.
	 */
	public static class UkenummerPagerAdapter extends FragmentStatePagerAdapter {
		public UkenummerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new ObjectFragment();
			Bundle args = new Bundle();
			args.putInt(ObjectFragment.ARG_OBJECT, i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The page position is turned into a week offset. Offset 0 is titled with
			// currentWeekText, and every other offset uses weekText followed by its week number.
			int i=position-getCount()/2;
			return (i==0) ? currentWeekText : weekText+" "+currentWeek(i); //i=0 it is current week, display as "Current week".
		}
	}

	/**
	 * One pager page, which fills in the week number, the first and last dates, their weekday
	 * names and the year, all in textcolor.
	 */
	public static class ObjectFragment extends Fragment {
		public static final String ARG_OBJECT = "object";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// The last two arguments ensure LayoutParams are inflated
			// properly.
			View rootView = inflater.inflate(R.layout.fragment_collection_object, container, false);
			Bundle args = getArguments();
			int i = args.getInt(ARG_OBJECT);
			// The pager position is changed into a week offset from today, with count/2 as the
			// middle page.
			i=i-count/2;
			((TextView) rootView.findViewById(R.id.txtukenr)).setText(currentWeek(i));
			((TextView) rootView.findViewById(R.id.txtukenr)).setTextColor(textcolor);
			((TextView) rootView.findViewById(R.id.txtfdate)).setText(startWeek(i));
			((TextView) rootView.findViewById(R.id.txtfdate)).setTextColor(textcolor);
			((TextView) rootView.findViewById(R.id.txtldate)).setText(endWeek(i));
			((TextView) rootView.findViewById(R.id.txtldate)).setTextColor(textcolor);
			((TextView) rootView.findViewById(R.id.fdayofweektxt)).setText(getDayName(i,true));
			((TextView) rootView.findViewById(R.id.fdayofweektxt)).setTextColor(textcolor);
			((TextView) rootView.findViewById(R.id.ldayofweektxt)).setText(getDayName(i,false));
			((TextView) rootView.findViewById(R.id.ldayofweektxt)).setTextColor(textcolor);
			// With option 0 the year shows only when the week's year differs from the creation
			// year; a week 1 that starts in late December, for example, shows the next year.
			if (showYearOption == 0) {
				if (getYearI(i)!=year){
					((TextView) rootView.findViewById(R.id.txtyear)).setText(getYear(i));
					((TextView) rootView.findViewById(R.id.txtyear)).setTextColor(textcolor);
				}
			}
			else if (showYearOption == 1){
				((TextView) rootView.findViewById(R.id.txtyear)).setText(getYear(i));
				((TextView) rootView.findViewById(R.id.txtyear)).setTextColor(textcolor);
			}
			return rootView;
		}
	}
}
