/*
 * Implements ProfitlyApi over a single Spring RestTemplate that talks to endpoints for trade
 * lists, mail, content, bookmarks, ratings, comments, the ding stream, DVD sets and stats,
 * subscriptions, login and push registration. Each method builds new HttpHeaders holding the
 * current basic-auth value and wraps them, plus a form body for POSTs, in an HttpEntity. It then
 * expands named placeholders in a path appended to the root URL, and the template maps the JSON
 * reply into a model or list class. Root URL, credentials and error handler live in mutable fields
 * read on every call, so setRootUrl and setHttpBasicAuth belong before the first request.
 */
package com.garbetra.profitly.android.rest;

import android.content.Context;

import com.garbetra.profitly.android.model.Content;
import com.garbetra.profitly.android.model.DingMessage;
import com.garbetra.profitly.android.model.DvdSet;
import com.garbetra.profitly.android.model.Entry;
import com.garbetra.profitly.android.model.Mail;
import com.garbetra.profitly.android.model.Subscription;
import com.garbetra.profitly.android.model.UserContent;
import com.garbetra.profitly.android.rest.java.util.List_Content;
import com.garbetra.profitly.android.rest.java.util.List_DingMessage;
import com.garbetra.profitly.android.rest.java.util.List_DvdSet;
import com.garbetra.profitly.android.rest.java.util.List_Entry;
import com.garbetra.profitly.android.rest.java.util.List_Mail;
import com.garbetra.profitly.android.rest.java.util.List_Subscription;
import com.garbetra.profitly.android.rest.java.util.List_UserContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Every request carries the credentials last given to setHttpBasicAuth, and its URL is baseUrl plus a
 * fixed path joined by plain string concatenation. A NestedRuntimeException from the template is
 * rethrown when no error handler is set. Otherwise it goes to the handler, and the method returns
 * null, or simply returns for void calls. Exceptions of any other type, such as a
 * NullPointerException, always reach the caller directly.
 */
public final class ProfitlyRestClient implements ProfitlyApi {

    /**
     * One template serves every call, so the converter set chosen in the constructor applies to
     * all requests and responses alike.
     */
    private RestTemplate restTemplate = new RestTemplate();
    /**
     * Starts empty, so until setRootUrl runs, each request URL is only the path, for example
     * "/login".
     */
    private String baseUrl = "";
    /**
     * Null until setHttpBasicAuth runs. Every request reads it afresh, so a change takes effect on
     * the next call.
     */
    private HttpAuthentication authHeaders;
	/**
	 * When null, a failure from the template propagates out of the method. setRestErrorHandler
	 * installs a handler that receives it instead.
	 */
	private RestErrorHandler errorHandler;

    /**
     * The constructor replaces the template's default converters with exactly two. The Context
     * argument plays no part in building the client.
     */
    public ProfitlyRestClient(Context context) {
		// Clearing first means only the two converters added below remain, so any body type
		// neither of them handles cannot be written or read.
		restTemplate.getMessageConverters().clear();
		// Added before Jackson, so the LinkedMultiValueMap bodies of the POST methods are written
		// as form data rather than as JSON.
		restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		// Reads the JSON replies into the model, list and result classes that each method names as
		// its response type.
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    }

	@Override
    public void setRootUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getRootUrl() {
        return baseUrl;
    }

	@Override
	public void setRestErrorHandler(RestErrorHandler errorHandler) {
		// Passing null restores the default of rethrowing every template exception to the caller.
		this.errorHandler = errorHandler;
	}

	@Override
	public void updateGcmRegistration(String registrationId, String deviceName, boolean register) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			// The header is rebuilt from the field on each call, so credentials changed between
			// calls reach the very next request.
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("registrationId", registrationId);
			params.put("deviceName", deviceName);
			params.put("register", register);
			// The placeholders are filled from params by key, so registrationId "r1", deviceName
			// "pixel" and register false give "/gcm?token=r1&name=pixel&register=false". A null
			// response type makes the template skip reading the body, so only the status matters
			// here.
			restTemplate.exchange(baseUrl.concat("/gcm?token={registrationId}&name={deviceName}&register={register}"), HttpMethod.GET, entity, null, params);
		} catch (NestedRuntimeException e) {
			// The template's default error handling turns 4xx and 5xx replies into
			// RestClientException subclasses, which are NestedRuntimeExceptions and so land here.
			// Rethrowing with throw e keeps the original type and stack.
			if (errorHandler == null) throw e;
			// For a void call, control simply leaves the method after the handler returns, so the
			// caller cannot tell success from a handled failure.
			errorHandler.onRestClientExceptionThrown(e); 
		}
	}

    @Override
    public List<Entry> getPercentGainEntries(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// A raw List.class would lose the element type to erasure. List_Entry is a concrete
			// class assignable to List<Entry>, so Jackson can still build Entry objects. The page
			// number is expanded into the query, so page 3 requests "/trades/percent?page=3".
			ResponseEntity<List_Entry> responseEntity = restTemplate.exchange(baseUrl.concat("/trades/percent?page={page}"), HttpMethod.GET, entity, List_Entry.class, params);
			// Only the body is returned. Status and headers from the ResponseEntity are dropped.
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
        // Reached only after the error handler has taken the exception, because the successful
        // path returns inside the try.
        return null;
    }

	@Override
	public List<Mail> getInbox(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// The same GET pattern as the trade lists, with the page expanded into
			// "/mail/inbox?page={page}" and the reply read as a list of Mail.
			ResponseEntity<List_Mail> responseEntity = restTemplate.exchange(baseUrl.concat("/mail/inbox?page={page}"), HttpMethod.GET, entity, List_Mail.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<Content> getContentPage(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// Page 0 expands to "/content?page=0". Any int, negative included, is sent as given,
			// and the server decides what it means.
			ResponseEntity<List_Content> responseEntity = restTemplate.exchange(baseUrl.concat("/content?page={page}"), HttpMethod.GET, entity, List_Content.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<Content> getContents(Long id, String type, int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			params.put("page", page);
			params.put("type", type);
			// All three placeholders must have a key in params. With id 7, type "video" and page
			// 2, the URL becomes "/content/7/video?page=2". A placeholder with no matching key
			// makes expansion fail with IllegalArgumentException, which is not a
			// NestedRuntimeException and bypasses the handler.
			ResponseEntity<List_Content> responseEntity = restTemplate.exchange(baseUrl.concat("/content/{id}/{type}?page={page}"), HttpMethod.GET, entity, List_Content.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<Mail> getOutbox(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// Mirrors getInbox with only the path changed, so the two stay interchangeable apart
			// from which folder the server returns.
			ResponseEntity<List_Mail> responseEntity = restTemplate.exchange(baseUrl.concat("/mail/outbox?page={page}"), HttpMethod.GET, entity, List_Mail.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public BooleanResult replyToMail(LinkedMultiValueMap<String, String> map) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			// The caller's map becomes the request body, and the form converter encodes it as
			// URL-encoded form fields. The keys the server expects are set by the caller, not by
			// this method.
			HttpEntity<?> entity = new HttpEntity<Object>(map, httpHeaders);
			// No variables are passed, so the path must contain no placeholders. A "{...}" added
			// to it would fail expansion.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/mail/reply"), HttpMethod.POST, entity, BooleanResult.class);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

    @Override
    public void incrementTradeViews(LinkedMultiValueMap<String, String> form) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			// The form body carries whatever fields the caller put in the map. This method adds
			// none of its own.
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			// A null response type means any reply body is ignored, so only a thrown exception
			// signals failure.
			restTemplate.exchange(baseUrl.concat("/trades/incrementViews"), HttpMethod.POST, entity, null);
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
    }		

	@Override
	public List<Entry> getVerifiedEntries(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// This is the verified-trades variant of the paged Entry list, and it differs from its
			// siblings only in the path segment.
			ResponseEntity<List_Entry> responseEntity = restTemplate.exchange(baseUrl.concat("/trades/verified?page={page}"), HttpMethod.GET, entity, List_Entry.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<Entry> getDollarGainEntries(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// This is the dollar-gain variant. Like the other list calls, it returns the
			// deserialized List_Entry as a List<Entry> without copying it.
			ResponseEntity<List_Entry> responseEntity = restTemplate.exchange(baseUrl.concat("/trades/dollar?page={page}"), HttpMethod.GET, entity, List_Entry.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<UserContent> getUserContent(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// List_UserContent carries the UserContent element type through to Jackson, the same
			// way List_Entry does for the trade lists.
			ResponseEntity<List_UserContent> responseEntity = restTemplate.exchange(baseUrl.concat("/usercontent?page={page}"), HttpMethod.GET, entity, List_UserContent.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<Entry> getAllEntries(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// This is the paged list of all trades, and it shares its request shape with the
			// percent, dollar, verified and open calls.
			ResponseEntity<List_Entry> responseEntity = restTemplate.exchange(baseUrl.concat("/trades/all?page={page}"), HttpMethod.GET, entity, List_Entry.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<Entry> getOpenEntries(int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// This is the open-trades list. Page handling and error behaviour are the same as in
			// the other trade list methods.
			ResponseEntity<List_Entry> responseEntity = restTemplate.exchange(baseUrl.concat("/trades/open?page={page}"), HttpMethod.GET, entity, List_Entry.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}
	
	/* DVDStats */
	@Override
    public void sendDvdStats(LinkedMultiValueMap<String, String> form) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			// This is a fire-and-forget POST of the caller's form to "/dvdstats". As with
			// incrementTradeViews, any reply body is discarded.
			restTemplate.exchange(baseUrl.concat("/dvdstats"), HttpMethod.POST, entity, null);
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
    }

	@Override
	public Mail getMail(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity =  new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// A single Mail object is read rather than a list. An id of 42 gives
			// "/mail/message/42".
			ResponseEntity<Mail> responseEntity = restTemplate.exchange(baseUrl.concat("/mail/message/{id}"), HttpMethod.GET, entity, Mail.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<Mail> getMailLineage(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity =  new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// Uses the same id placeholder as getMail but reads the reply as a list of Mail, so
			// one id yields several messages.
			ResponseEntity<List_Mail> responseEntity = restTemplate.exchange(baseUrl.concat("/mail/lineage/{id}"), HttpMethod.GET, entity, List_Mail.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public BooleanResult markContentUnread(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			// An empty form is still sent so the POST has a form body instead of none. The id
			// travels only in the path.
			LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// With id 5 the request is "POST /unread/5". The reply is read into BooleanResult,
			// which the caller must inspect for the outcome.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/unread/{id}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public BooleanResult removeUserBookmark(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// Uses the same empty-form POST shape as markContentUnread, with the id placed after
			// "/bookmarks/user/remove/".
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/bookmarks/user/remove/{id}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public BooleanResult createMail(LinkedMultiValueMap<String, String> map) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(map, httpHeaders);
			// Differs from replyToMail only in the path. Both post the caller's form unchanged and
			// read a BooleanResult.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/mail/create"), HttpMethod.POST, entity, BooleanResult.class);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public BooleanResult rateContent(Long id, LinkedMultiValueMap<String, String> map) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			// Both the caller's form and a path id are sent here. For example, id 9 targets
			// "/rate/9" with the rating fields in the body.
			HttpEntity<?> entity = new HttpEntity<Object>(map, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/rate/{id}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override	
	public BooleanResult addGuruBookmark(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// Has the same shape as addUserBookmark, with the id after "/bookmarks/guru/add/" and
			// an empty form body.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/bookmarks/guru/add/{id}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override	
	public BooleanResult markMailRead(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// Posts an empty form to "/mail/viewedRead/{id}". The id is expanded from params just
			// as in the content read and unread calls.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/mail/viewedRead/{id}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}
	@Override	
	public BooleanResult addUserBookmark(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// Sends an empty form body with the id in the path. Only the path segment separates
			// this from the guru bookmark calls.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/bookmarks/user/add/{id}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public BooleanResult markContentRead(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// This is the counterpart of markContentUnread, and it differs only in the "/read/"
			// prefix.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/read/{id}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public BooleanResult postComment(String type, LinkedMultiValueMap<String, String> map) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(map, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", type);
			// Here the path variable is a String rather than an id. A type of "trade" targets
			// "/comment/trade", and the comment fields come from the caller's map.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/comment/{type}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override	
	public BooleanResult removeGuruBookmark(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
			HttpEntity<?> entity =  new HttpEntity<Object>(form, httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// This is the reverse of addGuruBookmark on a parallel path, and it returns the
			// server's BooleanResult unchanged.
			ResponseEntity<BooleanResult> responseEntity = restTemplate.exchange(baseUrl.concat("/bookmarks/guru/remove/{id}"), HttpMethod.POST, entity, BooleanResult.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<DvdSet> getDvdSets() {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			// Takes no parameters, so the varargs exchange overload is used with no URI variables.
			// The whole DVD set list comes back in one response.
			ResponseEntity<List_DvdSet> responseEntity = restTemplate.exchange(baseUrl.concat("/dvdsets"), HttpMethod.GET, entity, List_DvdSet.class);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<DingMessage> getDingMessages(boolean trades, int page) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("trades", trades);
			params.put("page", page);	
			// Placeholder order in the template is independent of insertion order in params. With
			// trades false and page 2, the URL is "/stream?page=2&trades=false".
			ResponseEntity<List_DingMessage> responseEntity = restTemplate.exchange(baseUrl.concat("/stream?page={page}&trades={trades}"), HttpMethod.GET, entity, List_DingMessage.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public DingMessage getDingMessage(Long id) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			// Returns one DingMessage by id, where getDingMessages returns a paged list.
			ResponseEntity<DingMessage> responseEntity = restTemplate.exchange(baseUrl.concat("/ding/{id}"), HttpMethod.GET, entity, DingMessage.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}	

	@Override
	public List<Content> getGuruBookmarks() {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			// Unpaged, so the server sends the full guru bookmark list in one List_Content reply.
			ResponseEntity<List_Content> responseEntity = restTemplate.exchange(baseUrl.concat("/bookmarks/guru"), HttpMethod.GET, entity, List_Content.class);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public Url getDvdUrl(Long dvdId) {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("dvdId", dvdId);
			// The key "dvdId" must match the placeholder name exactly. With 12 the request is
			// "/watch/12", read into Url.
			ResponseEntity<Url> responseEntity = restTemplate.exchange(baseUrl.concat("/watch/{dvdId}"), HttpMethod.GET, entity, Url.class, params);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<UserContent> getUserBookmarks() {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			// This is the unpaged user bookmark list, read as UserContent rather than the Content
			// used for guru bookmarks.
			ResponseEntity<List_UserContent> responseEntity = restTemplate.exchange(baseUrl.concat("/bookmarks/user"), HttpMethod.GET, entity, List_UserContent.class);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}

	@Override
	public List<Subscription> getSubscriptions() {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			// Has no parameters and returns the whole subscription list in one response.
			ResponseEntity<List_Subscription> responseEntity = restTemplate.exchange(baseUrl.concat("/subscriptions"), HttpMethod.GET, entity, List_Subscription.class);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}


	@Override
	public LoginResponse login() {
		try {
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.setAuthorization(authHeaders);
			HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);
			// Login is a plain GET. It carries the same Authorization header as every other call,
			// so setHttpBasicAuth must run before it for the credentials to be sent.
			ResponseEntity<LoginResponse> responseEntity = restTemplate.exchange(baseUrl.concat("/login"), HttpMethod.GET, entity, LoginResponse.class);
			return responseEntity.getBody();
		} catch (NestedRuntimeException e) {
			if (errorHandler == null) throw e;
			errorHandler.onRestClientExceptionThrown(e); 
		}
		return null;
	}
    @Override
    public void setHttpBasicAuth(String username, String password) {
        // Each call replaces the previous credentials with a new object. Requests already built
        // keep the header they were given, and later ones use the new value.
        authHeaders = new HttpBasicAuthentication(username, password);
    }	
}
