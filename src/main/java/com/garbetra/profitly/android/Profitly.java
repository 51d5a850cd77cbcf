/*
 * Holds the app-wide session (user, credentials, subscriptions, DVD sets, load flags) and wraps
 * calls to the api client. Nearly every request first calls ensureLoggedIn(), which puts basic
 * auth on the api client or restores it from stored preferences, then passes form fields built in
 * a LinkedMultiValueMap. refreshData() loads DVD sets and then subscriptions, marking each in the
 * shared LoadState, and fires the ready callback once both flags are set. clearSession() and
 * resetSession() wipe this state and post the emptied list to the subscriptions LiveData.
 * initialize() wires the api client and assigns prefs, which ensureLoggedIn's stored-login branch
 * reads.
 */
package com.garbetra.profitly.android;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.garbetra.profitly.android.activity.MainActivity;
import com.garbetra.profitly.android.fcm.MyFirebaseMessagingService;
import com.garbetra.profitly.android.model.Content;
import com.garbetra.profitly.android.model.DingMessage;
import com.garbetra.profitly.android.model.Dvd;
import com.garbetra.profitly.android.model.DvdSet;
import com.garbetra.profitly.android.model.Entry;
import com.garbetra.profitly.android.model.Mail;
import com.garbetra.profitly.android.model.Subscription;
import com.garbetra.profitly.android.model.User;
import com.garbetra.profitly.android.model.UserContent;
import com.garbetra.profitly.android.prefs.EncryptedPreferences;
import com.garbetra.profitly.android.rest.AuthCredentials;
import com.garbetra.profitly.android.rest.BooleanResult;
import com.garbetra.profitly.android.rest.LoginResponse;
import com.garbetra.profitly.android.rest.ProfitlyApi;
import com.garbetra.profitly.android.rest.ProfitlyRequestBase;
import com.garbetra.profitly.android.rest.Url;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.StringUtils;

@Instrumented
public class Profitly extends Application {
    private User user;

    /**
     * Handed to the api client in initialize().
     */
    ProfitlyRequestBase restErrorHandler;

    /**
     * The current application activity.
     */
    private MainActivity activity;

    /**
     * The application log tag.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * Assigned only in initialize(), as an EncryptedPreferences wrapper over the app's private
     * preferences file.
     */
    private SharedPreferences prefs;

    String chatUrl;
    /**
     * isProduction() calls equalsIgnoreCase on this, so it must be set before that call.
     */
    String environment;

    String apiVersion;
    String host;

    ProfitlyApi api;

    /**
     * The subscriptions loaded for the current user.
     */
    private final MutableLiveData<List<Subscription>> subscriptionsLiveData = new MutableLiveData<>();
    /**
     * refreshSubscriptions() replaces this list, while the session clears empty it in place. A
     * list obtained earlier from getSubscriptions() or the LiveData is therefore emptied too when
     * it is the same object.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Set to null by the session clears and to the api's result by loadDvdSets(). getDvdSets()
     * substitutes an empty list for null.
     */
    List<DvdSet> dvdSets = new ArrayList<>();
    MyFirebaseMessagingService messagingService;
    /**
     * Starts true, so ensureLoggedIn() before any login takes the stored-preferences branch. The
     * session clears set it false; setUser() and a completed load set it true again.
     */
    private boolean loggedIn = true;
    private boolean notificationsEnabled = true;
    AuthCredentials credentials;

    /**
     * One instance shared by refreshData() and both load markers.
     */
    private LoadState loadState = new LoadState();
    boolean debug;

    /**
     * Example: model "X", product "y", release "13" give "X(y) Android 13".
     */
    private String getDeviceInfo() {
        return Build.MODEL + '(' + Build.PRODUCT + ')' +
                " Android " + Build.VERSION.RELEASE;
    }

    /**
     * Like the other paged getters, authenticates first and passes the page number to the api
     * unchanged.
     */
    public List<Mail> getInboxPage(int page) {
        ensureLoggedIn();
        return api.getInbox(page);
    }

    public List<Mail> getMailsByLineage(Long lineage) {
        ensureLoggedIn();
        return api.getMailLineage(lineage);
    }

    public List<Mail> getOutboxPage(int page) {
        ensureLoggedIn();
        return api.getOutbox(page);
    }

    public List<Entry> getPercentGainEntries(int page) {
        ensureLoggedIn();
        return api.getPercentGainEntries(page);
    }

    public List<Entry> getOpenEntries(int page) {
        ensureLoggedIn();
        return api.getOpenEntries(page);
    }

    public Mail getMailById(Long id) {
        ensureLoggedIn();
        return api.getMail(id);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public String getHost() {
        return host;
    }

    public String getFullBaseUrl() {
        // Plain concatenation: host "h" and apiVersion "/api" give "h/api". The separator must come
        // from one of the two.
        return host + apiVersion;
    }

    /**
     * Linear scan by id with equals, so a null subscriptionId never matches and always triggers
     * the reload.
     */
    public Subscription findSubscription(Long subscriptionId) {

        for (Subscription subscription : subscriptions) {
            if (subscription.getId().equals(subscriptionId)) {
                return subscription;
            }
        }

        // A miss starts a reload (in the background through Profitly_) and returns null; the
        // subscriptions LiveData hands the fresh list to its observers.
        loadSubscriptions();

        return null;
    }

    /**
     * Sets the subscription flag after refreshing. Because refreshData() sets the DVD flag first,
     * this is normally where loggedIn is restored and the callback fires.
     */
    void markSubscriptionsLoaded(LoadState loadState, ReadyCallback readyCallback) {
        refreshSubscriptions();
        loadState.subscriptionsLoaded = true;
        // The callback runs only once the DVD flag is also set.
        if (loadState.isReady()) {
            loggedIn = true;
            readyCallback.onReady();
        }
    }

    public MutableLiveData<List<Subscription>> getSubscriptionsLiveData() {
        return subscriptionsLiveData;
    }

    public List<UserContent> getUserContents(int page) {
        ensureLoggedIn();
        return api.getUserContent(page);
    }

    public List<Entry> getVerifiedEntries(int page) {
        ensureLoggedIn();
        return api.getVerifiedEntries(page);
    }

    /**
     * StringUtils.hasText rejects null, empty and whitespace-only values, so both fields need a
     * non-blank value.
     */
    public boolean hasValidCredentials() {
        return StringUtils.hasText(credentials.getUsername()) && StringUtils.hasText(credentials.getPassword());
    }

    /**
     * Sends the id as a form field without calling ensureLoggedIn(), using whatever auth the api
     * client already holds. The id must not be null, since toString() is called on it.
     */
    public void incrementTradeViews(Long id) {
        LinkedMultiValueMap<String, String> requestMap = new LinkedMultiValueMap<>();
        requestMap.add("id", id.toString());
        api.incrementTradeViews(requestMap);
    }

    public boolean isLoggedIn() {

        return loggedIn;
    }

    /**
     * Case-insensitive, so "PROD" and "Prod" also count as production.
     */
    public boolean isProduction() {
        return environment.equalsIgnoreCase("prod");
    }

    /**
     * Checks only the subscription flag, not the DVD flag.
     */
    public boolean isLoaded() {
        return loadState.subscriptionsLoaded;
    }

    /**
     * Loads an image for the given DVD set.
     *
     * @param dvdSet the dvdSet
     */
    void loadDvdImage(DvdSet dvdSet) {
        // Downloads and decodes on the calling thread through the New Relic wrappers;
        // try-with-resources closes the stream. Any failure (bad URL, I/O, undecodable data) is
        // printed and leaves the set's bitmap unchanged.
        try (InputStream stream = URLConnectionInstrumentation.openConnection(
                new URL(dvdSet.getImage()).openConnection()).getInputStream()) {
            dvdSet.setImageBitmap(BitmapFactoryInstrumentation.decodeStream(stream));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike login(), this makes the actual api request.
     */
    public LoginResponse getLoginResponse() {
        return api.login();
    }

    /**
     * Branch order matters. Existing credentials only refresh basic auth. Otherwise, while
     * loggedIn is true, stored values go through login(); if they are blank, the next call takes
     * this branch again.
     */
    public void ensureLoggedIn() {

        if (hasValidCredentials()) {
            api.setHttpBasicAuth(credentials.getUsername(), credentials.getPassword());
        }
        else if (loggedIn) {
            login(
                    prefs.getString("USERNAME", null),
                    prefs.getString("PASSWORD", null), true);
        }
        else {
            // Must stay false. unregisterFromPush() calls ensureLoggedIn(), which would reach this
            // branch again and recurse without end.
            clearSession(false);
        }
    }

    public void logout() {
        // Clears and unregisters from push. unregisterFromPush() then calls ensureLoggedIn() again,
        // which now ends in clearSession(false).
        clearSession(true);
    }


    /**
     * Resets both load flags, so isLoaded() and the next refreshData() start from an unloaded
     * state.
     */
    public void clearSession(boolean unregisterFromPush) {
        loggedIn = false;
        user = null;

        subscriptions.clear();
        subscriptionsLiveData.postValue(subscriptions);

        loadState.dvdsLoaded = false;
        loadState.subscriptionsLoaded = false;
        dvdSets = null;

        if (unregisterFromPush) {
            unregisterFromPush();
        }
    }

    /**
     * String.valueOf(float) sends, for example, 4.5f as "4.5" and 4f as "4.0".
     */
    public void rateContent(Content item, float rating) {
        ensureLoggedIn();

        LinkedMultiValueMap<String, String> requestMap = new LinkedMultiValueMap<>();
        requestMap.add("rating", String.valueOf(rating));
        api.rateContent(item.getId(), requestMap);
    }

    /**
     * Posts a comment of the content pages' form ("content" or "entry") with the user's
     * credentials, which stay out of the page.
     */
    public boolean postComment(String type, String id, String comments) {
        ensureLoggedIn();

        LinkedMultiValueMap<String, String> requestMap = new LinkedMultiValueMap<>();
        requestMap.add("id", id);
        requestMap.add("comments", comments);
        BooleanResult result = api.postComment(type, requestMap);
        return result != null && result.isSuccess();
    }

    /**
     * Loads the current subscriptions from the backend.
     */
    public void loadSubscriptions() {
        // Same work as refreshSubscriptions(), including the authentication step.
        refreshSubscriptions();
    }

    /**
     * Sends true with the token; unregisterFromPush() sends the stored token with false.
     */
    public void registerDevice(String token) {
        ensureLoggedIn();
        api.updateGcmRegistration(token, getDeviceInfo(), true);
    }

    /**
     * Initializes the application.
     */
    void initialize() {
        // host and apiVersion must be set beforehand, or the root URL becomes "nullnull".
        api.setRestErrorHandler(restErrorHandler);
        // The root URL is computed once here, so later changes to host or apiVersion don't reach
        // the api client.
        api.setRootUrl(getFullBaseUrl());

        // A VM policy built with no detect options checks nothing and replaces any earlier VM
        // policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // The file name comes from a string resource, opened in private mode, then wrapped for
        // encryption.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.profitly_name), MODE_PRIVATE);

        prefs = new EncryptedPreferences(this, sharedPreferences);
    }


    /**
     * String.valueOf on a null lineage sends the text "null", not an empty field.
     */
    public BooleanResult replyToMail(Long lineage, String subject, String body, String recipientUsernames) {
        ensureLoggedIn();

        LinkedMultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        parameters.add("lineage", String.valueOf(lineage));
        parameters.add("subject", subject);
        parameters.add("body", body);
        parameters.add("recipientUsernames", recipientUsernames);

        return api.replyToMail(parameters);
    }

    /**
     * A null result is replaced by an empty list, so getSubscriptions() and findSubscription()
     * never see null. postValue delivers on the main thread, and if several posts happen before
     * delivery, observers get only the last.
     */
    public void refreshSubscriptions() {
        ensureLoggedIn();

        subscriptions = api.getSubscriptions();
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
        }
        subscriptionsLiveData.postValue(subscriptions);
    }


    public BooleanResult sendMail(String subject, String body, String recipientUsernames) {
        ensureLoggedIn();

        LinkedMultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        parameters.add("subject", subject);
        parameters.add("body", body);
        parameters.add("recipientUsernames", recipientUsernames);

        return api.createMail(parameters);
    }


    /**
     * Only stores the credentials and sets basic auth; it makes no network request. storePassword
     * is not read here.
     */
    public void login(String username, String password, boolean storePassword) {
        credentials.setUsername(username);
        credentials.setPassword(password);

        api.setHttpBasicAuth(username, password);
    }


    /**
     * The token comes from the default shared preferences, not the encrypted prefs.
     * messagingService.unregister() runs even when no token is stored.
     */
    public void unregisterFromPush() {
        ensureLoggedIn();

        String refreshedToken = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("REGISTRATION_ID", null);

        if (refreshedToken != null) {
            api.updateGcmRegistration(refreshedToken, getDeviceInfo(), false);
        }

        messagingService.unregister();
    }


    /**
     * Like incrementTradeViews(), skips ensureLoggedIn() and relies on the auth already on the api
     * client.
     */
    public void markMailRead(Long mailId) {
        api.markMailRead(mailId);
    }


    /**
     * Loads the DVD sets and the subscriptions; the callback runs once both are loaded.
     *
     * @param readyCallback  the ready callback
     */
    public void refreshData(ReadyCallback readyCallback) {
        // DVD sets are loaded first, so the callback normally fires from the subscriptions marker
        // once both flags are set. Flags left from an earlier load are cleared first.
        loadState.dvdsLoaded = false;
        loadState.subscriptionsLoaded = false;
        // Called first, so the DVD marker finds subscriptionsLoaded still false and does not fire
        // the callback.
        markDvdSetsLoaded(loadState, readyCallback);
        markSubscriptionsLoaded(loadState, readyCallback);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Also sets loggedIn, so later ensureLoggedIn() calls without credentials try the stored login
     * again.
     */
    public void setUser(User user) {
        loggedIn = true;
        this.user = user;
    }


    /**
     * Resets logged in session.
     */
    public void resetSession() {

        // Unlike clearSession(), this also turns notifications off and notifies the activity, but
        // never unregisters from push.
        setNotificationsEnabled(false);
        loggedIn = false;

        user = null;

        subscriptions.clear();
        subscriptionsLiveData.postValue(subscriptions);

        loadState.dvdsLoaded = false;
        loadState.subscriptionsLoaded = false;

        dvdSets = null;

        // The activity is dropped after being notified, so a second reset does not notify it
        // again.
        if (activity != null) {
            activity.onSessionReset();
            activity = null;
        }
    }

    /**
     * Shows an alert.
     *
     * @param title   the alert title
     * @param message the alert message
     */
    public void showAlert(Context context, String title, String message) {
        // The context must be able to host a dialog, such as an Activity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(title)
                .setMessage(message);

        // The empty listener is enough: clicking an AlertDialog button dismisses the dialog by
        // default.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public List<Entry> getAllEntries(int page) {
        ensureLoggedIn();
        return api.getAllEntries(page);
    }

    public void startNewRelic() {
        // The agent is started only when isProduction() is true.
        if (isProduction()) {
            NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN").start(this);
        }
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean value) {
        notificationsEnabled = value;
    }

    /**
     * Gets the bookmarked contents, if any.
     *
     * @return the bookmarked contents
     */
    public List<Content> getBookmarkedContents() {
        // Items returned here are flagged as bookmarked locally; a null result is returned as
        // null.
        ensureLoggedIn();

        List<Content> contents = api.getGuruBookmarks();
        if (contents != null) {
            for (Content content : contents) {
                content.setBookmarked(true);
            }
        }

        return contents;
    }

    /**
     * The local bookmarked flag changes only when the server reports success.
     */
    public boolean setContentBookmark(Content content, boolean value) {
        ensureLoggedIn();

        boolean result = false;
        if (value)
            result = api.addGuruBookmark(content.getId()).isSuccess();
        else
            result = api.removeGuruBookmark(content.getId()).isSuccess();

        if (result) {
            content.setBookmarked(value);
            return true;
        }
        else {
            return false;
        }
    }

    public boolean updateContentRead(Content content, boolean read) {
        ensureLoggedIn();

        BooleanResult result = null;

        // A NullPointerException from either call is caught. The log text only checks whether
        // content is null and labels every other case as a null id.
        try {
            if (read) {
                result = api.markContentRead(content.getId());
            }
            else {
                result = api.markContentUnread(content.getId());
            }
        }
        catch (NullPointerException e) {
            String msg = "updateContentRead: ";
            msg += content == null ? "Content is null" : "Content id is null ";
            Log.e(logTag, msg);
            return false;
        }

        // A null result is logged and reported as false.
        if (result == null) {
            Log.e(logTag, "updateContentRead: result is null, check the server response content type");
            return false;
        }

        return result.isSuccess();
    }

    public boolean setUserContentBookmark(UserContent content, boolean bookmark) {
        ensureLoggedIn();

        long id = content.getId();
        BooleanResult result = null;

        if (bookmark) {
            result = api.addUserBookmark(id);
        }
        else {
            result = api.removeUserBookmark(id);
        }

        // A null result and an unsuccessful one both leave the flag unchanged and are logged the
        // same way.
        if (result != null && result.isSuccess()) {
            content.setBookmarked(bookmark);
            return true;
        }
        Log.e(logTag, "UpdateUserContentBookmark request for " + id +
                " user failed.Check if the response content-type is correct");
        return false;
    }

    public List<UserContent> getBookmarkedUserContents() {
        ensureLoggedIn();
        List<UserContent> contents = api.getUserBookmarks();

        if (contents != null) {
            for (UserContent userContent : contents) {
                userContent.setBookmarked(true);
            }
        }

        return contents;

    }

    /**
     * watchedSeconds, watchPercentage and the DVD id must be non-null, since toString() is called
     * on each.
     */
    public void reportPlayback(Dvd dvd, String contentKey, Long watchedSeconds, Long watchPercentage) {
        ensureLoggedIn();

        LinkedMultiValueMap<String, String> requestMap = new LinkedMultiValueMap<>();
        requestMap.add("key", contentKey);
        requestMap.add("secondsPlayed", watchedSeconds.toString());
        requestMap.add("percentagePlayed", watchPercentage.toString());
        requestMap.add("dvdId", dvd.getId().toString());

        api.sendDvdStats(requestMap);
    }

    /**
     * Gets the DVD sets.
     *
     * @return the DVD sets
     */
    public List<DvdSet> getDvdSets() {
        // When dvdSets is null, each call returns a new empty list, so additions to it are not
        // kept.
        return dvdSets != null ? dvdSets : new ArrayList<>();
    }

    /**
     * Gets the subscriptions.
     *
     * @return the subscriptions
     */
    public List<Subscription> getSubscriptions() {
        // Returns the field itself, not a copy.
        return subscriptions;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public List<Content> getContentPage(int contentPage) {
        ensureLoggedIn();

        // Only ArrayIndexOutOfBoundsException is turned into an empty list; any other exception
        // reaches the caller.
        try {
            return api.getContentPage(contentPage);
        }
        catch (ArrayIndexOutOfBoundsException exception) {
            Log.e(logTag, "getContent: ", exception);
            return new ArrayList<>();
        }
    }

    public List<Content> getSubscriptionContents(Subscription subscription, String type, int contentPage) {
        ensureLoggedIn();

        // subscription must be non-null, since its id is read directly.
        return api.getContents(subscription.getId(), type, contentPage);
    }

    public User getCurrentUser() {
        return user;
    }

    public DingMessage getDingMessage(Long messageId) {
        ensureLoggedIn();
        return api.getDingMessage(messageId);
    }

    /**
     * Gets a page of DING messages.
     *
     * @param page the page
     * @return the DING messages
     */
    public List<DingMessage> getDingMessages(int page, boolean propagate) {
        ensureLoggedIn();
        // The api takes the flag first and the page second, the reverse of this method's
        // parameters.
        return api.getDingMessages(propagate, page);
    }

    public List<Entry> getDollarGainEntries(int page) {
        ensureLoggedIn();
        return api.getDollarGainEntries(page);
    }

    /**
     * Fetches every set's image one after another on the calling thread, and returns the api's
     * result even if it is null.
     */
    public List<DvdSet> loadDvdSets() {
        ensureLoggedIn();

        dvdSets = api.getDvdSets();

        if (dvdSets != null) {
            for (DvdSet dvdSet : dvdSets) {
                loadDvdImage(dvdSet);
            }
        }

        return dvdSets;
    }

    /**
     * Called before markSubscriptionsLoaded() in refreshData(), so the callback here fires only if
     * the subscription flag is already true.
     */
    void markDvdSetsLoaded(LoadState loadState, ReadyCallback readyCallback) {
        loadDvdSets();
        loadState.dvdsLoaded = true;
        if (loadState.isReady()) {
            loggedIn = true;
            readyCallback.onReady();
        }
    }

    public Url getDvdUrl(Dvd dvd) {
        ensureLoggedIn();
        return api.getDvdUrl(dvd.getId());
    }

    /**
     * Can return null or blank when no credentials have been stored.
     */
    public String getPassword() {
        return credentials.getPassword();
    }

    public String getUsername() {
        return credentials.getUsername();
    }

    /**
     * Tracks whether both the DVD sets and the subscriptions have been loaded.
     */
    static class LoadState {
        boolean dvdsLoaded;
        boolean subscriptionsLoaded;

        boolean isReady() {
            return dvdsLoaded && subscriptionsLoaded;
        }
    }
}
