/*
 * Has no logic of its own: passing fragment_streaming to the Fragment constructor makes the base
 * class inflate that layout.
 */
package com.calderio.colorful.fragment;

import androidx.fragment.app.Fragment;

import com.calderio.colorful.R;

/**
 * The streaming (microphone) tab: its own page, shown by MainActivity when the tab is picked.
 */
public class StreamingFragment extends Fragment {
    public StreamingFragment() {
        super(R.layout.fragment_streaming);
    }
}
