/*
 * Hosts a two-page ViewPager of word-book lists, page 0 by character and page 1 by day, below two
 * custom header tabs. Clicking a header tab moves the pager. The page-change listener set on the
 * tab strip calls selectTab, so taps and swipes end in the same header styling. onCreate must run
 * initView before initTabsValue: the strip is only looked up in initView, and initTabsValue then
 * replaces several colours set there.
 */
package com.tormevex.rwordbook;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormevex.base.ETBackFragmentActivity;
import com.tormevex.base.view.PagerSlidingTabStrip;
import com.tormevex.rtranslate.R;

public class WordBookTabActivity extends ETBackFragmentActivity {

    private mPagerAdapter adapter;
    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;

    private View selectedLine, selectedLine2;
    private TextView localBookText;
    private TextView webHeadText;
    private View localTab, webTab;

    /**
     * Runs after initView, and its literal indicator, divider, selected-text and text colours
     * replace the resource colours set there. Dip sizes become whole pixels by truncation; at
     * density 3.0 the 5dp indicator is 15 px and the 1dp underline 3 px.
     */
    private void initTabsValue() {
        tabs.setIndicatorColor(0xffffffff);
        tabs.setDividerColor(0);
        tabs.setBackgroundColor(0xffffffff);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(0xff333333);
        tabs.setTextColor(0xffa0a0a0);
    }

    private class mPagerAdapter extends FragmentStatePagerAdapter {

        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // getCount returns 2, so only positions 0 and 1 are requested; any other position
            // would yield null.
            if (position == 0) {
                fragment = new WordBookByCharacterFragment();
            } else if (position == 1) {
                fragment = new WordBookByDayFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Both pages get the same title.
            return "英语";
        }
    }

    private void initView() {
        contentPager = (ViewPager) this.findViewById(R.id.socialpager);
        adapter = new mPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(adapter);
        // With a limit of 1 and only two pages, the page not on screen is kept as well.
        contentPager.setOffscreenPageLimit(1);
        tabs = (PagerSlidingTabStrip) this.findViewById(R.id.socialtabs);

        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);
        tabs.setViewPager(contentPager);

        // Selection changes go to selectTab, which keeps the custom header tabs in step with the
        // pager.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        selectedLine = this.findViewById(R.id.selectedLine);
        selectedLine2 = this.findViewById(R.id.selectedLine2);

        localBookText = (TextView) this.findViewById(R.id.localBookText);
        webHeadText = (TextView) this.findViewById(R.id.webHeadText);
        localTab = this.findViewById(R.id.localTab);
        webTab = this.findViewById(R.id.webTab);

        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(0);
            }
        });

        webTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1);
            }
        });

        // The first header state is set directly rather than left to the page-change callback, as
        // item 0 is already the current page.
        selectTab(0);
        contentPager.setCurrentItem(0);
    }

    /**
     * Positions other than 0 and 1 change nothing. The selected header gets white text and the
     * title background drawable, and the other gets 0xff24a7b3 text and no background. Both
     * selection lines are hidden in either case.
     */
    public void selectTab(int position) {
        if (position == 1) {
            webHeadText.setTextColor(0xffffffff);
            localBookText.setTextColor(0xff24a7b3);

            webHeadText.setBackgroundResource(R.drawable.rtranslate_word_title_bg);
            localBookText.setBackgroundResource(0);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);

        } else if (position == 0) {
            webHeadText.setTextColor(0xff24a7b3);
            localBookText.setTextColor(0xffffffff);
            selectedLine.setVisibility(View.GONE);
            selectedLine2.setVisibility(View.GONE);

            webHeadText.setBackgroundResource(0);
            localBookText.setBackgroundResource(R.drawable.rtranslate_word_title_bg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtranslate_wordbooktab_activity);
        initView();
        initTabsValue();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
