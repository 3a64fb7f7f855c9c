/*
 * Runs an update check and switches the screen between a "new version" panel and an "already
 * latest" panel. After a 300 ms delay it fetches the version list in lifecycleScope behind a wait
 * dialog and compares lotus_collection's version with 5.4.3. newVersionUrl is the state shared
 * with onClick: when it is set, the button opens that address; when it is empty, the button runs
 * the check again.
 */
package com.calderio.colorful.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.calderio.colorful.R
import com.calderio.colorful.databinding.ActivityCheckVersionBinding
import com.calderio.colorful.utils.AppVersionInfo
import com.calderio.colorful.utils.LanguageUtil
import com.calderio.colorful.utils.ToastUtil
import com.calderio.colorful.utils.VersionFetcher
import com.calderio.colorful.utils.isVersionGreater
import com.kongzue.dialogx.dialogs.WaitDialog
import kotlinx.coroutines.launch

class CheckVersionActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityCheckVersionBinding

    /**
     * Set only when a newer version is found and cleared when the fetch fails; whether it is empty
     * decides what the button does.
     */
    private var newVersionUrl: String = ""

    private fun checkVersion() {
        lifecycleScope.launch {
            // Both panels are hidden before the wait, so a repeat check never shows a stale
            // result.
            binding.llHaveNewVersion.visibility = View.GONE
            binding.llAlreadyLatestVersion.visibility = View.GONE

            WaitDialog.show("")
            val versionInfo: AppVersionInfo? =
                VersionFetcher.fetchAndroidVersions("https://updates.example/AppVersion/AppVersion.json")

            // Dismissed before branching, so the dialog closes on both the success path and the
            // null path.
            WaitDialog.dismiss()

            if (versionInfo != null) {
                // Compare the published version with the installed one
                if (isVersionGreater(versionInfo.lotus_collection.version, "5.4.3")) {
                    newVersionUrl = versionInfo.lotus_collection.url
                    binding.llHaveNewVersion.visibility = View.VISIBLE
                    binding.llAlreadyLatestVersion.visibility = View.GONE
                    binding.checkButton.text = getString(R.string.string_update_now)
                    binding.tvVersionNumber.text = getString(
                        R.string.string_update_version, "V${versionInfo.lotus_collection.version}"
                    )

                    // LanguageUtil.isChnMode picks des; any other language gets des_en.
                    val descriptionText = if (LanguageUtil.isChnMode()) {
                        versionInfo.lotus_collection.des
                    } else {
                        versionInfo.lotus_collection.des_en
                    }

                    // An empty description hides tvUpdatePoint instead of showing a blank section.
                    if (descriptionText.isEmpty()) {
                        binding.tvUpdatePoint.visibility = View.GONE
                    } else {
                        binding.tvUpdatePoint.visibility = View.VISIBLE
                        binding.tvUpdateContent.text = descriptionText
                    }
                } else {
                    // A fetched version that isn't greater than 5.4.3, such as 5.4.3 itself, falls
                    // back to the "already latest" view.
                    defaultVersion()
                }
            } else {
                // Cleared so that the next click retries the check rather than opening an address
                // from an earlier result.
                newVersionUrl = ""
                ToastUtil.showToast(applicationContext, getString(R.string.string_net_work_err))
                defaultVersion()
            }
        }
    }

    /**
     * Shared by the not-newer path and the failed-fetch path; it restores the check label so the
     * button text matches onClick's empty-URL branch.
     */
    private fun defaultVersion() {
        binding.llHaveNewVersion.visibility = View.GONE
        binding.llAlreadyLatestVersion.visibility = View.VISIBLE
        binding.checkButton.text = getString(R.string.string_check_version)
        binding.tvVersionNumberNow.text = "V5.4.3"
    }

    private fun initView() {
        binding.checkButton.setOnClickListener(this)
        // The first check is delayed 300 ms on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            checkVersion()
        }, 300)
    }

    /**
     * Called only when newVersionUrl is non-empty; the ACTION_VIEW intent lets the system choose
     * an app for the address.
     */
    private fun openNewVersionUrl() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(newVersionUrl)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.checkButton -> {
                if (newVersionUrl.isNotEmpty()) {
                    openNewVersionUrl()
                } else {
                    checkVersion()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be assigned before initView, because the listener and checkVersion both use
        // it.
        binding = ActivityCheckVersionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.layoutBackAction.idIvBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        initView()
    }
}
