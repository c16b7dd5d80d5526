package com.rentatec.nk.iface;

/**
 * Possible results of a search operation.
 * 
 */
public enum NK_SearchResultCode {
	/**
	 * SEARCH_GENERIC_ERROR is last and catches errors outside the other categories.
	 */
	SEARCH_SUCCESS,           ///< Search successful
	SEARCH_NO_MORE_RESULTS,   ///< No more results
	SEARCH_ABORTED,           ///< Search aborted
	SEARCH_NOT_ENOUGH_MEMORY, ///< Not enough memory
	SEARCH_GENERIC_ERROR      ///< generic error not fitting any of the specified categories above
}
