package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list preference of the settings pages: it shows the chosen entry as its summary and offers the
 * entries in an AppCompat single choice dialog (both from AppCompatListPreference).
 */
public class AutoSummaryListPreference extends AppCompatListPreference {

	public AutoSummaryListPreference(Context context) {
		super(context);
	}

	public AutoSummaryListPreference(Context context, AttributeSet attr) {
		super(context, attr);
	}
}
