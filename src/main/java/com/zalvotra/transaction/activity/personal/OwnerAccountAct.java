/*
 * Shows settlement orders in two swipeable pages, one for waiting statements and one for completed
 * statements, each selectable through its own tab label. initTitleBar also looks up the tab labels
 * and the pager, so it must run before initViewPager, which uses them. Every page change, whether
 * from a swipe or from a tab tap, goes through onPageSelected to changeState. changeState colors
 * and scales the two labels so that the label of the selected page stands out.
 */
package com.zalvotra.transaction.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseActivity;
import com.zalvotra.transaction.fragment.statements.CompleteStateMentsFragment;
import com.zalvotra.transaction.fragment.statements.WaitStateMentsFragment;
import com.zalvotra.transaction.view.TitleBar;

import java.util.ArrayList;

public class OwnerAccountAct extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ViewPager viewPager;
    /**
     * Both fragments are created once and kept here. The adapter hands back these same instances
     * by position, so position 0 is the waiting tab and position 1 is the completed tab.
     */
    private ArrayList<Fragment> fragments;
    private TextView tab_wait, tab_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_account);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();
        initViewPager();
    }

    private void initTitleBar() {
        titleBar.setImmersive(isImmersive);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftTextBackground(R.drawable.btn_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTitle("结算订单");
        titleBar.setTitleSize(18);
        titleBar.setTitleColor(Color.WHITE);
        // The tab labels and the pager are found here rather than in initViewPager, so this method
        // has to run first.
        tab_wait = (TextView) findViewById(R.id.tab_wait);
        tab_complete = (TextView) findViewById(R.id.tab_complete);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private void initViewPager() {
        // With a duration of 0, the first tab starts enlarged with no visible animation. animate()
        // returns the same animator for a view, so the scaleX and scaleY calls run together.
        tab_wait.animate().scaleX(1.2f).setDuration(0);
        tab_wait.animate().scaleY(1.2f).setDuration(0);
        fragments = new ArrayList<>();
        fragments.add(new WaitStateMentsFragment());
        fragments.add(new CompleteStateMentsFragment());
        // getCount follows the list size, and getItem indexes into it, so the list order decides
        // the tab order.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // onPageSelected fires for swipes and also for the setCurrentItem calls from the
                // tab taps. This makes changeState the only place where tab styling changes.
                changeState(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tab_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tab_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    private void changeState(int position) {
        // Any position other than 0 is styled as the second tab, which with two pages means
        // position 1. The selected label gets the title-bar color and grows to 1.2 scale over 200
        // ms. The other label turns black and returns to 1.0.
        if(position == 0) {
            tab_wait.setTextColor(getResources().getColor(R.color.title_bar_bg));
            tab_complete.setTextColor(getResources().getColor(R.color.black));
            tab_wait.animate().scaleX(1.2f).setDuration(200);
            tab_wait.animate().scaleY(1.2f).setDuration(200);
            tab_complete.animate().scaleX(1f).setDuration(200);
            tab_complete.animate().scaleY(1f).setDuration(200);
        }else {
            tab_wait.setTextColor(getResources().getColor(R.color.black));
            tab_complete.setTextColor(getResources().getColor(R.color.title_bar_bg));
            tab_wait.animate().scaleX(1f).setDuration(200);
            tab_wait.animate().scaleY(1f).setDuration(200);
            tab_complete.animate().scaleX(1.2f).setDuration(200);
            tab_complete.animate().scaleY(1.2f).setDuration(200);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
