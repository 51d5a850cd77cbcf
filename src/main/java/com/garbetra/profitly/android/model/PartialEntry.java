/*
 * Describes one partial action on a trade entry: the share count, the price, and what is held
 * afterward, plus short, adding, date, type and comment fields. Jackson fills it from JSON and
 * ignores unknown properties. PartialEntryDingMessage reads it to build its message text.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartialEntry implements Serializable {
	private static final long serialVersionUID = 2094531363105545188L;
	/**
	 * When true, PartialEntryDingMessage writes "Added ... to" and shows the new average. When
	 * false, transactionType is used as the verb.
	 */
	private boolean adding;
	private String comments;
	private Double price;
	private Long shares;
	/**
	 * Must be non-null before PartialEntryDingMessage.getRendered runs, because that method
	 * unboxes it to a long.
	 */
	private Long sharesRemaining;
	/**
	 * Reached through isShort() and setShort(), so the bean property is named "short" rather than
	 * "isShort".
	 */
	private boolean isShort;
	private Date tradeDate;
	private String transactionType;

	public String getComments() {
		return comments;
	}

	public Double getPrice() {
		return price;
	}

	public Long getShares() {
		return shares;
	}
	
	public Long getSharesRemaining() {
		return sharesRemaining;
	}

	public Date getTradeDate() {
		return tradeDate;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public boolean isAdding() {
		return adding;
	}

	public boolean isShort() {
		return isShort;
	}
	
	public void setAdding(boolean adding) {
		this.adding = adding;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public void setShares(Long shares) {
		this.shares = shares;
	}
	
	public void setSharesRemaining(Long sharesRemaining) {
		this.sharesRemaining = sharesRemaining;
	}

	public void setShort(boolean isShort) {
		this.isShort = isShort;
	}
	public void setTradeDate(Date tradeDate) {
		this.tradeDate = tradeDate;
	}
	
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}
