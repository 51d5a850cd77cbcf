package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.UserContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserContentListFragment2 extends UserContentListFragment
    implements d.a.a.d.a_2, d.a.a.d.b_2 {

    private View contentView;
    private final d.a.a.d.c_2 injector = new d.a.a.d.c_2();
    private final Map< Class< ? >, Object > components = new HashMap<>();
    private volatile boolean viewDestroyed = true;

    public static UserContentListFragmentBuilder builder() {
        return new UserContentListFragmentBuilder();
    }

    private void initialize(Bundle bundle) {
        d.a.a.d.c_2.b(UserContentListFragment2.this);
        textColor = ContextCompat.getColor(k(), R.color.contentListTextNotViewed);
        readArguments();
        profitly = Profitly_.getInstance();
    }

    private void readArguments() {
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            if(bundle.containsKey("backTitle")) {
                backTitle = bundle.getString("backTitle");
            }

            if(bundle.containsKey("showBookmarks")) {
                bookmarksOnly = bundle.getBoolean("showBookmarks");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null){
            contentView = inflater.inflate(R.layout.user_content_list, container, false);
        }
        viewDestroyed = false;
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        contentList = null;
        progressBar = null;
        viewDestroyed = true;
    }

    @Override
    protected void resetPaging() {
        d.a.a.b_2.d("", new Runnable() {
            @Override
            public void run() {
                UserContentListFragment2.super.resetPaging();
            }
        }, 0L);
    }

    @Override
    protected void setTitle(final String title) {
        d.a.a.b_2.d("", new Runnable() {
            @Override
            public void run() {
                UserContentListFragment2.super.setTitle(title);
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.a(this);
    }

    @Override
    protected void clearAdapter() {
        d.a.a.b_2.d("", new Runnable() {
            @Override
            public void run() {
                UserContentListFragment2.super.clearAdapter();
            }
        }, 0L);
    }

    @Override
    void loadPage(final int page) {
        d.a.a.a_2.e((d.a.a.a_2.b_2)(new d.a.a.a_2.b_2("", 0L, "") {

            @Override
            public void g() {
                try {
                    UserContentListFragment2.super.loadPage(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }));
    }

    @Override
    void setProgressVisible(final boolean visible) {
        d.a.a.b_2.d("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed) {
                    UserContentListFragment2.super.setProgressVisible(visible);
                }
            }
        }, 0L);
    }

    @Override
    void addContents(final List<UserContent> contents) {
        d.a.a.b_2.d("", new Runnable() {
            @Override
            public void run() {
                UserContentListFragment2.super.addContents(contents);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T i(int id) {
        return contentView == null? null : contentView.findViewById(id);
    }

    @Override
    public void o(d.a.a.d.a_2 views) {
        contentList = (ListView)views.i(R.id.contentList);
        progressBar = (ProgressBar)views.i(R.id.progressIndicator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        d.a.a.d.c_2 previousInjector = d.a.a.d.c_2.c(injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        d.a.a.d.c_2.c(previousInjector);
    }

    public static class UserContentListFragmentBuilder extends d.a.a.c.b_2<UserContentListFragmentBuilder, UserContentListFragment> {

        public UserContentListFragment build() {
            UserContentListFragment2 fragment = new UserContentListFragment2();
            fragment.setArguments(a);
            return fragment;
        }

        public UserContentListFragmentBuilder setShowBookmarks(boolean showBookmarks) {
            a.putBoolean("showBookmarks", showBookmarks);
            return this;
        }

    }
}
