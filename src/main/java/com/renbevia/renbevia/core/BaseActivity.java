package com.renbevia.renbevia.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.renbevia.renbevia.core.events.FinishActivitiesEvent;

import de.greenrobot.event.EventBus;

/**
 * Subclasses set mLayoutId before calling onCreate; the layout is then inflated and bound.
 * Every activity is on the event bus, at least for FinishActivitiesEvent.
 */
public class BaseActivity extends AppCompatActivity {

    protected int mLayoutId;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (mLayoutId != 0) {
            setContentView(mLayoutId);
            ButterKnife.bind(this);
        }

        // A screen opened for a result gets the up arrow, which leaves it as back does.
        if (getCallingActivity() != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEventMainThread(FinishActivitiesEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
