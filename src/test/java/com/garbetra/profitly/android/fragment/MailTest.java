/*
 * Checks the mail screens against the test backend: reading a thread marks it read and takes a
 * reply, a new message is sent, and empty fields or refused sends stop sending. The helpers chain
 * the steps. mails() opens a box and waits for rows; reply() fills and sends the shown thread's
 * reply once its lineage is loaded; compose() fills the new-message form; alertShows() waits for
 * an alert by title and clears it. The backend holds 4 mails when nothing is stored, so a sent
 * mail gets id 5.
 */
package com.garbetra.profitly.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Mail;
import com.garbetra.profitly.android.model.MailBoxType;
import com.garbetra.profitly.backend.ProfitlyBackend;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MailTest extends DrawerTestCase {

	/**
	 * FIELDS and ERRORS are aligned by index: the error at i belongs to the field at i.
	 */
	static final int[] FIELDS = {R.id.mailRecipients, R.id.mailSubject, R.id.mailBody};
	static final int[] ERRORS = {R.id.recipientsError, R.id.subjectError, R.id.bodyError};

	ListView mails(String box) {
		ListView list = ((MailListFragment) open(box)).getView().findViewById(R.id.mailList);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Types the reply into the shown thread once its mails are in, and sends it. */
	ListView reply(String text) {
		View thread = ((MailThreadFragment) shown()).getView();
		ListView lineage = thread.findViewById(R.id.mailLineageList);
		waitUntil(() -> lineage.getAdapter().getCount() > 0);
		((EditText) thread.findViewById(R.id.replyMessage)).setText(text);
		thread.findViewById(R.id.sendButton).performClick();
		return lineage;
	}

	void compose(String... values) {
		// Reuses a compose form already on screen, so a failed send is retried in the same form.
		if (!(shown() instanceof MailComposeFragment)) open("New Message");
		View form = ((MailComposeFragment) shown()).getView();
		// values must hold one text per field, in FIELDS order.
		for (int i = 0; i < FIELDS.length; i++) ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
		form.findViewById(R.id.sendButton).performClick();
	}

	/** Waits for a new alert with this title; the next call waits for another one. */
	static void alertShows(String title) {
		waitUntil(() -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && title.equals(shadowOf(alert).getTitle().toString());
		});
		// Clearing the latest alert makes a later call wait for a newly shown one instead of
		// matching this one again.
		ShadowAlertDialog.reset();
	}

	@Test
	public void inboxThreadIsMarkedReadAndTakesAReplyOutboxIsNotMarked() {
		main = signIn("demo", "demo123");
		ListView inbox = mails("Inbox");
		assertEquals("Question", text(inbox, 0, R.id.mailSubject));
		assertEquals("newbie", text(inbox, 0, R.id.mailFromTo));
		tap(inbox, 0);
		ListView lineage = reply("Start with part 1");
		// Two mails after the reply: the question and the answer.
		waitUntil(() -> lineage.getAdapter().getCount() == 2);
		assertTrue(ProfitlyBackend.requests().contains("GET /api/mail/lineage/3"));
		assertTrue(ProfitlyBackend.state("/mails/3/readBy").toString().contains("demo"));
		assertEquals("3", ProfitlyBackend.lastForm("/api/mail/reply").get("lineage"));
		assertEquals("newbie", ProfitlyBackend.state("/mails/5/recipients").asText());

		ListView outbox = mails("Outbox");
		assertEquals("Question", text(outbox, 0, R.id.mailSubject));
		assertEquals("newbie", text(outbox, 0, R.id.mailFromTo));
		tap(outbox, 0);
		// Opening from the outbox is the third fetch of lineage 3, after the inbox opening and the
		// reload after the reply; no read mark follows for mail 5.
		waitUntil(() -> ProfitlyBackend.requests().stream().filter(r -> r.equals("GET /api/mail/lineage/3")).count() == 3);
		assertFalse(ProfitlyBackend.requests().stream().anyMatch(r -> r.startsWith("POST /api/mail/viewedRead/5")));
	}

	@Test
	public void newMessageIsSentAndInboxShown() {
		main = signIn("demo", "demo123");
		compose("guru", "Hi", "Hello guru");
		waitUntil(() -> shown() instanceof MailListFragment);
		assertEquals("guru", ProfitlyBackend.state("/mails/5/recipients").asText());
		assertEquals("Hello guru", ProfitlyBackend.lastForm("/api/mail/create").get("body"));
		waitUntil(() -> ProfitlyBackend.requests().contains("GET /api/mail/inbox?page=1"));
	}

	@Test
	public void eachEmptyFieldShowsItsErrorAndNothingIsSent() {
		main = signIn("demo", "demo123");
		for (int empty = 0; empty < FIELDS.length; empty++) {
			String[] values = {"guru", "Hi", "Hello"};
			// A lone space must still count as empty.
			values[empty] = " ";
			compose(values);
			for (int i = 0; i < ERRORS.length; i++) {
				// Only the blank field's error shows; the others stay GONE.
				assertEquals(i == empty ? View.VISIBLE : View.GONE, main.findViewById(ERRORS[i]).getVisibility());
			}
		}
		assertTrue(shown() instanceof MailComposeFragment);
		assertFalse(ProfitlyBackend.requests().contains("POST /api/mail/create"));
	}

	@Test
	public void unverifiedEmailIsRequiredToSendOrReply() {
		main = signIn("newbie", "newbie123");
		compose("demo", "Hi", "Hello");
		alertShows("Email required");
		tap(mails("Inbox"), 0);
		// Any alert from opening the inbox is cleared, so the next wait needs the reply's own
		// alert.
		ShadowAlertDialog.reset();
		reply("Count me in");
		alertShows("Email required");
		// Still 4 mails: neither attempt stored anything.
		assertEquals(4, ProfitlyBackend.state("/mails").size());
	}

	@Test
	public void unknownRecipientOrFailedReplyIsAlerted() {
		main = signIn("demo", "demo123");
		compose("ghost", "Hi", "Hello");
		alertShows("Invalid recipient");

		Mail mail = new Mail();
		mail.setLineageId(1L);
		mail.setSubject("Welcome");
		mail.setRecipients("demo, ghost");
		mail.setDateSent(new Date());
		// A hand-built thread in the inbox with ghost among its recipients, so the reply is
		// refused as an invalid recipient.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
				MailThreadFragmentBinder.newBuilder().withMail(mail).withMailBoxType(MailBoxType.INBOX).build()).commitNow();
		reply("Hello all");
		alertShows("Invalid recipient");
		View progress = ((MailThreadFragment) shown()).getView().findViewById(R.id.progressIndicator);
		// The next reply waits until the previous one has finished and its progress indicator is
		// hidden.
		waitUntil(() -> progress.getVisibility() == View.GONE);
		mail.setLineageId(99L); // a thread that is gone: a reason with no alert of its own
		mail.setRecipients("demo");
		reply("Hello there");
		alertShows("Error occurred, the message wasn't send");

		// Signing in again with another password makes the next reply fail with the same generic
		// alert.
		profitly.login("demo", "changed elsewhere", false);
		reply("Hello again");
		alertShows("Error occurred, the message wasn't send");
		assertEquals(4, ProfitlyBackend.state("/mails").size());
	}
}
