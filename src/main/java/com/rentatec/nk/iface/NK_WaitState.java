package com.rentatec.nk.iface;

/**
 * Wait results.
 * 
 */
public enum NK_WaitState {
	/**
	 * Only WAIT_ERROR is an error; WAIT_TIME_LIMIT ends the wait at its time limit.
	 */
	WAIT_SUCCESS,      ///< Wait successfully finished.
	WAIT_TIME_LIMIT,   ///< Wait finished due to time limit.
	WAIT_ERROR         ///< Error occurred.
}
