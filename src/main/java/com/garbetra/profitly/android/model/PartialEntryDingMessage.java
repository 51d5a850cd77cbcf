/*
 * Builds a one-line trade message from a PartialEntry and the parent entry that getEntry returns.
 * getRendered assembles the verb, the share count, the ticker, long or short, the price and, when
 * shares remain, a holdings tail. getFullRendered then adds any comments. partialEntry must be set
 * before either method is called.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Locale;

import org.springframework.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartialEntryDingMessage extends EntryDingMessage implements Serializable {
	private static final long serialVersionUID = 6079797321044914709L;
	private PartialEntry partialEntry;
	
	@Override
	public String getFullRendered() {
		// The comment suffix, trailing comma included, is appended only when StringUtils.hasText
		// passes for the comments.
		String addOn = StringUtils.hasText(getPartialEntry().getComments()) ? String.format(" - %s,", getPartialEntry().getComments()) : "";
		return String.format("%s%s", getRendered(), addOn);
	}
	
	public PartialEntry getPartialEntry() {
		return partialEntry;
	}
	
	@Override
	public String getRendered() {
		String action = getPartialEntry().isAdding() ? "Added" : getPartialEntry().getTransactionType();
		String preposition = getPartialEntry().isAdding() ? "to" : "of";
		
		String longShort = "long";
		if (getPartialEntry().isShort()) {
			longShort = "short";
		}
		
		String closer = getPartialEntry().isAdding() ? longShort : "";
		
		// Unboxing a null value throws NullPointerException. A value of zero or below leaves
		// holdings empty, so no tail is printed.
		long sharesRemaining = getPartialEntry().getSharesRemaining();
		String holdings = "";
		if (sharesRemaining > 0) {
			if (getPartialEntry().isAdding()) {
				// Locale.US keeps the decimal point a period whatever the device locale is.
				holdings = String.format(Locale.US, " New average %.2f,", getEntry().getEntryPrice());
			}
			
			String holdDesc = getPartialEntry().isAdding() ? "total" : "remaining";
			// Example: adding 100 shares of XYZ long at 2.5, with entry price 2.25 and 300
			// remaining, gives "Added 100 to XYZ long at 2.50, New average 2.25, 300 long total".
			// A non-adding type T, with 150 remaining, gives "T 50 of XYZ  at 3.00, 150 long
			// remaining"; the empty closer leaves a double space.
			holdings = String.format(",%s %s %s %s", holdings, sharesRemaining, longShort, holdDesc);
		}
		
		return String.format(Locale.US, "%s %d %s %s %s at %.2f%s", action, getPartialEntry().getShares(), preposition,
				getEntry().getTicker(), closer, getPartialEntry().getPrice(), holdings);
	}
	
	public void setPartialEntry(PartialEntry partialEntry) {
		this.partialEntry = partialEntry;
	}

}
