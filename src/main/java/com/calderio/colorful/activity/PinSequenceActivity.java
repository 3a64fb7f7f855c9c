/*
 * Keeps sequence as a permutation of the three colours and draws it as a 3×3 grid of cells plus
 * one display per pin. On request it sends a copy of sequence to the selected group's connected
 * devices. Each tap goes through choose, which swaps colours, and then refresh redraws every cell
 * from sequence.
 */
package com.calderio.colorful.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.calderio.colorful.R;
import com.calderio.colorful.data.CommonControl;
import com.calderio.colorful.databinding.ActivityPinSequenceBinding;
import com.calderio.colorful.utils.BluetoothUtil;

/**
 * Sets which colour each of the strip's three pins carries. Row = pin, column = colour (R, G, B);
 * each colour is used once, so picking a colour another pin holds swaps the two pins' colours.
 */
public class PinSequenceActivity extends BaseActivity {
    /**
     * Both tables are indexed by colour, so a cell's image depends on its column and on whether
     * its pin holds that colour.
     */
    private static final int[] CHOSEN = {R.drawable.ic_pin_r_n, R.drawable.ic_pin_g_n, R.drawable.ic_pin_b_n};
    private static final int[] UNCHOSEN = {R.drawable.ic_pin_r_u, R.drawable.ic_pin_g_u, R.drawable.ic_pin_b_u};

    /** sequence[pin] = the colour of that pin: 0 = R, 1 = G, 2 = B. */
    private final int[] sequence = {0, 1, 2};
    private ImageView[][] cells;
    private ImageView[] displays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityPinSequenceBinding binding = ActivityPinSequenceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        cells = new ImageView[][]{
                {binding.idIvPinR00, binding.idIvPinR01, binding.idIvPinR02},
                {binding.idIvPinR10, binding.idIvPinR11, binding.idIvPinR12},
                {binding.idIvPinR20, binding.idIvPinR21, binding.idIvPinR22}
        };
        displays = new ImageView[]{binding.idIvPinSequenceDisplayR, binding.idIvPinSequenceDisplayG, binding.idIvPinSequenceDisplayB};
        for (int pin = 0; pin < 3; pin++) {
            for (int colour = 0; colour < 3; colour++) {
                // Takes copies of the loop variables, because a lambda may only capture
                // effectively final values.
                int p = pin, c = colour;
                cells[pin][colour].setOnClickListener(v -> choose(p, c));
            }
        }
        // Sends a clone, so taps after sending do not change the array already handed to
        // BluetoothUtil.
        binding.idIvPinSequenceSend.setOnClickListener(v -> BluetoothUtil.getInstance().sendPinSequence(this,
                CommonControl.getInstance().getSelectConnectedAddressList(), sequence.clone(), true));
        binding.faqButton.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.string_pin_sequence)
                .setMessage(R.string.string_pin_faq_content)
                .setPositiveButton(R.string.string_confirm, null)
                .show());
        refresh();
    }

    /**
     * For example, from {0, 1, 2}, choose(0, 2) works like this: pin 2 holds B, so it takes pin
     * 0's R; then pin 0 takes B, giving {2, 1, 0}. Choosing the colour a pin already holds leaves
     * everything as it was.
     */
    private void choose(int pin, int colour) {
        for (int other = 0; other < 3; other++) {
            if (sequence[other] == colour) {
                sequence[other] = sequence[pin];
            }
        }
        sequence[pin] = colour;
        refresh();
    }

    private void refresh() {
        for (int pin = 0; pin < 3; pin++) {
            for (int colour = 0; colour < 3; colour++) {
                cells[pin][colour].setImageResource(sequence[pin] == colour ? CHOSEN[colour] : UNCHOSEN[colour]);
            }
            // displays[pin] shows the colour currently on that pin.
            displays[pin].setImageResource(CHOSEN[sequence[pin]]);
        }
    }
}
