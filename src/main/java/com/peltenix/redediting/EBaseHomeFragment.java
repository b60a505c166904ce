/*
 * Base for the home tab pages. Every page inflates the shared home_base_fragment layout, and a
 * subclass may supply a header through createHeaderView, which onViewCreated inserts into that
 * layout before calling onContentViewReady. It also registers with LoginManager. It offers empty
 * hooks, and HomePagerAdapter calls two of them, handleActivityResult and onRefresh, on every
 * page.
 */
package com.peltenix.redediting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.peltenix.ebusinessbase.views.NetErrorView;
import com.peltenix.euercenter.login.LoginManager;

abstract public class EBaseHomeFragment extends Fragment implements NetErrorView.EmptyViewCallback, View.OnClickListener, LoginManager.LoginListener {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginManager.getInstance().removeListener(this);
    }

    /**
     * 创建headerView
     */
    abstract public View createHeaderView();

    protected void onContentViewReady(View headerView) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.home_base_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View vContent = view.findViewById(R.id.vContent);
        View headerView = createHeaderView();
        // The header is added only when the inflated root is a RelativeLayout; otherwise it is
        // dropped and onContentViewReady is never called.
        if (headerView != null && view instanceof RelativeLayout) {
            ViewGroup viewGroup = (ViewGroup) view;
            // 插入到vContent之下
            int index = viewGroup.indexOfChild(vContent);
            // Params of any other type are replaced with full-size RelativeLayout params so the
            // header fills the root; existing RelativeLayout params are kept as they are.
            if (!(headerView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            viewGroup.addView(headerView, index);
            onContentViewReady(headerView);
        }
    }

    @Override
    public void onLoginPause() {

    }

    @Override
    public void onLogout() {

    }

    public void onPageResume() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoginDestroy() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener added here is removed in onDestroyView(), so the two calls must stay paired
        // or the fragment leaks through LoginManager.
        LoginManager.getInstance().addListener(this);
    }

    /**
     * Lets asynchronous callbacks skip UI work once the page has no live host activity.
     */
    protected boolean isAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRefresh() {

    }
}
