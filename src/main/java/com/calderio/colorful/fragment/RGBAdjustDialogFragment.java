/*
 * The dialog is created through newInstance, which stores the starting values in the arguments;
 * onCreateDialog reads them back into three text fields. onStart then replaces the OK button's
 * handler, so the fields are checked before the dialog closes. The listener hears onOK with the
 * three values or onCancel, and it must be set again after the fragment is recreated because it
 * lives only in a field.
 */
package com.calderio.colorful.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calderio.colorful.R;

/**
 * Asks for exact R, G and B values. OK closes the dialog only when all three lie in 0..255;
 * otherwise the faulty field shows an error and the dialog stays open.
 */
public class RGBAdjustDialogFragment extends DialogFragment {
    public interface OnExitListener {
        void onOK(int r, int g, int b);

        void onCancel();
    }

    /**
     * Argument keys by channel index, so index 0, 1 and 2 match the R, G and B fields in
     * onCreateDialog.
     */
    private static final String[] KEYS = {"r", "g", "b"};
    /**
     * Filled in onCreateDialog and read by the OK handler, so onStart must run after the dialog
     * exists, as the DialogFragment lifecycle ensures.
     */
    private final EditText[] inputs = new EditText[3];
    private OnExitListener listener;

    /**
     * Values go into arguments rather than fields so they survive recreation. They are shown as
     * given, even when outside 0..255.
     */
    public static RGBAdjustDialogFragment newInstance(int r, int g, int b) {
        Bundle args = new Bundle();
        args.putInt(KEYS[0], r);
        args.putInt(KEYS[1], g);
        args.putInt(KEYS[2], b);
        RGBAdjustDialogFragment fragment = new RGBAdjustDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnExitListener(OnExitListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_rgb_adjust, null);
        int[] ids = {R.id.id_et_r, R.id.id_et_g, R.id.id_et_b};
        for (int i = 0; i < 3; i++) {
            inputs[i] = view.findViewById(ids[i]);
            inputs[i].setText(String.valueOf(requireArguments().getInt(KEYS[i])));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.string_rgb_adjust_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancel(dialog))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here so that a refused value does not close the dialog.
        ((AlertDialog) requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            int[] values = new int[3];
            for (int i = 0; i < 3; i++) {
                String text = inputs[i].getText().toString();
                // The pattern only lets through one to three digits, so an empty field, a sign, a
                // decimal point or "1000" all become -1 and fail the range check. For example,
                // "300" parses to 300 and is refused by the upper bound, while "007" becomes 7 and
                // is accepted.
                values[i] = text.matches("\\d{1,3}") ? Integer.parseInt(text) : -1;
                if (values[i] < 0 || values[i] > 255) {
                    inputs[i].setError(getString(R.string.string_rgb_range));
                    inputs[i].requestFocus();
                    // Stops at the first bad field, so at most one field shows an error per press
                    // and later fields are not checked.
                    return;
                }
            }
            if (listener != null) {
                listener.onOK(values[0], values[1], values[2]);
            }
            // Dismissed only after every field has passed and the listener has run.
            dismiss();
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
