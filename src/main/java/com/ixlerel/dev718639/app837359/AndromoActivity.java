/*
 * Gives every screen one start-up path: onCreate has the subclass lay out its content, then either
 * hides the support action bar or shows it with an Up arrow when isParentReachable allows.
 * onPostCreate passes the theme's toolbar colours to onToolbarSwatchReady and defers
 * onDelayedAdLoad until after the first layout. An Up press finds a parent screen through
 * getParentClassNamesArray and the package manager, brings it to the front and finishes this
 * screen.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate lays out the screen's content through setContentView() and
 * sets up the toolbar (the action bar), with an Up button when the screen's parent is reachable.
 * Once the screen has set itself up, it hears the toolbar's colours in onToolbarSwatchReady, and
 * after its first layout onDelayedAdLoad tells it to load its ads.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen can go up to its parent screen.
     */
    public static class ActivityHelper {

        /**
         * The navigation style whose Up button sits in the toolbar.
         */
        static final String MATERIAL = "material";

        public ActivityHelper() {
        }

        /**
         * True for the material style when the activity names a parent screen other than itself
         * that the app declares.
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            // The style is checked first, so getParentIntent, which asks the package manager about
            // each name, runs only for the material style.
            return MATERIAL.equals(style) && activity.getParentIntent() != null;
        }
    }

    /**
     * Sets the screen's layout; onCreate calls it first.
     */
    protected abstract void setContentView();

    /**
     * The class names of the screens that Up may lead to, the first declared one taken.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    /**
     * False hides the toolbar.
     */
    protected abstract boolean isToolbarEnabled();

    /**
     * The base answer is false, which leaves the Up arrow off and sends home presses on to the
     * superclass; a screen overrides it to turn Up on.
     */
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the action bar is fetched. A null bar, as with a theme that has
        // none, skips all toolbar setup.
        setContentView();
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            if (isToolbarEnabled()) {
                toolbar.setDisplayHomeAsUpEnabled(isParentReachable());
            }
            else {
                toolbar.hide();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar toolbar = getSupportActionBar();
        // Colours are reported only for a visible toolbar. The text colour comes from the bar's
        // themed context, which can differ from the activity's own theme.
        if (isToolbarEnabled() && toolbar != null) {
            onToolbarSwatchReady(ThemeUtils.resolveColor(this, R.attr.colorPrimary),
                    ThemeUtils.getThemeColor(toolbar.getThemedContext()));
        }
        // Posting to the decor view holds onDelayedAdLoad back until the view is attached and its
        // queue runs, so ad loading comes after the screen's first layout.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * The toolbar's background and text colours; -1 stands for no colour.
     */
    protected void onToolbarSwatchReady(int primaryColor, int textColor) {
    }

    public void onDelayedAdLoad() {
    }

    /**
     * The end of a screen's onCreateOptionsMenu(Menu), after it filled the menu; true keeps the
     * menu from showing.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean hideMenu) {
        // When hideMenu is set the superclass is never asked and false is returned, so the menu
        // does not show; otherwise the superclass's answer decides.
        return !hideMenu && super.onCreateOptionsMenu(menu);
    }

    /**
     * Up goes back to the parent screen, to its running instance when there is one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home presses on a screen with no reachable parent fall through to the superclass.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent parent = getParentIntent();
            // CLEAR_TOP removes screens stacked above a running parent, and SINGLE_TOP hands the
            // intent to that instance instead of creating a new one; finish then removes this
            // screen as well.
            parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(parent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent getParentIntent() {
        // Names are tried in array order, and the first that is not this class and resolves to a
        // declared activity wins. Example: for {this class, a declared parent} the first is
        // skipped and the second is returned. An empty array, or no match, gives null.
        for (String name : getParentClassNamesArray()) {
            if (!name.equals(getClass().getName())) {
                Intent intent = new Intent().setClassName(this, name);
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    return intent;
                }
            }
        }
        return null;
    }
}
