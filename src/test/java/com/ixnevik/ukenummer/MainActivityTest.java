/*
 * Robolectric tests that open MainActivity from the package's launch intent and check the week
 * pager's pages, titles and colours, and what each menu item and the back key do. Each test
 * commits values to the "WidgetPrefs" store before calling launch, because the activity reads them
 * as it is built. The expected Monday, ISO week number and date text come from java.time through
 * firstDay, week and format, not from the app's own date code. Pager position 50000 is the current
 * week, and each step of one position is one week.
 */
package com.ixnevik.ukenummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.PagerTitleStrip;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, started from the launcher intent, under a Norwegian locale (weeks start on Monday). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Used both as the default locale and to format expected dates, so expected and shown month
	 * and weekday names come from the same locale.
	 */
	static final Locale NORWEGIAN = new Locale("nb", "NO");
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Opened by name; values committed here before launch() are what the new activity reads.
	 */
	final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

	/**
	 * The default locale is JVM-wide and shapes the activity's formatting, so it is set again
	 * before every test.
	 */
	@Before
	public void pinLocale() {
		Locale.setDefault(NORWEGIAN);
	}

	/**
	 * setup() runs create, start, resume and makes the activity visible, so the pager and its
	 * first page exist before any assertion.
	 */
	MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
	}

	static TextView view(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	static String text(View root, int id) {
		return view(root, id).getText().toString();
	}

	/**
	 * Index 1 is the title of the shown page and index 0 the page before it: at position 50001,
	 * index 1 reads "Week N+1" and index 0 reads "Current week".
	 */
	static TextView title(MainActivity main, int index) {
		return (TextView) ((PagerTitleStrip) main.findViewById(R.id.toptitlebar)).getChildAt(index);
	}

	/**
	 * Monday of the ISO week `weeks` from today; on a Sunday, firstDay(0) is six days back,
	 * because with(MONDAY) stays inside the Monday–Sunday week.
	 */
	static LocalDate firstDay(int weeks) {
		return LocalDate.now().plusWeeks(weeks).with(DayOfWeek.MONDAY);
	}

	/**
	 * ISO weeks run Monday to Sunday, so the Monday's week number is the week number of every day
	 * in that week.
	 */
	static String week(int weeks) {
		return Integer.toString(firstDay(weeks).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
	}

	static String format(LocalDate date, String pattern) {
		return DateTimeFormatter.ofPattern(pattern, NORWEGIAN).format(date);
	}

	/**
	 * Midnight at the start of the day in the default zone, in epoch milliseconds, the unit of the
	 * calendar intent's time extras.
	 */
	static long millis(LocalDate date) {
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void launcherOpensThisWeekInTheStoredColours() {
		// Four distinct colours, each checked below on a different element: week number text,
		// pager background, title strip background and title text.
		widgetPrefs.edit().putInt("mainappfarge", 0xFF112233).putInt("mainappback", 0xFF445566)
				.putInt("mainapptitlebar", 0xFF778899).putInt("mainapptitletxt", 0xFFAABBCC).commit();
		MainActivity main = launch();

		assertEquals(50000, main.mViewPager.getCurrentItem());
		assertEquals("Current week", title(main, 1).getText().toString());
		View page = Start.page(main);
		assertEquals(week(0), text(page, R.id.txtukenr));
		assertEquals(format(firstDay(0), "dd/MM/yy"), text(page, R.id.txtfdate));
		assertEquals(format(firstDay(0).plusDays(6), "dd/MM/yy"), text(page, R.id.txtldate));
		assertEquals("Mandag", text(page, R.id.fdayofweektxt));
		assertEquals("Søndag", text(page, R.id.ldayofweektxt));
		assertEquals("", text(page, R.id.txtyear));
		assertEquals(0xFF112233, view(page, R.id.txtukenr).getCurrentTextColor());
		assertEquals(0xFF445566, ((ColorDrawable) main.mViewPager.getBackground()).getColor());
		assertEquals(0xFF778899, ((ColorDrawable) main.findViewById(R.id.toptitlebar).getBackground()).getColor());
		assertEquals(0xFFAABBCC, title(main, 1).getCurrentTextColor());
	}

	@Test
	public void datesFollowTheStoredOrderAndPatterns() {
		// Indexed by the stored dateOrder 0, 1 and 2: day-month-year, month-day-year,
		// year-month-day, built from the stored "MMM" month and "yyyy" year parts.
		String[] patterns = {"dd/MMM/yyyy", "MMM/dd/yyyy", "yyyy/MMM/dd"};
		for (int order = 0; order < 3; order++) {
			widgetPrefs.edit().putString("dateOrder", Integer.toString(order))
					.putString("mainmonthFormat", "MMM").putString("mainyearFormat", "yyyy").commit();
			// A fresh activity is launched for each order, because the setting is read when the
			// activity is created.
			View page = Start.page(launch());
			assertEquals(format(firstDay(0), patterns[order]), text(page, R.id.txtfdate));
			assertEquals(format(firstDay(0).plusDays(6), patterns[order]), text(page, R.id.txtldate));
		}
	}

	@Test
	public void browsingShowsOtherWeeks() {
		MainActivity main = launch();
		// false skips the scroll animation, so the position and its page change at once.
		main.mViewPager.setCurrentItem(50001, false);

		assertEquals("Week " + week(1), title(main, 1).getText().toString());
		assertEquals("Current week", title(main, 0).getText().toString());
		View page = Start.page(main);
		assertEquals(week(1), text(page, R.id.txtukenr));
		assertEquals(format(firstDay(1), "dd/MM/yy"), text(page, R.id.txtfdate));
	}

	@Test
	public void yearShowsAsTheOptionSays() {
		// The week-based year can differ from the calendar year near New Year, when the current
		// week belongs to the next or the previous year.
		int weekYear = LocalDate.now().get(IsoFields.WEEK_BASED_YEAR);
		String thisYear = Integer.toString(weekYear);
		// Taken from the date 53 weeks back, the week the pager shows at position 50000 - 53,
		// rather than assumed to be the year before.
		String lastYear = Integer.toString(LocalDate.now().minusWeeks(53).get(IsoFields.WEEK_BASED_YEAR));
		// One row per showYear option, with the current week in column 0 and the week 53 back in
		// column 1. Option 0 expects the year for this week only when the week-based year differs
		// from today's calendar year. Option 1 always expects it, and option 2 never does.
		String[][] expected = {{weekYear == LocalDate.now().getYear() ? "" : thisYear, lastYear}, {thisYear, lastYear}, {"", ""}};
		for (int option = 0; option < 3; option++) {
			widgetPrefs.edit().putString("showYear", Integer.toString(option)).commit();
			MainActivity main = launch();
			assertEquals(expected[option][0], text(Start.page(main), R.id.txtyear));
			main.mViewPager.setCurrentItem(50000 - 53, false);
			assertEquals(expected[option][1], text(Start.page(main), R.id.txtyear));
		}
	}

	@Test
	public void gotostartAndBackReturnToThisWeek() {
		MainActivity main = launch();
		main.mViewPager.setCurrentItem(50003, false);
		// clickMenuItem calls the activity's options-item handler, as a tap on the menu entry
		// does.
		shadowOf(main).clickMenuItem(R.id.gotostart);
		assertEquals(50000, main.mViewPager.getCurrentItem());

		// Back on any other week first returns to position 50000 without finishing. Only a second
		// back, pressed on the current week, finishes the activity.
		main.mViewPager.setCurrentItem(49998, false);
		main.onBackPressed();
		assertEquals(50000, main.mViewPager.getCurrentItem());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void gotodateMovesToThePickedWeek() {
		MainActivity main = launch();
		main.mViewPager.setCurrentItem(50002, false);
		shadowOf(main).clickMenuItem(R.id.gotodate);

		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals("Go to date", shadowOf(dialog).getTitle().toString());
		DatePicker picker = dialog.getDatePicker();
		// The pager is two weeks ahead, and the picker is expected to open on today's weekday in
		// that shown week.
		LocalDate shown = LocalDate.now().plusWeeks(2);
		assertEquals(shown, LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
		// Five weeks after the shown date is seven weeks after today, so the pager moves to 50000
		// + 7.
		pick(dialog, shown.plusWeeks(5));
		assertEquals(50007, main.mViewPager.getCurrentItem());

		// The first and last day of the shown week keep it, in UTC and east of it.
		TimeZone zone = TimeZone.getDefault();
		// The default time zone is JVM-wide, so finally restores it whether or not an assertion
		// fails.
		try {
			for (String id : new String[] {"UTC", "Europe/Oslo"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				// Monday and Sunday of week +7, the two edges where a zone offset could shift the
				// date into a neighbouring week.
				for (LocalDate day : new LocalDate[] {firstDay(7), firstDay(7).plusDays(6)}) {
					shadowOf(main).clickMenuItem(R.id.gotodate);
					pick(dialog, day);
					// The message names the zone and the day when the check fails.
					assertEquals(id + " " + day, 50007, main.mViewPager.getCurrentItem());
				}
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * DatePicker months count from zero, hence the - 1. Idling the main looper runs the work
	 * posted by the button click before the caller asserts.
	 */
	static void pick(DatePickerDialog dialog, LocalDate day) {
		dialog.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mopencalEditsAnAllDayEventForTheShownWeek() {
		MainActivity main = launch();
		// Position 49999 is last week, so the event is expected for week -1.
		main.mViewPager.setCurrentItem(49999, false);
		shadowOf(main).clickMenuItem(R.id.mopencal);

		Intent event = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Week " + week(-1), event.getStringExtra("title"));
		assertTrue(event.getBooleanExtra("allDay", false));
		// Both sides are cut to whole seconds, so sub-second milliseconds in the extra do not
		// break the match; for example 86400123 / 1000 * 1000 gives 86400000.
		assertEquals(millis(firstDay(-1)), event.getLongExtra("beginTime", 0) / 1000 * 1000);
		// The end is expected at midnight at the start of that week's Sunday.
		assertEquals(millis(firstDay(-1).plusDays(6)), event.getLongExtra("endTime", 0) / 1000 * 1000);
	}

	@Test
	public void appinfoShowsVersionAndInfo() {
		shadowOf(launch()).clickMenuItem(R.id.appinfo);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message is expected to start with the version line and a CRLF, then the install
		// time.
		assertTrue(message, message.startsWith("Version: 1.0\r\nInstalled: "));
		assertTrue(message, message.contains(context.getString(R.string.infotext)));
	}

	@Test
	public void mwsetResultEightReopensOnTheSameWeek() {
		MainActivity main = launch();
		main.mViewPager.setCurrentItem(50003, false);
		shadowOf(main).clickMenuItem(R.id.mwset);
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WidgetSettings.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(1, settings.requestCode);
		// Removes the settings intent from the plain started-activity queue too, so the assertNull
		// below sees only an activity started by the result handling.
		shadowOf(main).getNextStartedActivity();

		// A cancelled result leaves the activity open and starts nothing.
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Committed before the result arrives, so the reopened activity must read it again instead
		// of reusing old values.
		widgetPrefs.edit().putInt("mainappfarge", 0xFF00FF00).commit();
		// Result code 8, the code WidgetSettingsTest expects after main-screen changes, finishes
		// this activity and starts a replacement.
		shadowOf(main).receiveResult(settings.intent, 8, null);
		assertTrue(main.isFinishing());
		Intent again = shadowOf(main).getNextStartedActivity();
		// The replacement is built from the restart intent, which must carry the shown week,
		// position 50003.
		MainActivity reopened = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		assertEquals(50003, reopened.mViewPager.getCurrentItem());
		assertEquals(0xFF00FF00, view(Start.page(reopened), R.id.txtukenr).getCurrentTextColor());
	}
}
