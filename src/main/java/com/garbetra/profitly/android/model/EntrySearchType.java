/*
 * Lists the modes for searching entries; the constants carry no data or behavior.
 */
package com.garbetra.profitly.android.model;

public enum EntrySearchType {
	ALL, OPEN, DOLLAR_GAINED, PERCENT_GAINED, VERIFIED;
}
