/*
 * Shows one mail thread, made of the mails that share the opened mail's lineage id, oldest first,
 * with a box for sending a reply. loadLineage fetches by lineage id from profitly, and addLineage
 * replaces the list contents, sorts them by sent date ascending and refreshes the adapter.
 * sendReply sends the typed text to the same lineage and reloads it on success, or shows an alert
 * otherwise. mail must be set before onActivityCreated, since the title, the fetch and the reply
 * all read it.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Mail;
import com.garbetra.profitly.android.model.MailBoxType;
import com.garbetra.profitly.android.rest.BooleanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MailThreadFragment extends ProfitlyFragment {

    ListView lineageListView;

    EditText replyEditText;

    Button sendButton;

    ProgressBar progressBar;


    Mail mail;

    /**
     * The binder runs this in the background. The result goes to addLineage, which the binder
     * posts back to the UI thread.
     */
    void loadLineage(int page) {
        setProgressVisible(true);
        List<Mail> lineageMails = profitly.getMailsByLineage(mail.getLineageId());
        addLineage(lineageMails);
    }

    MailBoxType mailBoxType;

    private final String logTag = this.getClass().getSimpleName();
    private final MailDateAscComparator dateComparator = new MailDateAscComparator();
    /**
     * Created only for a fresh fragment. A restored fragment keeps its list, and the new adapter
     * is bound to that list.
     */
    private List<Mail> lineage;
    private LineageAdapter lineageAdapter;

    void setUpList() {
        setupToolbar();
        // Applies the back title read from the arguments before the back button is set up.
        setBackTitle(backTitle);
        setupBackButton();
        setTitle(mail.getSubject());
        lineageAdapter = new LineageAdapter(getActivity(), lineage);
        lineageListView.setAdapter(lineageAdapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The text is read into a String before the field is cleared, so clearing doesn't
                // change what sendReply sends.
                sendReply(replyEditText.getText().toString());
                replyEditText.setText("");
                replyEditText.clearFocus();
                // The input service is taken from profitly as a Context and hides the keyboard for
                // the reply field's window.
                InputMethodManager imm = (InputMethodManager) profitly.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
            }
        });
    }

    /**
     * Runs in the background through the binder. On success the lineage is reloaded to include the
     * new reply. A failure hides the progress bar; a null result or a reason other than the two
     * known ones shows the generic alert.
     */
    void sendReply(String replyMessage) {
        setProgressVisible(true);
        BooleanResult result = profitly.replyToMail(mail.getLineageId(), mail.getSubject(), replyMessage, mail.getRecipients());
        // On success the bar stays up through the loadLineage call that follows, and addLineage
        // hides it. Any other outcome hides it here, before the alert.
        setProgressVisible(result != null && result.isSuccess());
        if (result == null) {
            profitly.showAlert(getActivity(), "Error occurred, the message wasn't send", "Please try again later");
        } else if (result.isSuccess()) {
            loadLineage(1);
        } else if (result.getReason() != null) {
            // emailRequired must match the reason exactly, while recipientNotFound may appear
            // anywhere in it.
            if (result.getReason().equals("emailRequired")) {
                profitly.showAlert(getActivity(), "Email required", "Please verify your email at tradehub.example.");
            } else if (result.getReason().contains("recipientNotFound")) {
                profitly.showAlert(getActivity(), "Invalid recipient", "Please make sure this recipient exist at tradehub.example.");
            } else {
                profitly.showAlert(getActivity(), "Error occurred, the message wasn't send", "Please try again later");
            }
        } else {
            profitly.showAlert(getActivity(), "Error occurred, the message wasn't send", "Please try again later");
        }
    }

    void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces rather than appends: the list is cleared first, so a reload after a reply doesn't
     * duplicate mails. A null result keeps the current rows.
     */
    void addLineage(List<Mail> lineageMails) {
        if (lineageMails != null) {
            lineage.clear();
            lineage.addAll(lineageMails);
            Collections.sort(lineage, dateComparator);
            lineageAdapter.notifyDataSetChanged();
        }
        setProgressVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (!restored) {
            lineage = new ArrayList<>();
        }
        setUpList();

        if (!restored) {
            // A fresh fragment fetches the thread, while a restored one shows its kept rows and
            // only hides the bar.
            loadLineage(1);
        } else {
            setProgressVisible(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    private static class MailDateAscComparator implements Comparator<Mail> {
        @Override
        public int compare(Mail o1, Mail o2) {
            // Oldest first: a mail sent earlier sorts ahead of a later one, the reverse of the
            // mailbox list.
            return o1.getDateSent().compareTo(o2.getDateSent());
        }
    }

    private static class LineageAdapter extends ArrayAdapter<Mail> {
        private final Context context;
        private final List<Mail> lineage;

        public LineageAdapter(Context context, List<Mail> lineage) {
            super(context, R.layout.mail_list_item, lineage);
            this.context = context;
            this.lineage = lineage;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // Rows are inflated from mail_lineage_item and their views are cached in a holder tag,
            // which is reused when convertView is given.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.mail_lineage_item, parent, false);

                LineageRowHolder rowHolder = new LineageRowHolder();
                rowHolder.author = rowView.findViewById(R.id.mailAuthor);
                rowHolder.body = rowView.findViewById(R.id.mailBody);
                rowHolder.sentDate = rowView.findViewById(R.id.mailSentDate);

                rowView.setTag(rowHolder);
            }

            LineageRowHolder rowHolder = (LineageRowHolder) rowView.getTag();

            Mail mail = this.lineage.get(position);

            // The body is parsed as HTML, so its markup becomes styled text instead of being shown
            // literally.
            rowHolder.body.setText(Html.fromHtml(mail.getBody()));
            rowHolder.sentDate.setText(dateFormat.format(mail.getDateSent()));
            rowHolder.author.setText(mail.getAuthor());

            return rowView;
        }

        static class LineageRowHolder {
            public TextView author;
            public TextView body;
            public TextView sentDate;
        }
    }
}
