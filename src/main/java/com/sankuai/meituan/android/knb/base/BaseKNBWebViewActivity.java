/*
 * Hosts a web page in an AppCompat activity by forwarding each lifecycle, activity-result,
 * permission and back-press callback to a KNBWebViewDelegate. onCreate builds that delegate first,
 * so every later callback depends on it being set. Subclasses customise the page through the
 * arguments bundle, the content wrapper and the two empty hook methods.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sankuai.meituan.android.knb.KNBDelegateFactory;
import com.sankuai.meituan.android.knb.KNBWebViewDelegate;
import com.sankuai.meituan.android.knb.util.UriUtil;

public class BaseKNBWebViewActivity extends AppCompatActivity{
    protected KNBWebViewDelegate delegate = null;

    /**
     * onCreate需要做的事情分为以下几个步骤:
     * 1.initPresenter,创建delegate
     * 2.build arguments,由子类可以构造不同的arguments
     * 3.beforeInflate
     * 4.创建内容View,经wrapContentView包装后显示
     * 5.onViewReady
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null for themes without an action bar, hence the check
        // before hiding it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initPresenter();
        // The delegate gets its arguments before any view exists, and beforeInflate runs after
        // that but before onCreateView.
        delegate.onCreate(this, buildArguments());
        beforeInflate();
        View view = delegate.onCreateView(getLayoutInflater(),null);
        View wrappedview = wrapContentView(view);
        // If a subclass's wrapContentView returns null, the unwrapped delegate view is shown
        // instead.
        setContentView(wrappedview != null ? wrappedview: view);
        delegate.onActivityCreated(savedInstanceState);
        onViewReady();
    }

    /**
     * Being final, this cannot be overridden, so subclasses cannot change which delegate the
     * factory produces.
     */
    protected final void initPresenter(){
        delegate = KNBDelegateFactory.create(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        delegate.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the delegate alone decides whether the activity
        // finishes.
        delegate.onBackPressed();
    }

    /**
     * Copies all intent extras and then adds the data URI's parameters through
     * UriUtil.appendParams. If putAll throws, the extras are skipped but the URI parameters are
     * still added. Subclasses can override this to supply different arguments.
     */
    protected Bundle buildArguments() {
        Bundle result = new Bundle();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                result.putAll(extras);
            } catch (Exception e) {
            }
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            UriUtil.appendParams(uri, result);
        }
        return result;
    }

    protected View wrapContentView(View view) {
        return view;
    }

    protected void beforeInflate() {
        // do nothing.
    }

    protected void onViewReady() {
        // do nothing.
    }
}
