/*
 * Pages through the PAGES texts in a ViewPager and keeps a row of dot images in step with it. One
 * dot is created per page at start, and each page change redraws all the dots so only the current
 * one shows the marked drawable.
 */
package com.calderio.colorful.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calderio.colorful.R;
import com.calderio.colorful.databinding.ActivityGuideBinding;

/**
 * The guide: a few pages explaining the app, with one dot per page under them and the current
 * page's dot marked.
 */
public class GuideActivity extends BaseActivity {
    /**
     * Its length sets both the pager's page count and the number of dots, so adding a string here
     * adds both.
     */
    private static final int[] PAGES = {
            R.string.string_guide_page_1,
            R.string.string_guide_page_2,
            R.string.string_guide_page_3
    };

    private ActivityGuideBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Converts 4 dp to pixels, giving each dot 4 dp of space on either side.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PAGES.length; i++) {
            ImageView point = new ImageView(this);
            point.setPadding(padding, 0, padding, 0);
            binding.guideLlPoint.addView(point);
        }
        binding.guideVp.setAdapter(new GuideAdapter());
        binding.guideVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markPoint(position);
            }
        });
        // The listener only fires on later page changes, so the first page's dot is marked by
        // hand.
        markPoint(0);
    }

    private void markPoint(int position) {
        for (int i = 0; i < binding.guideLlPoint.getChildCount(); i++) {
            ((ImageView) binding.guideLlPoint.getChildAt(i)).setImageResource(i == position ? R.drawable.ic_point_n : R.drawable.ic_point_u);
        }
    }

    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = (TextView) getLayoutInflater().inflate(R.layout.item_guide_page, container, false);
            page.setText(PAGES[position]);
            // The adapter must add the page to the container itself; destroyItem removes that same
            // view when the pager drops it.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
