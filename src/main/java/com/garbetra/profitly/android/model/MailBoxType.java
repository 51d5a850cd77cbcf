/*
 * Names the two mailbox kinds, inbox and outbox.
 */
package com.garbetra.profitly.android.model;

public enum MailBoxType {
	INBOX, OUTBOX
}
