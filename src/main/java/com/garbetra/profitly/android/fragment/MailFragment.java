/*
 * Handles composing and sending a mail message: a send click validates the three trimmed fields,
 * and only when all are filled does sendMessage hand them to profitly.sendMail and act on the
 * BooleanResult. Success goes to onMessageSent, which toggles the keyboard and tries to switch to
 * the inbox list, while known failure reasons show alerts.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garbetra.profitly.android.model.MailBoxType;
import com.garbetra.profitly.android.rest.BooleanResult;

public class MailFragment extends ProfitlyFragment
{
	EditText recipientsField;
	EditText subjectField;
	EditText bodyField;

	Button sendButton;

	View recipientsError;
	View subjectError;
	View bodyError;

	void sendMessage(String recipients, String subject, String body)
	{
		// sendMail takes subject, body, recipients, an order that differs from this method's
		// parameters.
		BooleanResult result = profitly.sendMail(subject, body, recipients);
		// A null result shows nothing at all.
		if (result != null)
		{
			if (result.isSuccess())
			{
				onMessageSent();
			}
			else if(result.getReason() != null)
			{
				// "emailRequired" must match exactly, while any reason containing
				// "recipientNotFound" matches; other reasons show no alert.
				if(result.getReason().equals("emailRequired"))
				{
					profitly.showAlert(getActivity(), "Email required", "Please verify your email at Profit.ly.");
				}
				else if(result.getReason().contains("recipientNotFound"))
				{
					profitly.showAlert(getActivity(), "Invalid recipient", "Please make sure this recipient exist at Profit.ly.");
				}
			}
			else
			{
				profitly.showAlert(getActivity(), "Invalid request", "Please try again later");
			}
		}
	}

	void setupSendButton()
	{
		setupToolbar();
		setupBackButton();
		setTitle("New Message");

		sendButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				String recipients = recipientsField.getText().toString().trim();
				String subject = subjectField.getText().toString().trim();
				String body = bodyField.getText().toString().trim();

				// Each blank field shows only its own error view, e.g. a blank body alone shows
				// bodyError and nothing is sent.
				recipientsError.setVisibility(recipients.length() == 0 ? View.VISIBLE : View.GONE);
				subjectError.setVisibility(subject.length() == 0 ? View.VISIBLE : View.GONE);
				bodyError.setVisibility(body.length() == 0 ? View.VISIBLE : View.GONE);

				if (recipients.length() > 0 && subject.length() > 0 && body.length() > 0)
				{

					sendMessage(recipients, subject, body);
				}
			}
		});
	}

	void onMessageSent()
	{

		InputMethodManager imm = (InputMethodManager) profitly.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than always hiding it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		MailListFragment fragment = MailListFragmentBinder.newBuilder().withMailBoxType(MailBoxType.INBOX).build();
		boolean fragmentChanged = replaceFragment(fragment, false);

		// Stay on the compose screen and reset it when no inbox fragment was shown
		if (!fragmentChanged)
		{
			recipientsField.getText().clear();
			subjectField.getText().clear();
			bodyField.getText().clear();
			profitly.showAlert(getActivity(), "The message sent successfully", "");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// setupSendButton runs before the parent's onActivityCreated, and the fields must already
		// be bound since the listener is attached to sendButton.
		setupSendButton();
		super.onActivityCreated(savedInstanceState);
	}
}
