/*
 * A JUnit class run on its own that starts MainActivity from the launch intent and places a Widget
 * through Robolectric's AppWidgetManager. It then prints the visible text of the title strip, the
 * shown page and the widget. Its page helper is also used by MainActivityTest to reach the page
 * the pager shows.
 */
package com.ixnevik.ukenummer;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its host does and prints what it shows: mvn test -Dtest=Start. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println("== MainActivity ==");
		print(main.findViewById(R.id.toptitlebar));
		print(page(main));
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// createWidget makes the provider build its view for a new widget id, as a home screen
		// placing it would.
		int widgetId = shadowOf(manager).createWidget(Widget.class, R.layout.widgetlayout);
		System.out.println("== Widget ==");
		print(shadowOf(manager).getViewFor(widgetId));
	}

	/** The view of the page that the pager shows. */
	static View page(MainActivity main) {
		// Asks the adapter for the item at the current position and takes that Fragment's view;
		// the cast relies on the adapter's items being support-library Fragments.
		return ((android.support.v4.app.Fragment) main.mUkenummerPagerAdapter
				.instantiateItem(main.mViewPager, main.mViewPager.getCurrentItem())).getView();
	}

	/**
	 * Walks the tree depth first in child order. A TextView is printed only when it is VISIBLE,
	 * and a ViewGroup is always walked, even when it is hidden itself.
	 */
	static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
