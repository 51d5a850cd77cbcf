/*
 * Hosts every screen: it listens to the NavigationBar and the Navigation menu, and swaps fragments
 * into R.id.fragmentContainer. onCreate hands profitly this activity. onPostCreate then wires the
 * bar, adds the drawer fragment once, registers for push messages and shows any payload in the
 * launching intent, and onNewIntent does the same for later intents. A menu row becomes a new root
 * screen with the back stack cleared, while a payload screen is pushed so back returns to the
 * previous one. Signing out and onSessionReset both restart LoginActivity_ in a fresh, cleared
 * task.
 */
package com.garbetra.profitly.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garbetra.profitly.android.Profitly;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.fcm.MyFirebaseMessagingService;
import com.garbetra.profitly.android.fragment.ChatFragment2;
import com.garbetra.profitly.android.fragment.DingMessageFragment;
import com.garbetra.profitly.android.fragment.DvdGridFragment;
import com.garbetra.profitly.android.fragment.MailComposeFragment;
import com.garbetra.profitly.android.fragment.MailListFragmentBinder;
import com.garbetra.profitly.android.fragment.MailThreadFragmentBinder;
import com.garbetra.profitly.android.fragment.NavigationDrawerFragment_;
import com.garbetra.profitly.android.fragment.ProfitlyFragment;
import com.garbetra.profitly.android.fragment.SubscriptionContentFragment;
import com.garbetra.profitly.android.fragment.ThreadSafeDingMessageListFragment;
import com.garbetra.profitly.android.fragment.TradeListFragment_;
import com.garbetra.profitly.android.fragment.UserContentListFragment2;
import com.garbetra.profitly.android.model.DingMessage;
import com.garbetra.profitly.android.model.EntrySearchType;
import com.garbetra.profitly.android.model.Mail;
import com.garbetra.profitly.android.model.MailBoxType;
import com.garbetra.profitly.android.view.Navigation;
import com.garbetra.profitly.android.view.Navigation.NavigationItem;
import com.garbetra.profitly.android.view.NavigationBar;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Main screen: the NavigationBar, the drawer with the Navigation menu, and the screen chosen in
 * it. A push notification's payload names a ding message ("dingId") or a mail ("mailId") to show.
 */
public class MainActivity extends AppCompatActivity implements Navigation.NavigationListener, NavigationBar.NavigationBarListener {

	Profitly profitly;

	MyFirebaseMessagingService messagingService;

	/**
	 * The drawer container. showScreen hides it and onNavButtonClicked toggles it.
	 */
	private View drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profitly.setActivity(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawer = findViewById(R.id.drawer);
		((NavigationBar) findViewById(R.id.navBar)).addListener(this);
		// On a recreation the fragment manager brings back the drawer fragment itself, so it is
		// put in place only on the first creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.drawer, new NavigationDrawerFragment_()).commit();
		}
		messagingService.checkPlayServicesAndRegister(this);
		// This handles the launching intent's extras. Intents sent to a running instance arrive
		// through onNewIntent instead.
		showPayload(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showPayload(intent);
	}

	private void showPayload(Intent intent) {
		// Both extras may be present, and each is shown. Long.valueOf throws NumberFormatException
		// for an id that is not a decimal number.
		final String dingId = intent.getStringExtra("dingId");
		String mailId = intent.getStringExtra("mailId");
		if (dingId != null) {
			// The ding message is fetched on a background task, while the mail lookup below runs
			// on the calling thread.
			BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
				@Override
				public void execute() {
					// When the lookup returns null, showDingMessage shows nothing.
					showDingMessage(profitly.getDingMessage(Long.valueOf(dingId)));
				}
			});
		}
		if (mailId != null) {
			onMailRead(Long.valueOf(mailId));
		}
	}

	/**
	 * Shows the mail and marks it read.
	 */
	void onMailRead(Long id) {
		// A mail that is not found is neither marked read nor shown.
		Mail mail = profitly.getMailById(id);
		if (mail != null) {
			profitly.markMailRead(id);
			showMail(mail);
		}
	}

	void onMailDeleted(Long id) {
		// Only logs the id. No screen is changed.
		Log.i(getClass().getSimpleName(), "Mail " + id + " deleted");
	}

	void showDingMessage(DingMessage message) {
		if (message != null) {
			showScreen(DingMessageFragment.builder().setMessage(message).build(), true);
		}
	}

	void showMail(Mail mail) {
		showScreen(MailThreadFragmentBinder.newBuilder().withMail(mail).withMailBoxType(MailBoxType.INBOX).build(), true);
	}

	/**
	 * The session was reset: back to sign-in.
	 */
	public void onSessionReset() {
		// runOnUiThread lets any thread report the reset, because starting and finishing
		// activities has to happen on the UI thread.
		runOnUiThread(this::showLogin);
	}

	private void showLogin() {
		// CLEAR_TASK together with NEW_TASK removes every activity in the task, so back from the
		// sign-in screen cannot reach a signed-in screen.
		startActivity(new Intent(this, LoginActivity_.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
		finish();
	}

	/**
	 * With addToBackStack false the whole back stack is popped first and the fragment becomes the
	 * root: a menu row behaves this way. With true the fragment is pushed, so back returns to the
	 * previous screen: a notification payload behaves this way.
	 */
	private void showScreen(Fragment fragment, boolean addToBackStack) {
		drawer.setVisibility(View.GONE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (!addToBackStack) {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the stack.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment);
		if (addToBackStack) transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onItemSelected(NavigationItem item) {
		// Stays null for SIGN_OUT and for any item not matched below, so no screen is shown for
		// them.
		Fragment screen = null;
		// A row that carries a subscription takes precedence over every item constant checked
		// after it.
		if (item.getSubscription() != null) {
			screen = SubscriptionContentFragment.builder().setSubscription(item.getSubscription()).build();
		} else if (item == NavigationItem.DASHBOARD_FEED) {
			screen = SubscriptionContentFragment.builder().build();
		} else if (item == NavigationItem.GURU_TRADES || item == NavigationItem.GURU_COMMENTARY) {
			screen = ThreadSafeDingMessageListFragment.newBuilder().setShowTrades(item == NavigationItem.GURU_TRADES).build();
		} else if (item == NavigationItem.GURU_BOOKMARKS) {
			screen = SubscriptionContentFragment.builder().setShowBookmarks(true).build();
		} else if (item == NavigationItem.USER_CONTENT || item == NavigationItem.USER_BOOKMARKS) {
			screen = UserContentListFragment2.builder().setShowBookmarks(item == NavigationItem.USER_BOOKMARKS).build();
		} else if (item == NavigationItem.CHAT) {
			screen = new ChatFragment2();
		} else if (item == NavigationItem.DVDS) {
			screen = new DvdGridFragment();
		} else if (item == NavigationItem.ALL_TRADES) {
			screen = TradeListFragment_.newBuilder().searchType(EntrySearchType.ALL).build();
		} else if (item == NavigationItem.OPEN_TRADES) {
			screen = TradeListFragment_.newBuilder().searchType(EntrySearchType.OPEN).build();
		} else if (item == NavigationItem.DOLLAR_GAINS) {
			screen = TradeListFragment_.newBuilder().searchType(EntrySearchType.DOLLAR_GAINED).build();
		} else if (item == NavigationItem.PERCENT_GAINS) {
			screen = TradeListFragment_.newBuilder().searchType(EntrySearchType.PERCENT_GAINED).build();
		} else if (item == NavigationItem.VERIFIED) {
			screen = TradeListFragment_.newBuilder().searchType(EntrySearchType.VERIFIED).build();
		} else if (item == NavigationItem.INBOX || item == NavigationItem.OUTBOX) {
			screen = MailListFragmentBinder.newBuilder().withMailBoxType(item == NavigationItem.INBOX ? MailBoxType.INBOX : MailBoxType.OUTBOX).build();
		} else if (item == NavigationItem.NEW_MESSAGE) {
			screen = new MailComposeFragment();
		} else if (item == NavigationItem.SIGN_OUT) {
			// The session ends before the sign-in screen starts and this activity finishes.
			profitly.logout();
			showLogin();
		}
		if (screen != null) {
			showScreen(screen, false);
		}
	}

	@Override
	public void onNavButtonClicked() {
		// A visible drawer is hidden, and any other state (gone or invisible) makes it visible.
		drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Back presses on the bar are ignored here.
	 */
	@Override
	public void onBackClicked() {
	}

	/**
	 * The context button acts on the shown screen: its bookmark toggle.
	 */
	@Override
	public void onContextClicked() {
		// Only a ProfitlyFragment in the container gets the click. Other fragments, or an empty
		// container, ignore it.
		Fragment screen = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (screen instanceof ProfitlyFragment) {
			((ProfitlyFragment) screen).onBookmarkClicked();
		}
	}
}
