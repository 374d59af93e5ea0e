/*
 * Report screen: a TabLayout over a ViewPager with five tabs, each a report fragment that gets the
 * same query string built from the userid, bookingid and labID arguments. The host activity must
 * implement ReportFragmentListener. onStart asks it to hide its top bar, and the back key asks it
 * to show the bar again. The root view is built once and cached, and onCreateView hands back the
 * cached view until onDetach clears it.
 */
package com.synolor.townhealth.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolor.townhealth.R;

import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends Fragment {
    private TabLayout tablayout;
    private ViewPager tabViewpager;
    private ContentPagerAdapter contentAdapter;
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    /**
     * The adapter indexes these titles and tabFragments by the same position, so this order must
     * match the order of the adds in initView. The page count comes from this array's length.
     */
    private String[] mTabTitles_top = {"驗血報告", "Screen", "健康問卷", "影像報告", "綜合報告"};
    private Context mActivity;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view may still be attached to its old container. It is detached first because
        // adding a view that already has a parent throws IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_report, container, false);

            // The view must be focusable and focused to receive the back key through the listener
            // below.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // If the activity does not implement ReportFragmentListener, this cast
                        // throws ClassCastException. The null check only covers a detached
                        // fragment.
                        ReportFragmentListener rfl = (ReportFragmentListener) mActivity;
                        Log.i("ORM", "onKey: 返回");
                        if (rfl != null) {
                            rfl.showTopBar();
                        }
                        // flag stays false, so the activity's back handling still closes the
                        // report.
                    }

                    return flag;
                }
            });


            tablayout = view.findViewById(R.id.tl_report);
            tabViewpager = view.findViewById(R.id.vp_report_content);

            initTab(view);
            initView(view);
        }

        return view;
    }

    private void initTab(View view) {
        // Fixed mode spreads the five tabs evenly across the width.
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        // The normal and selected text colors are the same, so only the indicator marks the
        // current tab.
        tablayout.setTabTextColors(ContextCompat.getColor(mActivity, R.color.font_color), ContextCompat.getColor(mActivity, R.color.font_color));
        tablayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mActivity, R.color.font_color));
        ViewCompat.setElevation(tablayout, 10);
        tablayout.setupWithViewPager(tabViewpager);
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        // getArguments must not be null here. Missing int keys read as 0. For example, userid 7,
        // bookingid 12 and labID 3 give "bookingid=12&labID=3&userid=7".
        int userid = bundle.getInt("userid");
        int bookingid = bundle.getInt("bookingid");
        int labID = bundle.getInt("labID");
        String param = "bookingid=" + bookingid + "&labID=" + labID + "&userid=" + userid;

        // With five pages, a limit of 4 keeps every page within reach of any position. All five
        // tab fragments stay alive, and each sends its request only once.
        tabViewpager.setOffscreenPageLimit(4);

        tabIndicators = new ArrayList<>();
        for (int i = 0; i < mTabTitles_top.length; i++) {
            tabIndicators.add(mTabTitles_top[i]);
        }

        tabFragments = new ArrayList<>();

        tabFragments.add(BloodTestReportFragment.newInstance(param));

        tabFragments.add(ScreeningReportFragment.newInstance(param));
        tabFragments.add(QuestionnaireReportFragment.newInstance(param));
        tabFragments.add(ImagesReportFragment.newInstance(param));
        tabFragments.add(SummaryReportFragment.newInstance(param));

        // Child fragment manager, so the tab fragments are tied to this fragment's lifecycle.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        tabViewpager.setAdapter(contentAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class ContentPagerAdapter extends FragmentStatePagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }

        /**
         * Removes only the page view from the container. The superclass method, which would remove
         * the page fragment and save its state, is not called.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the cached view means the next onCreateView after a new attach builds the tabs
        // and pagers from scratch.
        mActivity = null;
        tabFragments = null;
        tabIndicators = null;
        contentAdapter = null;
        view = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the top bar is hidden again each time this screen comes back
        // into view.
        ReportFragmentListener rfl = (ReportFragmentListener) mActivity;
        if (rfl != null) {
            rfl.hideTopBar();
        }
    }

    public interface ReportFragmentListener {
        void hideTopBar();

        void showTopBar();
    }
}
