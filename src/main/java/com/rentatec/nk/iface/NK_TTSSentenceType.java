package com.rentatec.nk.iface;

/**
 * Denotes the sentence type as either short, detail or cancellation sentence.
 * 
 */
public enum NK_TTSSentenceType {
	/**
	 * CANCELLATION is a sentence type of its own, separate from short and detailed.
	 */
	SHORT_SENTENCE,  ///< Short sentence.
	DETAIL,          ///< Detailed sentence.
	CANCELLATION     ///< Cancellation sentence.
}
