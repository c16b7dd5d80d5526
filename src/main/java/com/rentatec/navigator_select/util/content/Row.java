package com.rentatec.navigator_select.util.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Row.
 */
public class Row {
	
	/** The cells of this row. */
	private List<ContentItem> cells;
	
	{
		// The list is live: callers add cells straight into it, in column order.
		cells = new ArrayList<ContentItem>();
	}
	
	/**
	 * Gets the cells.
	 *
	 * @return the cells
	 */
	public List<ContentItem> getCells() {
		return cells;
	}
	
	
	
}
