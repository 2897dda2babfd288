/*
 * Draws the home-screen widget that shows the current week number. Each update rebuilds the view
 * for every instance of this provider, not just the ids passed in, using colors and two boolean
 * switches from the "WidgetPrefs" preferences. One switch picks which of two text-view pairs is
 * visible. The other either hides the background views or paints a screen-sized bitmap with two
 * rounded rectangles to use as the background. Tapping the widget opens MainActivity.
 */
package com.ixnevik.ukenummer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Widget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
			ComponentName thisWidget = new ComponentName(context, Widget.class);
			// Looks up every instance of this provider, so all of them are refreshed whatever ids
			// this call received.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId : allWidgetIds) {
	            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widgetlayout);
	            SharedPreferences prefs=context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
	            remoteViews.setViewVisibility(R.id.loadtxt, View.INVISIBLE);
	            int uID,tID;
	            // A false "skygge" flag shows the update/uketxt pair and otherwise the
	            // updates/uketxts pair is shown; uID and tID point at the visible pair so the text
	            // and colors below reach it.
	            if (!prefs.getBoolean("skygge", false)){uID=R.id.update;tID=R.id.uketxt;remoteViews.setViewVisibility(R.id.update, View.VISIBLE);remoteViews.setViewVisibility(R.id.uketxt, View.VISIBLE);remoteViews.setViewVisibility(R.id.updates, View.INVISIBLE);remoteViews.setViewVisibility(R.id.uketxts, View.INVISIBLE);}
	            else {uID=R.id.updates;tID=R.id.uketxts;remoteViews.setViewVisibility(R.id.update, View.INVISIBLE);remoteViews.setViewVisibility(R.id.uketxt, View.INVISIBLE);remoteViews.setViewVisibility(R.id.updates, View.VISIBLE);remoteViews.setViewVisibility(R.id.uketxts, View.VISIBLE);}
	            Calendar now = new GregorianCalendar();
	            // Today's week number under the default locale's rules.
	            remoteViews.setTextViewText(uID, Integer.toString(now.get(Calendar.WEEK_OF_YEAR)));
	            if (!prefs.getBoolean("bgable", true)){remoteViews.setViewVisibility(R.id.calback, View.INVISIBLE);remoteViews.setViewVisibility(R.id.metalstuff, View.INVISIBLE);}
	            else {
	            	DisplayMetrics met = context.getResources().getDisplayMetrics();
	            	// Corner radius scales with screen area; a 1080x1920 screen gives
	            	// 2073600/84000, which integer division turns into 24 px.
	            	int cs=(met.heightPixels*met.widthPixels)/84000;
	            	Paint paintbit = new Paint();
		            Bitmap calbit = Bitmap.createBitmap(met.widthPixels, met.heightPixels, Bitmap.Config.ARGB_8888);
		            Canvas canvas = new Canvas(calbit);
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            paintbit.setColor(prefs.getInt("calbakf", 0xFFFFFFFF));
		            // The body fill runs from 1/25 of the height to the bottom, and the top band
		            // drawn next covers 1/30 to 1/5 of the height over it.
		            canvas.drawRoundRect(new RectF(0, met.heightPixels/25, met.widthPixels, met.heightPixels), cs, cs, paintbit);
		            paintbit.setColor(prefs.getInt("caltopf", 0xFF007EE8));
		            canvas.drawRoundRect(new RectF(0, met.heightPixels/30, met.widthPixels, met.heightPixels/5), cs, cs, paintbit);
		            calbit.compress(Bitmap.CompressFormat.JPEG,1,baos);
		            remoteViews.setImageViewBitmap(R.id.calback, calbit);
		            remoteViews.setViewVisibility(R.id.calback, View.VISIBLE);
		            remoteViews.setViewVisibility(R.id.metalstuff, View.VISIBLE);
	            }
	            // Both texts of the visible pair get the "wfarge" color, which defaults to the
	            // same blue as the main app.
	            remoteViews.setTextColor(uID, prefs.getInt("wfarge", 0xFF008AFF));
	            remoteViews.setTextColor(tID, prefs.getInt("wfarge", 0xFF008AFF));
	            // Pushes the view once here and again below after the click handler is attached.
	            appWidgetManager.updateAppWidget(widgetId, remoteViews);
	            // The tap intent sets no "week" extra, so MainActivity opens on the current week.
	            Intent configIntent = new Intent(context, MainActivity.class);
	            configIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
	            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
	            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
	            remoteViews.setOnClickPendingIntent(R.id.widgetmainframe, configPendingIntent);
	            appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    }
	}
}
