/*
 * Declares the app's REST client contract, covering login, mail, trade entries, ding messages,
 * subscriptions, content, bookmarks and DVD sets, plus stats and push registration. Because it
 * extends RestClientErrorHandling and RestClientRootUrl, an implementation can be given an error
 * handler and a root URL. Reads return model objects or lists, and most writes return a
 * BooleanResult.
 */
package com.garbetra.profitly.android.rest;

import com.garbetra.profitly.android.model.Content;
import com.garbetra.profitly.android.model.DingMessage;
import com.garbetra.profitly.android.model.DvdSet;
import com.garbetra.profitly.android.model.Entry;
import com.garbetra.profitly.android.model.Mail;
import com.garbetra.profitly.android.model.Subscription;
import com.garbetra.profitly.android.model.UserContent;

import java.util.List;

import org.springframework.util.LinkedMultiValueMap;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientRootUrl;

public interface ProfitlyApi extends RestClientErrorHandling, RestClientRootUrl {
	/**
	 * Takes no arguments. In this interface, setHttpBasicAuth is the only way to supply
	 * credentials.
	 */
	public LoginResponse login();
	
	/**
	 * The form-style calls (rating, comment, reply, new mail, trade views, DVD stats) send a
	 * LinkedMultiValueMap of string fields rather than a single id.
	 */
	public BooleanResult rateContent(Long id, LinkedMultiValueMap<String, String> rating);
	
	public BooleanResult markContentRead(Long id);
	public BooleanResult removeGuruBookmark(Long id);
	public BooleanResult removeUserBookmark(Long id);
	public BooleanResult addGuruBookmark(Long id);
	public BooleanResult postComment(String type, LinkedMultiValueMap<String, String> comment);
	public BooleanResult replyToMail(LinkedMultiValueMap<String, String> reply);
	
	public Url getDvdUrl(Long id);
	public Mail getMail(Long id);
	
	public DingMessage getDingMessage(Long id);
	
	
	/**
	 * getInbox and getOutbox are paged by page number. getMailLineage takes a lineage id instead.
	 */
	public List<Mail> getInbox(int page);
	
	public List<Mail> getMailLineage(Long lineage);
	public List<Mail> getOutbox(int page);
	
	
	/**
	 * Each entry listing takes an int page number and returns one page of Entry objects.
	 */
	public List<Entry> getDollarGainEntries(int page);
	public List<Entry> getAllEntries(int page);
	public List<Entry> getPercentGainEntries(int page);
	public List<Entry> getVerifiedEntries(int page);	
	public List<Entry> getOpenEntries(int page);
		
	/**
	 * Unlike the listings around it, these calls and getUserBookmarks take no page argument.
	 */
	public List<DvdSet> getDvdSets();
	public List<Content> getGuruBookmarks();
	/**
	 * A subscription's contents of one type, one page at a time.
	 */
	public List<Content> getContents(Long subscriptionId, String type, int page);
	public List<Subscription> getSubscriptions();
	
	/**
	 * trades is passed alongside the page number for each request.
	 */
	public List<DingMessage> getDingMessages(boolean trades, int page);
	
	public List<UserContent> getUserBookmarks();
	public List<UserContent> getUserContent(int page);
	
	public List<Content> getContentPage(int page);
	
	public BooleanResult createMail(LinkedMultiValueMap<String, String> mail);
	
	public BooleanResult markMailRead(Long id);
	public BooleanResult addUserBookmark(Long id);
	public BooleanResult markContentUnread(Long id);
	
	/**
	 * These void calls return no BooleanResult, so the caller gets no success flag back.
	 */
	public void updateGcmRegistration(String registrationId, String deviceName, boolean register);
	
	public void setHttpBasicAuth(String username, String password);
	
	public void incrementTradeViews(LinkedMultiValueMap<String, String> trade);
	
	public void sendDvdStats(LinkedMultiValueMap<String, String> stats);
	
}
