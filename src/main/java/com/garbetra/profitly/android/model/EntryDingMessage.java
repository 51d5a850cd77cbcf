/*
 * Feed message about a trade that is rendered from its embedded Entry rather than from the msg
 * text. isOpen decides whether the message describes the opening or the closing of the trade. By
 * default it compares the message date with the entry's dateAdded; after setUseEntryOpen it uses
 * the entry's own open flag instead. That one choice picks the verb, the price, which partial
 * update is used and which comments are shown.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntryDingMessage extends DingMessage implements Serializable {
	private static final long serialVersionUID = 7165006690868353530L;
	
	private Entry entry;
	/**
	 * Once setUseEntryOpen sets it to true, nothing in this class sets it back.
	 */
	private boolean useEntryOpen = false;
	
	private String getPrefix() {
		if (isOpen()) {
			if (getEntry().isShortSell()) {
				return "Shorted";
			} else {
				return "Bought";
			}
		} else {
			if (getEntry().isShortSell()) {
				return "Covered";
			} else {
				return "Sold";
			}
		}
	}

	/**
	 * On the timing branch both the message date and the entry's dateAdded must be non-null; a gap
	 * of 45 seconds counts as opening, a gap of 150 seconds as closing.
	 */
	private boolean isOpen() {
		if (useEntryOpen) {
			return getEntry().isOpenTrade();
		} else {
			// a message sent within 100 seconds of the entry being added counts as the opening one
			return ((getDate().getTime() - getEntry().getDateAdded().getTime()) / 1000d < 100);
		}
	}

	public Entry getEntry() {
		return entry;
	}
	
	/**
	 * The long form appends either the entry comments or the exit comments after a dash, depending
	 * on isOpen.
	 */
	public String getFullRendered() {
		Entry e = getEntry();
		String entryComments;
		if (isOpen()) {
			entryComments = e.getEntryComments();
		} else {
			entryComments = e.getComments();
		}
		return String.format("%s - %s", getRendered(), entryComments);
	}
	
	/**
	 * With partial updates, an opening message uses the first update and a closing one the last.
	 * Without them it uses the entry price or exit price together with the entry's total shares;
	 * the price prints with two decimals.
	 */
	public String getRendered() {
		Double price;
		Long shares;
		if (getEntry().getPartialEntries().size() > 0) {
			PartialEntry pe;
			if (isOpen()) {
				pe = getEntry().getPartialEntries().get(0);
			} else {
				pe = getEntry().getPartialEntries().get(getEntry().getPartialEntries().size() - 1);
			}
			price = pe.getPrice();
			shares = pe.getShares();
		} else {
			if (isOpen()) {
				price = getEntry().getEntryPrice();
			} else {
				price = getEntry().getExitPrice();
			}
			shares = getEntry().getShares();
		}
		return String.format(Locale.US, "%s %d %s at %.2f", getPrefix(), shares, getEntry().getTicker(), price);
	}

	public void setEntry(Entry entry) {
		this.entry = entry;
	}

	public void setUseEntryOpen() {
		this.useEntryOpen = true;
	}
}
