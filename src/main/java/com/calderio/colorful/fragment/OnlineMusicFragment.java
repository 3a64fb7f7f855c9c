/*
 * Has no logic of its own: passing fragment_online_music to the Fragment constructor makes the
 * base class inflate that layout.
 */
package com.calderio.colorful.fragment;

import androidx.fragment.app.Fragment;

import com.calderio.colorful.R;

/**
 * The online music tab: its own page, shown by MainActivity when the tab is picked.
 */
public class OnlineMusicFragment extends Fragment {
    public OnlineMusicFragment() {
        super(R.layout.fragment_online_music);
    }
}
