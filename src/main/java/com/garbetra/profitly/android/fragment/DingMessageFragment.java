package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.DingMessage;

import java.util.HashMap;
import java.util.Map;

public final class DingMessageFragment extends DingMessageContentFragment
		implements d.a.a.d.a_2, d.a.a.d.b_2 {

    private View contentView;
    private final d.a.a.d.c_2 injector = new d.a.a.d.c_2();
    private final Map< Class< ? >, Object > components = new HashMap<>();

    public static DingMessageFragmentBuilder builder() {
        return new DingMessageFragmentBuilder();
    }

    private void initialize(Bundle bundle) {
        d.a.a.d.c_2.b(DingMessageFragment.this);
        readArguments();
        profitly = Profitly_.getInstance();
    }

    private void readArguments() {
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            if(bundle.containsKey("backTitle")) {
                backTitle = bundle.getString("backTitle");
            }

            if(bundle.containsKey("message")) {
                message = (DingMessage)bundle.getSerializable("message");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null){
            contentView = inflater.inflate(R.layout.ding_message, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        authorView = null;
        dateView = null;
        webView = null;
    }

    @Override
    protected void setTitle(final String title) {
        d.a.a.b_2.d("", new Runnable() {
            @Override
            public void run() {
                DingMessageFragment.super.setTitle(title);
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.a(this);
    }

    @Override
    protected void setBackTitle(final String title) {
        d.a.a.b_2.d("", new Runnable() {
            @Override
            public void run() {
                DingMessageFragment.super.setBackTitle(title);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T i(int id) {
        return contentView == null? null : contentView.findViewById(id);
    }

    @Override
    public void o(d.a.a.d.a_2 views) {
        authorView = (TextView)views.i(R.id.messageAuthor);
        dateView = (TextView)views.i(R.id.messageDate);
        webView = (WebView)views.i(R.id.webView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        d.a.a.d.c_2 previousInjector = d.a.a.d.c_2.c(injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        d.a.a.d.c_2.c(previousInjector);
    }

    public static class DingMessageFragmentBuilder extends d.a.a.c.b_2<DingMessageFragmentBuilder, DingMessageContentFragment> {

        public DingMessageFragmentBuilder setBackTitle(String backTitle) {
            a.putString("backTitle", backTitle);
            return this;
        }

        public DingMessageContentFragment build() {
            DingMessageFragment fragment = new DingMessageFragment();
            fragment.setArguments(a);
            return fragment;
        }

        public DingMessageFragmentBuilder setMessage(DingMessage message) {
            a.putSerializable("message", message);
            return this;
        }

    }
}
