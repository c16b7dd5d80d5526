/*
 * Public holder that describes one pager tab: its position, the fragment class to show, optional
 * icon and label resource ids, and flags. The title always starts empty, and fragment stays null
 * until a caller assigns it.
 */
package com.rentatec.navigator_select.hmi;

public class TabInfo {
	public TabInfo( int index, Class<?> fragmentClass ) {
		init( index, fragmentClass, "", 0, 0, 0 );
	}

	public TabInfo( int index, Class<?> fragmentClass, int iconResId, int labelResId, int flags ) {
		init( index, fragmentClass, "", iconResId, labelResId, flags );
	}

	private void init( int index, Class<?> fragmentClass, String title, int iconResId, int labelResId, int flags ) {
		this.index = index;
		this.fragmentClass = fragmentClass;
		this.title = title;
		this.iconResId = iconResId;
		this.labelResId = labelResId;
		this.flags = flags;
	}

	public int index;
	public int flags;
	public Class<?> fragmentClass;
	public String title;
	public int iconResId;
	public int labelResId;
	public ViewPagerFragment fragment = null;
}
