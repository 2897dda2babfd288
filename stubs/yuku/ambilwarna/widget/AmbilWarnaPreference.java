/*
 * Stand-in for the outside colour-picker preference yuku.ambilwarna.widget.AmbilWarnaPreference,
 * which no package registry serves. It keeps a colour as an int under its key, shows it as a
 * square icon, and on a click lets the user type a colour as #RRGGBB.
 */
package yuku.ambilwarna.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.EditText;

public class AmbilWarnaPreference extends Preference {
	int value;

	public AmbilWarnaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return Color.parseColor(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		forceSetValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
	}

	/** Stores the colour under the key and shows it. */
	public void forceSetValue(int color) {
		value = color;
		persistInt(color);
		GradientDrawable swatch = new GradientDrawable();
		swatch.setColor(color);
		swatch.setStroke(2, Color.GRAY);
		swatch.setSize(48, 48);
		setIcon(swatch);
	}

	@Override
	protected void onClick() {
		// This stub asks for typed #RRGGBB text, unlike the library, which opens its colour-picker
		// dialog.
		final EditText input = new EditText(getContext());
		input.setText(String.format("#%06X", value & 0xFFFFFF));
		new AlertDialog.Builder(getContext())
			.setTitle(getTitle())
			.setView(input)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int color;
					try {
						color = Color.parseColor(input.getText().toString().trim());
					} catch (IllegalArgumentException e) {
						return;
					}
					if (callChangeListener(color)) {
						forceSetValue(color);
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}
}
