package com.rentatec.navigator_select.util.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Table.
 */
public class Table implements ContentNode{
	
	/** The rows. */
	private List<Row> rows;
	
	{
		// Rows are added in visit order, which is row index order.
		rows = new ArrayList<Row>();
	}

	/**
	 * Gets the rows.
	 *
	 * @return the rows
	 */
	public List<Row> getRows() {
		return rows;
	}

}
