package com.calderio.colorful.fragment;

import androidx.fragment.app.Fragment;

// SKELETON: to be written (menus issue).
public class OnlineMusicFragment extends Fragment {
}
