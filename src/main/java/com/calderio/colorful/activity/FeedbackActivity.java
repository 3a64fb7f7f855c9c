/*
 * A single screen whose button hands the user off to a mail app, with a back bar that closes it.
 */
package com.calderio.colorful.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calderio.colorful.R;
import com.calderio.colorful.databinding.ActivityFeedbackEmailBinding;

/**
 * Feedback by e-mail: the button opens the user's mail app on a message to the feedback address.
 */
public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityFeedbackEmailBinding binding = ActivityFeedbackEmailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.layoutBackAction.idIvBack.setOnClickListener(v -> finish());
        binding.emailButton.setOnClickListener(v -> {
            // SENDTO with a mailto: URI lets only apps that handle that scheme answer, with the
            // recipient taken from the string resource.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email_address))));
        });
    }
}
