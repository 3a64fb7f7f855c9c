/*
 * Has no logic of its own: passing fragment_timing to the Fragment constructor makes the base
 * class inflate that layout.
 */
package com.calderio.colorful.fragment;

import androidx.fragment.app.Fragment;

import com.calderio.colorful.R;

/**
 * The timing tab: its own page, shown by MainActivity when the tab is picked.
 */
public class TimingFragment extends Fragment {
    public TimingFragment() {
        super(R.layout.fragment_timing);
    }
}
