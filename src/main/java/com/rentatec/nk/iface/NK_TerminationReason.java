package com.rentatec.nk.iface;

/**
 * Possible reasons for termination.
 * 
 */
public enum NK_TerminationReason {
	/**
	 * Only TERMINATE_ERROR reports a failure; the other two are normal ends.
	 */
	TERMINATE_FINAL_TARGET,  ///< The final route target has been reached.
	TERMINATE_REQUEST,       ///< Termination has been requested by the application.
	TERMINATE_ERROR          ///< Termination has occurred after an error.
}
