/*
 * Result of comparing two kernel values: equal or different.
 */
package com.rentatec.nk.iface;

public enum NK_ComparisonResult {
	COMPARISON_EQUAL,
	COMPARISON_DIFFERENT
}
