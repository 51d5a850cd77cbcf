/*
 * Models one trade read from JSON and turns it into HTML fragments for display. getRendered gives
 * a one-line summary: action, shares and price for an open trade, profit or loss for a closed one.
 * getTradeInfoRendered builds tables of dates, prices, size and option or futures details, and
 * getUserCommentsRendered builds the comment form and list. getFullRendered stitches these
 * together around the comments, partial position updates, newsletters and broker. Comment,
 * newsletter, broker and user text passes through escapeHtml before it goes into markup, and
 * shared static formatters fix the US locale for dates.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Entry implements Serializable {
	private static final long serialVersionUID = 5122205876155148768L;
	/**
	 * Prints the abbreviated month, two-digit day and 12-hour time with AM/PM; used for
	 * partial-entry and user-comment timestamps.
	 */
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMM dd, h:mm a", Locale.US);
	/**
	 * No locale is given, so grouping and decimal symbols come from the default locale. Rounding
	 * is HALF_EVEN. With cents, 1234.5 prints "1,234.50", and 0.5 prints ".50" because the integer
	 * digit is optional.
	 */
	private static final DecimalFormat DOLLAR_WITH_CENTS_FORMATTER = new DecimalFormat("#,###.00");
	/**
	 * Rounds to whole units, so 1234.6 prints "1,235"; used for dollar amounts, entry prices in
	 * the summary and option strikes.
	 */
	private static final DecimalFormat DOLLAR_FORMATTER = new DecimalFormat("#,###");
	/**
	 * Unlike the cents pattern it keeps a leading zero, so 0.5 prints "0.50".
	 */
	private static final DecimalFormat PERCENT_FORMATTER = new DecimalFormat("#,##0.00");
	/**
	 * Short numeric dates for table cells; MONTH_FORMATTER below gives the full month name for
	 * futures contract months.
	 */
	private static final SimpleDateFormat SIMPLE_DATE_FORMATTER = new SimpleDateFormat("M/d/yy", Locale.US);
	private static final SimpleDateFormat MONTH_FORMATTER = new SimpleDateFormat("MMMM", Locale.US);
	/**
	 * Returned by getOptionType, chosen by the callOption flag.
	 */
	private static final String CALL = "CALL";
	private static final String PUT = "PUT";
	
	private Long id;
	private String ticker;
	private String type;
	private Date dateAdded;
	private Date entryDate;
	private Double entryPrice;
	private String comments;
	private String entryComments;
	private Date exitDate;
	private Double exitPrice;
	private Double percentage;
	private Double amount;
	/**
	 * Only shown when entryType is "OPTION", as CALL when true and PUT when false.
	 */
	private boolean callOption;
	private Date optionExpiration;
	private Double optionStrike;
	private boolean accountPrivate;
	private Integer pageViews;
	private boolean shortSell;
	private Long shares;
	private String broker;
	/**
	 * Picks the extra table section: isOption and isFuture match "OPTION" and "FUTURE" exactly and
	 * case-sensitively, and any other value, or null, adds neither.
	 */
	private String entryType;
	/**
	 * Month is 1-based (1 is January), since getTradeInfoRendered subtracts one for Calendar; a
	 * value of 0 in month or year leaves that row out.
	 */
	private Integer futuresMonth;
	private Integer futuresYear;
	private List<PartialEntry> partialEntries;
	private List<Comment> userComments;
	private List<Long> newsletters;
	private List<String> newsletterNames;
	private String username;
	/**
	 * When set, getRendered and getFullRendered return fixed placeholder text before reading any
	 * other field.
	 */
	private boolean hidden;
	private boolean openTrade;
	/**
	 * Controls whether the Percentage row appears and whether the Position Size row keeps its
	 * bottom border.
	 */
	private boolean hasPercentage;

	/**
	 * Replaces the five HTML-special characters with entities, so a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;; a null input is returned as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Picks the verb from two flags: open and short gives "Shorted", open and long "Bought",
	 * closed and short "Covered", closed and long "Sold".
	 */
	private String getPrefix() {
		if (isOpenTrade()) {
			if (isShortSell()) {
				return "Shorted";
			} else {
				return "Bought";
			}
		} else {
			if (isShortSell()) {
				return "Covered";
			} else {
				return "Sold";
			}
		}
	}

	public Double getAmount() {
		return amount;
	}

	public String getBroker() {
		return broker;
	}

	public String getComments() {
		return comments;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public String getEntryComments() {
		return entryComments;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public Double getEntryPrice() {
		return entryPrice;
	}

	public Date getExitDate() {
		return exitDate;
	}

	public Double getExitPrice() {
		return exitPrice;
	}

	/**
	 * Output order is: summary line, a fixed blank line, the optional blocks, another fixed blank
	 * line, the trade tables, then the comment section. The optional blocks are comments, position
	 * updates, newsletters and broker. The newsletter and broker blocks add their own leading
	 * blank line only when something optional was printed before them.
	 */
	public String getFullRendered(User user, String commentPostUrl) {
		// Hidden trades get only the subscriber notice, so none of the trade data is rendered.
		if (isHidden()) {
			return "Opened a new trade<br/><br/><a href='http://trades.example/guru'>You must be a subscriber to see this trade.</a>";
		}
		String commentString = "";
		if (getEntryComments() != null) {
			commentString = "Entry comments: " + escapeHtml(getEntryComments());
		}
		// Exit comments appear only for closed trades; when both kinds exist, a blank line
		// separates them.
		if (!isOpenTrade() && getComments() != null) {
			if (getEntryComments() != null) {
				commentString += "<br/><br/>";
			}
			commentString += "Exit comments: " + escapeHtml(getComments());
		}
		StringBuilder pupdate = new StringBuilder();
		// Expects partialEntries to be non-null; an empty list skips the whole Position Updates
		// block.
		if (getPartialEntries().size() > 0) {
			pupdate.append("<br/><br/><span style='font-weight:bold'>" + "Position Updates:" + "</span>" + "<br/>");
			for (int i = 0; i < getPartialEntries().size(); i++) {
				PartialEntry pe = getPartialEntries().get(i);
				// The first update shows its own transaction type and the entry comments. For a
				// closed trade, the last update shows the exit date, the getPrefix verb and the
				// exit comments. Any other update shows "Added" when isAdding is true, otherwise
				// its type, with its own comments. A closed trade with a single update takes this
				// first branch, so it gets no exit-style line. Prices print with two decimals, so
				// 12.5 becomes 12.50.
				if (i == 0) {
					String partStr = String.format(Locale.US, "%s: %s %d at %.2f",
							Entry.DATE_FORMATTER.format(pe.getTradeDate()), pe.getTransactionType(), pe.getShares(),
							pe.getPrice());
					if (getEntryComments() != null) {
						partStr += " - " + escapeHtml(getEntryComments());
					}
					pupdate.append("<br/>");
					pupdate.append(partStr);
				} else if (!isOpenTrade() && (i == getPartialEntries().size() - 1)) {
					String partStr = String.format(Locale.US, "%s: %s %d at %.2f",
							Entry.DATE_FORMATTER.format(getExitDate()), getPrefix(), pe.getShares(), pe.getPrice());
					if (getComments() != null) {
						partStr += " - " + escapeHtml(getComments());
					}
					pupdate.append("<br/>");
					pupdate.append(partStr);
				} else {
					String partStr = String.format(Locale.US, "%s: %s %d at %.2f",
							Entry.DATE_FORMATTER.format(pe.getTradeDate()), pe.isAdding() ? "Added"
									: pe.getTransactionType(), pe.getShares(), pe.getPrice());
					if (pe.getComments() != null) {
						partStr += " - " + escapeHtml(pe.getComments());
					}
					pupdate.append("<br/>");
					pupdate.append(partStr);
				}
			}
		}
		String newslettersStr = "";
		// Names are joined with ", ", so [A, B] gives "Newsletters: A, B"; newsletterNames must be
		// non-null because size() is called on it directly.
		if (newsletterNames.size() > 0) {
			if (pupdate.length() > 0 || getEntryComments() != null || getComments() != null)
				newslettersStr = "<br/><br/>";
			newslettersStr += "Newsletters: ";
			for (int i = 0; i < newsletterNames.size(); i++) {
				newslettersStr += escapeHtml(newsletterNames.get(i));
				if (i < newsletterNames.size() - 1) {
					newslettersStr += ", ";
				}
			}
		}

		String brokerStr = "";
		if (getBroker() != null) {
			// The broker line gets a leading blank line when newsletters, updates or either
			// comment produced output before it.
			if (newsletterNames.size() > 0 || pupdate.length() > 0 || getEntryComments() != null
					|| getComments() != null)
				brokerStr = "<br/><br/>";
			brokerStr += "Broker: " + escapeHtml(getBroker());
		}

		String topRow = getRendered();
		String bottomRow = getTradeInfoRendered();
		// The two fixed breaks are always present, even when every optional block is empty.
		return String.format("%s<br/><br/>%s%s%s%s<br/><br/>%s%s", topRow, commentString, pupdate.toString(),
				newslettersStr, brokerStr, bottomRow, getUserCommentsRendered(user, commentPostUrl));
	}

	public Integer getFuturesMonth() {
		return futuresMonth;
	}

	public Integer getFuturesYear() {
		return futuresYear;
	}

	public Long getId() {
		return id;
	}

	public List<String> getNewsletterNames() {
		return newsletterNames;
	}

	public Date getOptionExpiration() {
		return optionExpiration;
	}

	public Double getOptionStrike() {
		return optionStrike;
	}

	public String getOptionType() {
		return callOption ? CALL : PUT;
	}

	public Integer getPageViews() {
		return pageViews;
	}

	public List<PartialEntry> getPartialEntries() {
		return partialEntries;
	}

	public Double getPercentage() {
		return percentage;
	}

	public String getRendered() {
		return getRendered(false);
	}

	public Long getShares() {
		return shares;
	}

	public String getTicker() {
		return ticker;
	}

	/**
	 * Builds one div of tables. The first holds total views (left out for private accounts) and
	 * one date/price row each for entry and exit. The next holds position size and percentage, and
	 * a last one holds option or futures details, chosen by entryType.
	 */
	public String getTradeInfoRendered() {
		boolean isPrivate = isAccountPrivate();
		String bottomRow = "<div class=\"gray-fade-box center alpha trade-info\"><table>";
		if (!isPrivate) {
			// Unboxes pageViews, so entries from non-private accounts need a non-null view count.
			int pageViewCount = getPageViews();
			bottomRow += String
					.format(Locale.US,
							"<tr class=\"noBorderBtm\">\n<th class=\"left-text\">Total Views</th>\n<td></td>\n<td class=\"right-text\">%d</td>\n</tr>",
							pageViewCount);
		}
		bottomRow += "<tr>\n<td></td>\n<th>Date</th>\n<th class=\"right-text\">Price</th>\n</tr>";
		// Each price row appears only when its date is set, and its price is then printed with
		// cents.
		if (getEntryDate() != null) {
			bottomRow += String
					.format("<tr>\n<th class=\"left-text\">Entry</th>\n<td>%s</td>\n<td class=\"right-text\">%s</td>\n</tr>",
							Entry.SIMPLE_DATE_FORMATTER.format(getEntryDate()),
							Entry.DOLLAR_WITH_CENTS_FORMATTER.format(getEntryPrice()));
		}
		if (getExitDate() != null) {
			bottomRow += String
					.format("<tr>\n<th class=\"left-text\">Exit</th>\n<td>%s</td>\n<td class=\"right-text\">%s</td>\n</tr>",
							Entry.SIMPLE_DATE_FORMATTER.format(getExitDate()),
							Entry.DOLLAR_WITH_CENTS_FORMATTER.format(getExitPrice()));
		}
		bottomRow += "</table><table>";
		// Without a Percentage row the size row is the last one, so it takes the noBorderBtm
		// class; with one, the class is empty.
		String noBorderBtm = !isHasPercentage() ? "noBorderBtm" : "";
		if (getShares() != null) {
			bottomRow += String.format("<tr class=\"" + noBorderBtm
					+ "\">\n<th class=\"left-text\">Position Size</th>\n<td class=\"right-text\">%s</td>\n</tr>",
					getShares());
		}
		if (isHasPercentage()) {
			// %s uses Double.toString and %% adds a literal percent sign, so 12.5 shows as
			// "12.5%".
			bottomRow += String
					.format("<tr>\n<th class=\"left-text\">Percentage</th>\n<td class=\"right-text\">%s%%</td>\n</tr>",
							getPercentage());
		}
		bottomRow += "</table>";
		// Strike is rounded to whole units, and the expiration uses the short numeric date.
		if (isOption()) {
			bottomRow += String.format(
					"<table>\n<tr>\n<th class=\"left-text\">Option Type</th>\n<td class=\"right-text\">%s</td>\n</tr>\n<tr>\n<th class=\"left-text\">Strike</th>\n<td class=\"right-text\">%s</td>\n</tr>\n<tr class=\"noBorderBtm\">\n<th class=\"left-text\">Expiration</th>\n<td class=\"right-text\">%s</td>\n</tr>\n</table>",
					getOptionType(), Entry.DOLLAR_FORMATTER.format(getOptionStrike()),
					Entry.SIMPLE_DATE_FORMATTER.format(getOptionExpiration()));
		}
		if (isFuture()) {
			bottomRow += "<table>";
			if (getFuturesMonth() != 0) {
				// A futuresMonth of 3 sets Calendar index 2 and prints "March"; only the month
				// name is used, so the current year and time do not show.
				Calendar cal = Calendar.getInstance();
				// first day, so a short target month cannot roll over into the next one
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, getFuturesMonth() - 1);
				Date monthDate = cal.getTime();
				bottomRow += String
						.format("<tr>\n<th class=\"left-text\">Contract Month</th>\n<td class=\"right-text\">%s</td>\n</tr>",
								Entry.MONTH_FORMATTER.format(monthDate));
			}
			if (getFuturesYear() != 0) {
				// With Locale.US, %d adds no separators, so a four-digit year prints unchanged.
				bottomRow += String
						.format(Locale.US,
								"<tr class=\"noBorderBtm\">\n<th class=\"left-text\">Contract Year</th>\n<td class=\"right-text\">%d</td>\n</tr>",
								getFuturesYear());
			}
			bottomRow += "</table>";
		}
		bottomRow += "</div>";
		return bottomRow;
	}

	public String getType() {
		return type;
	}

	public List<Comment> getUserComments() {
		return userComments;
	}

	/**
	 * Builds the comment section. A user who is present and not gagged first gets a post form, and
	 * then every existing comment is listed. The submit button carries this entry's id and
	 * commentPostUrl in data attributes, while the form action itself is empty.
	 */
	public String getUserCommentsRendered(User user, String commentPostUrl) {
		StringBuilder b = new StringBuilder();
		if (user != null && !user.isGagged()) {
			b.append("<br/><br/><div class=\"trade-comments alpha gray-fade-box\">");
			b.append("<hgroup><h3 class=\"large center\">Leave a comment</h3></hgroup>");
			b.append("<form action=\"\" method=\"POST\"><p><textarea id=\"comment_input\" name=\"comments\" class=\"atAll uniform countable\" rows=\"3\"></textarea>");
			b.append("<span class=\"countable-counter\" style=\"opacity: 0; display: block;\"></span></p>");
			b.append("<div class=\"clear\"></div>");
			b.append("<div class=\"social-box input-uniform\">");
			b.append("<input type=\"submit\" value=\"POST COMMENT\" id=\"submit\" name=\"submit\" ");
			b.append("class=\"submit-button-dark\" data-content=\"");
			b.append(getId());
			b.append("\""); //end data-content
			b.append(" data-url=\"");
			b.append(commentPostUrl);
			b.append("\"/>"); // end tag submit button
			b.append("</div></form></div>"); //end form, end div (trade comments)
		}
		if (getUserComments() != null && getUserComments().size() > 0) {
			b.append("<br/><br/><div id=\"comments\" class=\"alpha gray-fade-box\">");
			b.append("<ul class=\"commentlist\">");
			for (int i = 0; i < getUserComments().size(); i++) {
				Comment comment = getUserComments().get(i);
				// Only the first list item gets the noTop class.
				String noTop = (i == 0) ? "noTop" : "";
				b.append("<li class=\"clearfix " + noTop + "\">");
				b.append("<img width=\"50\" height=\"50\" class=\"avatar\" src=\"");
				b.append(escapeHtml(comment.getUser().getProfileImageUrl()));
				b.append("\"/>"); // avatar
				// The Reply link appears only when the viewer may comment and the comment's author
				// id differs from the viewer's id.
				if (user != null && comment.getUser().getId() != user.getId() && !user.isGagged()) {
					b.append("<div><a href=\"#\" class=\"comment-reply\" title=\"Reply\">Reply</a></div>");
				}
				b.append("<div>");
				b.append("<div class=\"comment-meta\"><strong>");
				b.append(escapeHtml(comment.getUser().getUsername()));
				b.append("</strong>");
				b.append("<span>");
				b.append(Entry.DATE_FORMATTER.format(comment.getDate()));
				b.append("</span></div>");
				b.append("<div class=\"comment-text\"><p>");
				b.append(escapeHtml(comment.getComments()));
				b.append("</p></div></div></li>");
			}
			b.append("</ul></div>");
		}
		return b.toString();
	}

	public String getUsername() {
		return username;
	}

	public boolean isAccountPrivate() {
		return accountPrivate;
	}

	public boolean isFuture() {
		return entryType != null && entryType.equals("FUTURE");
	}

	public boolean isHasPercentage() {
		return hasPercentage;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isOpenTrade() {
		return openTrade;
	}

	public boolean isOption() {
		return entryType != null && entryType.equals("OPTION");
	}

	public boolean isShortSell() {
		return shortSell;
	}

	public void setCallOption(boolean callOption) {
		this.callOption = callOption;
	}

	public void setEntryType(String entryType) {
		this.entryType = entryType;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Closed trades show a percentage when amount is null or showPercentage is true, otherwise a
	 * whole-unit dollar amount. A value of zero or less is wrapped in parentheses and called a
	 * loss, so an amount of -250 gives "($250) loss" followed by ticker and type. Open trades give
	 * the verb, shares, ticker and rounded entry price, so 100 shares at 12.6 give "Bought 100
	 * TICK at 13".
	 */
	public String getRendered(boolean showPercentage) {
		if (isHidden()) {
			return "Opened a new trade";
		}
		String rendered;
		if (!isOpenTrade()) {
			String posOrNeg;
			String amountStr;
			if (getAmount() == null || showPercentage) {
				// Zero counts as a loss here, and getPercentage must be non-null on this branch
				// because it is unboxed.
				if (getPercentage() <= 0d) {
					amountStr = "(" + PERCENT_FORMATTER.format(-getPercentage()) + "%)";
				} else {
					amountStr = PERCENT_FORMATTER.format(getPercentage()) + "%";
				}
				posOrNeg = getPercentage() > 0d ? "profit" : "loss";
			} else {
				if (getAmount() <= 0d) {
					amountStr = "($" + DOLLAR_FORMATTER.format(-getAmount()) + ")";
				} else {
					amountStr = "$" + DOLLAR_FORMATTER.format(getAmount());
				}
				posOrNeg = getAmount() > 0d ? "profit" : "loss";
			}
			rendered = "%s %s %s %s";
			rendered = String.format(Locale.US, rendered, amountStr, posOrNeg, getTicker(), getType());
		} else {
			String action = getPrefix();
			String priceStr = DOLLAR_FORMATTER.format(getEntryPrice());
			rendered = "%s %d %s at %s";
			rendered = String.format(Locale.US, rendered, action, getShares(), getTicker(), priceStr);
		}
		return rendered;
	}
}
