package com.peltenix.efilmeditcore.edit;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the editor screens: sets the layout, then binds the views, reads the data and attaches
 * the listeners, in that order.
 */
public abstract class BaseTemplateActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that initViews can find its views.
        setContentView(getLayoutId());
        initViews();
        // Runs after initViews, so initData can fill views that are already bound.
        initData();
        // initData closes the screen when its data is missing; there is then nothing to listen to.
        if (!isFinishing()) {
            initListeners();
        }
    }

    /**
     * Subclasses filter fast clicks themselves; a second check here would drop every click.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * The layout resource that onCreate sets before initViews runs.
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();
}
