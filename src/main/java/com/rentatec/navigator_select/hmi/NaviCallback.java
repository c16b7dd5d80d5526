/*
 * Lets a component push its enabled state, title and subtitle to whatever implements this
 * interface.
 */
package com.rentatec.navigator_select.hmi;

public interface NaviCallback {

	public void setEnabled( boolean enabled );

	public void setTitle( String title );

	public void setSubtitle( String subtitle );

}
