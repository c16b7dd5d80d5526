package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager.CommandType;

import java.util.List;

/**
 * A screen made of swipeable pages (PagerController.pages) beside a navigation drawer, with a row of
 * page dots as its bottom bar. Subclasses set the pages before onCreate; once every page has its
 * views, onAllViewsCreated is called with the saved state.
 */
public abstract class QuickLinkViewPagerActivity extends NavigatorBaseActivity {

    protected final PagerController pagerController = new PagerController();

    /** The page shown first. */
    protected int startPage;

    /** Commands offered on the quick links page. */
    protected List<CommandType> quickCommands;

    private Bundle savedState;
    private boolean allViewsCreated;
    private boolean allViewsDelivered;
    private LinearLayout bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        setContentView(R.layout.quick_link_pager);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagerController.pager = pager;
        // All pages stay alive, so that every page's views exist for onAllViewsCreated.
        pager.setOffscreenPageLimit(Math.max(1, pagerController.pages.length - 1));
        PagesAdapter adapter = new PagesAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Every page is added now, not at the pager's first layout, so that the pages have their
        // views when the activity starts and onAllViewsCreated runs before onResume.
        adapter.startUpdate(pager);
        for (int i = 0; i < pagerController.pages.length; i++) {
            adapter.instantiateItem(pager, i);
        }
        adapter.finishUpdate(pager);

        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        if (pagerController.pages.length > 1) {
            for (int i = 0; i < pagerController.pages.length; i++) {
                View dot = getLayoutInflater().inflate(R.layout.page_dot, bottomBar, false);
                bottomBar.addView(dot);
            }
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    markPage(position);
                }
            });
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        if (savedInstanceState == null) {
            pager.setCurrentItem(startPage, false);
        }
        markPage(pager.getCurrentItem());
    }

    private void markPage(int position) {
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            bottomBar.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Called once, when the views of all pages exist.
     */
    public void onAllViewsCreated(Bundle savedInstanceState) {
    }

    public List<CommandType> getQuickCommands() {
        return quickCommands;
    }

    /**
     * Whether the toolbar is registered as the action bar.
     */
    protected boolean registerToolBarAsActionBar() {
        return true;
    }

    void onPageViewCreated() {
        if (allViewsCreated) {
            return;
        }
        for (TabInfo page : pagerController.pages) {
            if (page.fragment == null || page.fragment.getView() == null) {
                return;
            }
        }
        allViewsCreated = true;
        // Posted: the pager is still adding its pages here, and the subclass may turn pages and
        // add fragments of its own. When the views came in onStart, onStart hands them on first.
        pagerController.pager.post(new Runnable() {
            @Override
            public void run() {
                deliverAllViewsCreated();
            }
        });
    }

    @Override
    protected void onStart() {
        // The pages added in onCreate get their views here.
        super.onStart();
        if (allViewsCreated) {
            deliverAllViewsCreated();
        }
    }

    private void deliverAllViewsCreated() {
        if (!allViewsDelivered && !isFinishing()) {
            allViewsDelivered = true;
            onAllViewsCreated(savedState);
        }
    }

    /**
     * Shows or hides the page dots; with a single page they stay hidden.
     */
    public void setBottomBarVisibility(int visibility) {
        if (pagerController.pages.length > 1) {
            bottomBar.setVisibility(visibility);
        }
    }

    /**
     * Redraws the commands on every page, for example after their enabled state changed.
     */
    public void refreshCommandState() {
        for (TabInfo page : pagerController.pages) {
            if (page.fragment != null) {
                page.fragment.refreshCommands();
            }
        }
    }

    /**
     * Called when the command with this CommandType ordinal has run; its buttons show the new
     * state.
     */
    public void onCommandHandled(int commandIndex) {
        refreshCommandState();
    }

    private class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo page = pagerController.pages[position];
            Fragment fragment = Fragment.instantiate(QuickLinkViewPagerActivity.this, page.fragmentClass.getName());
            Bundle args = new Bundle();
            args.putInt(ViewPagerFragment.ARG_LAYOUT, page.index);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also after a restart, when the fragment manager hands back the old fragment.
            Object fragment = super.instantiateItem(container, position);
            pagerController.pages[position].fragment = (ViewPagerFragment) fragment;
            onPageViewCreated();
            return fragment;
        }

        @Override
        public int getCount() {
            return pagerController.pages.length;
        }
    }
}
