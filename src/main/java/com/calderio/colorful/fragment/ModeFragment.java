/*
 * Has no logic of its own: passing fragment_mode to the Fragment constructor makes the base class
 * inflate that layout.
 */
package com.calderio.colorful.fragment;

import androidx.fragment.app.Fragment;

import com.calderio.colorful.R;

/**
 * The mode tab: its own page, shown by MainActivity when the tab is picked.
 */
public class ModeFragment extends Fragment {
    public ModeFragment() {
        super(R.layout.fragment_mode);
    }
}
