/*
 * Shows one mailbox, inbox or outbox, as a list that grows by pages as the user scrolls, with the
 * newest mail first. Pages come from profitly through loadPage and are merged into the shared
 * mails list by addMails, which re-sorts by sent date and refreshes the adapter. mails is created
 * only when the fragment isn't restored, and both the adapter and the click handler read it, so it
 * must exist before setUpList runs. Tapping a row opens a thread fragment for that mail and, in
 * the inbox, marks it read.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Mail;
import com.garbetra.profitly.android.model.MailBoxType;
import com.garbetra.profitly.android.view.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MailListFragment extends ProfitlyFragment {

    ListView listView;

    ProgressBar progressBar;

    /**
     * Defaults to INBOX. Any other value switches the title, the page source, the from/to column
     * and the read colouring to the outbox form.
     */
    MailBoxType mailBoxType = MailBoxType.INBOX;

    /**
     * Built with a threshold of 10. EndlessScrollListener decides when to call onLoadMore and with
     * which page number.
     */
    private final MailScrollListener scrollListener = new MailScrollListener(10);
    private final MailDateDescComparator dateComparator = new MailDateDescComparator();
    private MailListAdapter mailListAdapter;
    /**
     * The adapter is given this same list object, so rows change after addMails edits the list and
     * calls notifyDataSetChanged.
     */
    private List<Mail> mails;

    /**
     * Row text colours for read and unread inbox mail. Outbox rows keep the colours from the
     * layout.
     */
    int viewedTextColor;

    int unviewedTextColor;

    /**
     * The binder runs this on a background thread. It must only reach views through
     * setProgressVisible and addMails, which the binder posts to the UI thread. INBOX uses
     * getInboxPage; any other type uses getOutboxPage.
     */
    void loadPage(int page) {
        setProgressVisible(true);
        List<Mail> pageMails;
        if (mailBoxType == MailBoxType.INBOX) {
            pageMails = profitly.getInboxPage(page);
        } else {
            pageMails = profitly.getOutboxPage(page);
        }
        addMails(pageMails);
    }

    /**
     * Runs on each activity creation because listView is then a fresh view. It reuses the existing
     * mails list, so a restored fragment keeps its rows.
     */
    void setUpList() {
        setupToolbar();
        setupBackButton();
        if (mailBoxType == MailBoxType.INBOX) {
            setTitle("Inbox");
        } else {
            setTitle("Outbox");
        }
        mailListAdapter = new MailListAdapter(getActivity(), mails);
        listView.setAdapter(mailListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mails directly because the adapter is backed by this same list.
                Mail mail = mails.get(position);

                MailThreadFragment threadFragment = MailThreadFragmentBinder.newBuilder()
                        .withMail(mail)
                        .withMailBoxType(mailBoxType)
                        .withBackTitle(title)
                        .build();

                showFragment(threadFragment);
                // The thread fragment is shown first, and only inbox mail is then marked read.
                if (mailBoxType == MailBoxType.INBOX) {
                    markAsRead(mail.getId());
                }
            }
        });
        listView.setOnScrollListener(scrollListener);
    }

    public void markAsRead(Long messageId) {
        profitly.markMailRead(messageId);
    }

    void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A null page leaves the list unchanged but still hides the progress bar. Each page is
     * appended and the whole list is re-sorted, so a mail older than ones already shown lands at
     * its date rather than at the end.
     */
    void addMails(List<Mail> newMails) {
        if (newMails != null) {
            mails.addAll(newMails);
            Collections.sort(mails, dateComparator);
            mailListAdapter.notifyDataSetChanged();
        }
        setProgressVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When restored is set, the earlier mails list is kept. Only a fresh fragment creates the
        // list and fetches page 1.
        if (!restored) {
            mails = new ArrayList<>();
        }
        setUpList();

        if (!restored) {
            loadPage(1);
        } else {
            setProgressVisible(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    private static class MailDateDescComparator implements Comparator<Mail> {
        @Override
        public int compare(Mail o1, Mail o2) {
            // Compares o2 against o1 to get newest first: a mail sent later sorts ahead of an
            // earlier one.
            return o2.getDateSent().compareTo(o1.getDateSent());
        }
    }

    public class MailScrollListener extends EndlessScrollListener {
        public MailScrollListener(int threshold) {
            super(threshold);
        }

        @Override
        public void onLoadMore(int page, int totalItemsInCount) {
            // Each load-more request goes through loadPage, which the binder runs off the UI
            // thread.
            loadPage(page);
        }
    }

    private class MailListAdapter extends ArrayAdapter<Mail> {
        private final Context context;
        private final List<Mail> mails;

        public MailListAdapter(Context context, List<Mail> mails) {
            super(context, R.layout.mail_list_item, mails);
            this.context = context;
            this.mails = mails;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A row is inflated and its TextViews cached in a holder tag only when there is no
            // recycled view to reuse.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.mail_list_item, parent, false);

                MailRowHolder rowHolder = new MailRowHolder();
                rowHolder.fromTo = rowView.findViewById(R.id.mailFromTo);
                rowHolder.subject = rowView.findViewById(R.id.mailSubject);
                rowHolder.sentDate = rowView.findViewById(R.id.mailSentDate);

                rowView.setTag(rowHolder);
            }

            MailRowHolder rowHolder = (MailRowHolder) rowView.getTag();

            Mail mail = this.mails.get(position);

            // Inbox rows show the author, and outbox rows show the recipients.
            if (mailBoxType == MailBoxType.INBOX) {
                rowHolder.fromTo.setText(mail.getAuthor());
            } else {
                rowHolder.fromTo.setText(mail.getRecipients());
            }

            rowHolder.subject.setText(mail.getSubject());
            rowHolder.sentDate.setText(dateFormat.format(mail.getDateSent()));

            // In the inbox the colours are set on every bind, so a recycled row never keeps the
            // read state of the previous mail.
            if (mailBoxType == MailBoxType.INBOX) {
                if (mail.isViewedRead()) {
                    rowHolder.fromTo.setTextColor(viewedTextColor);
                    rowHolder.subject.setTextColor(viewedTextColor);
                    rowHolder.sentDate.setTextColor(viewedTextColor);
                } else {
                    rowHolder.fromTo.setTextColor(unviewedTextColor);
                    rowHolder.subject.setTextColor(unviewedTextColor);
                    rowHolder.sentDate.setTextColor(unviewedTextColor);
                }
            }

            return rowView;
        }

        class MailRowHolder {
            public TextView fromTo;
            public TextView subject;
            public TextView sentDate;
        }
    }
}
