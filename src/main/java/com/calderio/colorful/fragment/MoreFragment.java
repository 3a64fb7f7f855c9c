/*
 * Has no logic of its own: passing fragment_more to the Fragment constructor makes the base class
 * inflate that layout.
 */
package com.calderio.colorful.fragment;

import androidx.fragment.app.Fragment;

import com.calderio.colorful.R;

/**
 * The More page: what the timing tab shows in the winunite channel build.
 */
public class MoreFragment extends Fragment {
    public MoreFragment() {
        super(R.layout.fragment_more);
    }
}
