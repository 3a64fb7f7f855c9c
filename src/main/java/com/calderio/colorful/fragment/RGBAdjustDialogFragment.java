package com.calderio.colorful.fragment;

import androidx.fragment.app.DialogFragment;

// SKELETON: to be written (colour tab issue).
public class RGBAdjustDialogFragment extends DialogFragment {
    public interface OnExitListener {
        void onOK(int r, int g, int b);

        void onCancel();
    }

    public static RGBAdjustDialogFragment newInstance(int r, int g, int b) {
        return new RGBAdjustDialogFragment();
    }

    public void setOnExitListener(OnExitListener listener) {
    }
}
