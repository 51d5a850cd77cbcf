/*
 * Checks how the model classes render trades, comments and stream messages into text and HTML,
 * with no screen involved. Each case builds a model from JSON through read(), which swaps single
 * quotes for double so the JSON can sit in Java strings. It then compares the output of
 * getRendered, getFullRendered or getUserCommentsRendered. OPEN is a shared open long trade that
 * the message cases extend.
 */
package com.garbetra.profitly.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbetra.profitly.android.AppTestCase;

import org.junit.Test;

public class RenderingTest extends AppTestCase {

	/**
	 * OPEN has no braces, so cases can add fields such as partialEntries around it.
	 */
	static final String OPEN = "'id':1,'ticker':'ABCD','type':'long','dateAdded':1000000,'entryPrice':2.5,'shares':1000,"
			+ "'exitPrice':3.0,'openTrade':true,'entryComments':'Breakout','comments':'Took profits'";

	/** Reads JSON written with single quotes, as the app reads the server's. */
	static <T> T read(Class<T> type, String json) throws Exception {
		// Every single quote is replaced, so test text must not contain an apostrophe.
		return new ObjectMapper().readValue(json.replace('\'', '"'), type);
	}

	@Test
	public void entryRendersItsResultByStateAndSide() throws Exception {
		// Open trades say Bought, or Shorted with shortSell, and a whole price shows without
		// decimals: 2.0 renders as 2.
		assertEquals("Bought 10000 EFGH at 2", read(Entry.class, "{'ticker':'EFGH','openTrade':true,'entryPrice':2.0,'shares':10000}").getRendered());
		assertEquals("Shorted 300 IJKL at 8", read(Entry.class, "{'ticker':'IJKL','openTrade':true,'shortSell':true,'entryPrice':8.0,'shares':300}").getRendered());
		Entry won = read(Entry.class, "{'ticker':'QRST','type':'long','amount':1000.0,'percentage':25.0}");
		// Closed trades use amount by default, as whole dollars with a thousands separator;
		// getRendered(true) uses percentage with two decimals.
		assertEquals("$1,000 profit QRST long", won.getRendered());
		assertEquals("25.00% profit QRST long", won.getRendered(true));
		Entry lost = read(Entry.class, "{'ticker':'LMNO','type':'short','amount':-300.0,'percentage':-6.0}");
		// Losses are shown in parentheses without the minus sign: -300.0 becomes ($300).
		assertEquals("($300) loss LMNO short", lost.getRendered());
		// With no amount the percentage is used, -6.0 becoming (6.00%).
		assertEquals("(6.00%) loss LMNO short", read(Entry.class, "{'ticker':'LMNO','type':'short','percentage':-6.0}").getRendered());
		assertEquals("Opened a new trade", read(Entry.class, "{'hidden':true}").getRendered());
	}

	@Test
	public void entryFullRenderingJoinsCommentsUpdatesNewslettersBrokerAndTradeInfo() throws Exception {
		Entry closed = read(Entry.class, "{'ticker':'WXYZ','type':'long','amount':200.0,'entryComments':'Breakout & volume',"
				+ "'comments':'Took profits','exitDate':3000000,'entryPrice':1.2,'exitPrice':1.6,'shares':1000,'pageViews':3,"
				+ "'broker':'Broker A','newsletterNames':['Penny Stock Alerts','Options Academy'],'partialEntries':["
				+ "{'tradeDate':1000000,'transactionType':'Bought','shares':500,'price':1.2},"
				+ "{'tradeDate':2000000,'transactionType':'Bought','adding':true,'shares':500,'price':1.4,'comments':'On strength'},"
				+ "{'tradeDate':3000000,'transactionType':'Sold','shares':1000,'price':1.6}]}");
		// Ampersands in comments come out as &amp;, and sections are separated by two line breaks.
		String html = closed.getFullRendered(null, "url");
		assertTrue(html.startsWith("$200 profit WXYZ long<br/><br/>Entry comments: Breakout &amp; volume<br/><br/>Exit comments: Took profits"
				+ "<br/><br/><span style='font-weight:bold'>Position Updates:</span><br/><br/>"));
		// The first update has no comment of its own and borrows the entry comments, while the
		// last update borrows the exit comments. An adding update reads Added rather than Bought.
		assertTrue(html.contains(": Bought 500 at 1.20 - Breakout &amp; volume<br/>"));
		assertTrue(html.contains(": Added 500 at 1.40 - On strength<br/>"));
		assertTrue(html.contains(": Sold 1000 at 1.60 - Took profits<br/><br/>Newsletters: Penny Stock Alerts, Options Academy"
				+ "<br/><br/>Broker: Broker A<br/><br/><div class=\"gray-fade-box center alpha trade-info\">"));
		assertTrue(html.contains("Total Views</th>\n<td></td>\n<td class=\"right-text\">3</td>"));
		assertTrue(html.endsWith("</table></div>"));
		String option = read(Entry.class, "{'entryType':'OPTION','callOption':true,'optionStrike':5.0,'optionExpiration':0,'pageViews':1,"
				+ "'percentage':5.0,'partialEntries':[],'newsletterNames':[]}").getFullRendered(null, "url");
		assertTrue(option.contains("Option Type</th>\n<td class=\"right-text\">CALL</td>"));
		String future = read(Entry.class, "{'entryType':'FUTURE','futuresMonth':3,'futuresYear':2025,'pageViews':1,'percentage':5.0,'partialEntries':[],'newsletterNames':[]}").getFullRendered(null, "url");
		// futuresMonth 3 renders as the month name March.
		assertTrue(future.contains("Contract Month</th>\n<td class=\"right-text\">March</td>"));
		// A hidden entry renders only its opening line and a link for non-subscribers.
		assertEquals("Opened a new trade<br/><br/><a href='http://trades.example/guru'>You must be a subscriber to see this trade.</a>",
				read(Entry.class, "{'hidden':true}").getFullRendered(null, "url"));
	}

	@Test
	public void userCommentsOfferTheFormAndRepliesOnlyToASignedInUngaggedUser() throws Exception {
		Entry entry = read(Entry.class, "{'id':7,'userComments':[{'user':{'id':2,'username':'guru'},'date':0,'comments':'Nice <b>'},"
				+ "{'user':{'id':1,'username':'demo'},'date':0,'comments':'Thanks'}]}");
		User me = read(User.class, "{'id':1,'username':'demo'}");
		String html = entry.getUserCommentsRendered(me, "http://localhost:8089/api/comment/entry");
		assertTrue(html.contains("<textarea id=\"comment_input\" name=\"comments\""));
		assertTrue(html.contains("data-content=\"7\" data-url=\"http://localhost:8089/api/comment/entry\"/>"));
		// One reply link for two comments: it goes on guru's comment, not on demo's own.
		assertEquals(1, html.split("class=\"comment-reply\"").length - 1);
		assertTrue(html.indexOf("comment-reply") < html.indexOf("<strong>guru</strong>"));
		assertTrue(html.contains("<p>Nice &lt;b&gt;</p>"));

		me.setGagged(true);
		// A gagged user and no user both get the comments without the form or reply links.
		for (String shown : new String[] {entry.getUserCommentsRendered(me, "url"), entry.getUserCommentsRendered(null, "url")}) {
			assertFalse(shown.contains("<form") || shown.contains("comment-reply"));
			assertTrue(shown.contains("<p>Thanks</p>"));
		}
		// An entry without comments renders nothing at all.
		assertEquals("", read(Entry.class, "{}").getUserCommentsRendered(me, "url"));
	}

	@Test
	public void entryMessagesTellTheOpeningOrClosingOfTheirTrade() throws Exception {
		// Message date 1 099 000 is 99 000 ms after dateAdded and renders the opening. Date 1 100
		// 000, 100 000 ms after, renders the close with exitPrice and the exit comments.
		DingMessage opening = read(DingMessage.class, "{'type':'EntryDingMessage','date':1099000,'entry':{" + OPEN + ",'partialEntries':[]}}");
		assertEquals("Bought 1000 ABCD at 2.50 - Breakout", opening.getFullRendered());
		EntryDingMessage later = (EntryDingMessage) read(DingMessage.class, "{'type':'EntryDingMessage','date':1100000,'entry':{" + OPEN + ",'partialEntries':[]}}");
		assertEquals("Sold 1000 ABCD at 3.00 - Took profits", later.getFullRendered());
		// setUseEntryOpen forces the opening text whatever the date.
		later.setUseEntryOpen();
		assertEquals("Bought 1000 ABCD at 2.50", later.getRendered());
		DingMessage updates = read(DingMessage.class, "{'type':'EntryDingMessage','date':9000000,'entry':{" + OPEN + ",'shortSell':true,'partialEntries':"
				+ "[{'shares':500,'price':2.4},{'shares':300,'price':2.1}]}}");
		// With partial entries the message renders the last one, and on a short trade that buy
		// reads Covered.
		assertEquals("Covered 300 ABCD at 2.10", updates.getRendered());

		DingMessage added = read(DingMessage.class, "{'type':'PartialEntryDingMessage','entry':{'ticker':'WXYZ','entryPrice':1.3},"
				+ "'partialEntry':{'adding':true,'shares':500,'price':1.4,'sharesRemaining':1000,'comments':'On strength'}}");
		// The New average is the entry's entryPrice, 1.30, and the comment is followed by a
		// trailing comma.
		assertEquals("Added 500 to WXYZ long at 1.40, New average 1.30, 1000 long total - On strength,", added.getFullRendered());
		PartialEntryDingMessage sold = (PartialEntryDingMessage) read(DingMessage.class, "{'type':'PartialEntryDingMessage','entry':{'ticker':'WXYZ'},'partialEntry':"
				+ "{'transactionType':'Sold','short':true,'shares':500,'price':1.5,'sharesRemaining':500,'comments':' '}}");
		// A sale reads "of" before the ticker, and a blank comment adds nothing.
		assertEquals("Sold 500 of WXYZ  at 1.50, 500 short remaining", sold.getFullRendered());
		sold.getPartialEntry().setSharesRemaining(0L);
		// With no shares remaining, the remaining clause is dropped.
		assertEquals("Sold 500 of WXYZ  at 1.50", sold.getRendered());
	}
}
