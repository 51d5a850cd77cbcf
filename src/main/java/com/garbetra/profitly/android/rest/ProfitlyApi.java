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
	 * Takes no arguments, so credentials do not reach it as parameters.
	 */
	public LoginResponse login();
	
	/**
	 * Form fields go in a multi-value map, so each key may carry several values.
	 */
	public BooleanResult updateEntry(Long id, LinkedMultiValueMap<String, String> entry);
	
	public BooleanResult followUser(Long followeeId);
	public BooleanResult unfollowUser(Long followeeId);
	public BooleanResult markMailRead(Long id);
	public BooleanResult likeContent(Long id);
	public BooleanResult postComment(String type, LinkedMultiValueMap<String, String> comment);
	public BooleanResult createMail(LinkedMultiValueMap<String, String> routing);
	
	public Url getContentUrl(Long id);
	public Mail getMail(Long id);
	
	public DingMessage getDingMessage(Long id);
	
	
	/**
	 * getMails and getMailPage are paged by page number. getMailsById takes a mail id instead.
	 */
	public List<Mail> getMails(int page);
	
	public List<Mail> getMailsById(Long lastMailId);
	public List<Mail> getMailPage(int page);
	
	
	public List<Entry> getEntries(int page);
	public List<Entry> getWatchlistEntries(int page);
	public List<Entry> getOpenEntries(int page);
	public List<Entry> getClosedEntries(int page);	
	public List<Entry> getEntryHistory(int page);
		
	public List<DvdSet> getDvdSets();
	public List<Content> getAllContents();
	/**
	 * Contents are filtered by DVD id and text, one page at a time.
	 */
	public List<Content> getContents(Long dvdId, String filterTxt, int page);
	public List<Subscription> getSubscriptions();
	
	/**
	 * loadUnread is passed alongside the page number for each request.
	 */
	public List<DingMessage> getDingMessages(boolean loadUnread, int page);
	
	public List<UserContent> getUserContents();
	public List<UserContent> getUserContent(int page);
	
	public List<Content> getContentPage(int page);
	
	public BooleanResult createEntry(LinkedMultiValueMap<String, String> entry);
	
	public BooleanResult deleteContent(Long id);
	public BooleanResult deleteEntry(Long id);
	public BooleanResult deleteMail(Long id);
	
	/**
	 * These return void, so callers get no success flag, unlike the BooleanResult methods.
	 */
	public void saveCredentials(String username, String password, boolean rememberMe);
	
	public void resetPassword(String username, String email);
	
	public void sendFeedback(LinkedMultiValueMap<String, String> feedback);
	
	public void sendMail(LinkedMultiValueMap<String, String> mail);
	
}
