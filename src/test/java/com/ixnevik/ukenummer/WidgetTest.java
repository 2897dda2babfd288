/*
 * Robolectric tests that place Widget through Robolectric's AppWidgetManager and read the view it
 * was given. They check which of the two text pairs shows (plain update/uketxt or shadowed
 * updates/uketxts), the colours, the calendar images, and that a tap opens MainActivity. Native
 * graphics mode makes the calendar bitmap real, so its pixels can be read. The expected week
 * number comes from GregorianCalendar in the JVM's default locale, not from ISO weeks.
 */
package com.ixnevik.ukenummer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The home-screen widget, placed through Robolectric's AppWidgetManager as a home screen places it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
	final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	/**
	 * WEEK_OF_YEAR follows the default locale's first day of week and minimal days in the first
	 * week.
	 */
	final String thisWeek = Integer.toString(new GregorianCalendar().get(Calendar.WEEK_OF_YEAR));

	/**
	 * Places a new widget and returns the view built for it; any prefs must be committed before
	 * this call.
	 */
	View place() {
		return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(Widget.class, R.layout.widgetlayout));
	}

	static int visibility(View widget, int id) {
		return widget.findViewById(id).getVisibility();
	}

	static TextView text(View widget, int id) {
		return (TextView) widget.findViewById(id);
	}

	@Test
	public void placedWidgetShowsThisWeekOnTheCalendarAndOpensTheApp() {
		widgetPrefs.edit().putInt("wfarge", 0xFF123456).putInt("caltopf", 0xFFFF0000).putInt("calbakf", 0xFF00FF00).commit();
		View widget = place();

		assertEquals(thisWeek, text(widget, R.id.update).getText().toString());
		assertEquals(View.VISIBLE, visibility(widget, R.id.update));
		assertEquals(View.VISIBLE, visibility(widget, R.id.uketxt));
		assertEquals(View.INVISIBLE, visibility(widget, R.id.updates));
		assertEquals(View.INVISIBLE, visibility(widget, R.id.loadtxt));
		assertEquals(0xFF123456, text(widget, R.id.update).getCurrentTextColor());
		assertEquals(0xFF123456, text(widget, R.id.uketxt).getCurrentTextColor());
		assertEquals(View.VISIBLE, visibility(widget, R.id.calback));
		assertEquals(View.VISIBLE, visibility(widget, R.id.metalstuff));
		Bitmap calendar = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.calback)).getDrawable()).getBitmap();
		// Two sample points: a tenth of the way down is expected in the caltopf colour and the
		// middle in the calbakf colour.
		assertEquals(0xFFFF0000, calendar.getPixel(calendar.getWidth() / 2, calendar.getHeight() / 10));
		assertEquals(0xFF00FF00, calendar.getPixel(calendar.getWidth() / 2, calendar.getHeight() / 2));

		// The tap intent is expected on the main frame, and it opens MainActivity on the current
		// week, position 50000.
		widget.findViewById(R.id.widgetmainframe).performClick();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		assertEquals(50000, main.mViewPager.getCurrentItem());
	}

	@Test
	public void shadowPairAndNoBackgroundFollowThePrefs() {
		// "skygge" switches to the shadowed text pair, and "bgable" false hides both calendar
		// images.
		widgetPrefs.edit().putBoolean("skygge", true).putBoolean("bgable", false).putInt("wfarge", 0xFF654321).commit();
		View widget = place();

		assertEquals(thisWeek, text(widget, R.id.updates).getText().toString());
		assertEquals(View.VISIBLE, visibility(widget, R.id.updates));
		assertEquals(View.VISIBLE, visibility(widget, R.id.uketxts));
		assertEquals(View.INVISIBLE, visibility(widget, R.id.update));
		assertEquals(View.INVISIBLE, visibility(widget, R.id.uketxt));
		assertEquals(0xFF654321, text(widget, R.id.uketxts).getCurrentTextColor());
		assertEquals(View.INVISIBLE, visibility(widget, R.id.calback));
		assertEquals(View.INVISIBLE, visibility(widget, R.id.metalstuff));
	}

	@Test
	public void settingsChangeRedrawsThePlacedWidget() {
		// The widget is placed before the setting changes, so the shadowed pair can only appear
		// through the redraw that the settings screen starts.
		int widgetId = shadowOf(manager).createWidget(Widget.class, R.layout.widgetlayout);
		WidgetSettings settings = Robolectric.buildActivity(WidgetSettings.class).setup().get();
		WidgetSettingsTest.click(settings, "shado");
		// Runs the update broadcast and the redraw posted by the click.
		shadowOf(Looper.getMainLooper()).idle();

		View widget = shadowOf(manager).getViewFor(widgetId);
		assertEquals(View.VISIBLE, visibility(widget, R.id.updates));
		assertEquals(View.INVISIBLE, visibility(widget, R.id.update));
		// After the redraw the main frame must still carry the intent that opens MainActivity.
		widget.findViewById(R.id.widgetmainframe).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
