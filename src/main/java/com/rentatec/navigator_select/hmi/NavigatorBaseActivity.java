package com.rentatec.navigator_select.hmi;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.ExitDialogHelper;
import com.rentatec.nk.iface.NK_MapStyle;

/**
 * Base of the app's screens: puts a toolbar (title, navigation button, optional custom content)
 * above the content that the screen sets, answers the dialogs shown with DialogFragmentUtil and
 * offers the exit dialog and the clean-up on exit.
 */
public class NavigatorBaseActivity extends AppCompatActivity implements DialogFragmentUtil.DialogCallback {

    /** What the toolbar's navigation button shows and does. */
    public enum ToolbarNavigationType {
        /** no button */
        NONE,
        /** drawer icon; pressed, the screen finishes with result -10 (back to the main menu) */
        HOME,
        /** back arrow; pressed, the screen finishes */
        BACK
    }

    /** Tag of the exit dialog shown by showExitDialog. */
    private static final String EXIT_DIALOG_TAG = "exit_app_dialog";

    protected String tag = getClass().getSimpleName();

    protected Toolbar toolbar;
    private TextView toolbarTitle;
    private ViewGroup rootLayout;
    private View contentView;
    private ToolbarNavigationType navigationType = ToolbarNavigationType.BACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is the action bar, so the window brings none.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void ensureRootLayout() {
        if (rootLayout == null) {
            rootLayout = (ViewGroup) LayoutInflater.from(this).inflate(rootLayoutId, null);
            toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbarTitle.setText(getTitle());
            setToolbarNavigationType(navigationType);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureRootLayout();
        setContentView(LayoutInflater.from(this).inflate(layoutResID, rootLayout, false));
    }

    @Override
    public void setContentView(View view) {
        ensureRootLayout();
        // A second call replaces the content instead of stacking it.
        if (contentView != null) {
            rootLayout.removeView(contentView);
        }
        contentView = view;
        rootLayout.addView(view);
        super.setContentView(rootLayout);
    }

    public void setToolbarNavigationType(ToolbarNavigationType type) {
        navigationType = type;
        if (toolbar == null) {
            return;
        }
        switch (type) {
            case HOME:
                toolbar.setNavigationIcon(R.drawable.ic_drawer);
                break;
            case BACK:
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
                break;
            default:
                toolbar.setNavigationIcon(null);
                break;
        }
    }

    public void setToolbarTitle(int titleId) {
        setToolbarTitle(getString(titleId));
    }

    public void setToolbarTitle(String title) {
        ensureRootLayout();
        toolbarTitle.setText(title);
    }

    public void setToolbarVisibility(int visibility) {
        ensureRootLayout();
        toolbar.setVisibility(visibility);
    }

    /** Drawable or colour resource as the toolbar's background. */
    public void setToolbarBackground(int resId) {
        ensureRootLayout();
        toolbar.setBackgroundResource(resId);
    }

    /** Puts the layout into the toolbar in place of the title; returns its root view. */
    public View setToolbarCustomContent(int layoutResID) {
        ensureRootLayout();
        toolbarTitle.setVisibility(View.GONE);
        View custom = LayoutInflater.from(this).inflate(layoutResID, toolbar, false);
        toolbar.addView(custom);
        return custom;
    }

    /** Title in white on the night map style, in black on the day style. */
    public void setTitleColor() {
        ensureRootLayout();
        NaviApp app = (NaviApp) getApplication();
        boolean night = app.isKernelReady() && app.getKernel().getDrawingEngine().getDrawingOptions()
                .getMapStyle() == NK_MapStyle.STYLE_NIGHT;
        toolbarTitle.setTextColor(night ? Color.WHITE : Color.BLACK);
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && navigationType != ToolbarNavigationType.NONE) {
            if (navigationType == ToolbarNavigationType.HOME) {
                setResult(-10);
            }
            // The keyboard is closed first, so it does not stay open over the next screen.
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks whether to quit the app; the quit button ends it through cleanOnExit. */
    public void showExitDialog(FragmentActivity activity) {
        DialogFragmentUtil.showDialog(activity.getSupportFragmentManager(),
                DialogFragmentUtil.create(activity, DialogFragmentUtil.DEFAULT_TITLE, R.string.TXT_QUIT_QUESTION,
                        R.string.TXT_BTN_QUIT, R.string.TXT_BTN_CANCEL, true), EXIT_DIALOG_TAG);
    }

    /** Stops the app's services, trackers and connections before the last screen finishes. */
    public void cleanOnExit() {
        ((NaviApp) getApplication()).shutdown(false);
    }

    @Override
    public void onClick(String tag, int which, Bundle extras) {
        if (EXIT_DIALOG_TAG.equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                cleanOnExit();
                finish();
            }
        } else if (ExitDialogHelper.noGpsTag.equals(tag) && extras != null
                && extras.getBoolean(ExitDialogHelper.finishActivityKey)) {
            finish();
        }
    }

    @Override
    public void onCancel(String tag) {
    }

    @Override
    public void onDismiss(String tag) {
    }

    // Used by the public intents and the search
    private int rootLayoutId = R.layout.root_layout;

    /** A frame other than root_layout, with the same toolbar views; set before onCreate. */
    public void setRootLayoutId(int layoutResID) {
        rootLayoutId = layoutResID;
    }
}
