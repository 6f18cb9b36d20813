/*
 * Maps three radio buttons to language codes and checks the one that matches the stored language,
 * or else the device language. Each later pick is stored.
 */
package com.melvibex.app.view.activities

import android.os.Bundle
import android.widget.RadioGroup
import com.melvibex.app.R
import core.AppPrefs
import java.util.Locale

/**
 * The app's language. A pick is stored under "AppLanguage" (BaseActivity applies it) and sets
 * "LanguageChange", so home restarts MainActivity when it resumes.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.followerpluskf_activity_settings)
        val languages = mapOf(
            R.id.followerpluskf_languageEn to "en",
            R.id.followerpluskf_languageDe to "de",
            R.id.followerpluskf_languageTr to "tr"
        )
        val group = findViewById<RadioGroup>(R.id.followerpluskf_languageGroup)
        val current = AppPrefs.getInstance().getString("AppLanguage") ?: Locale.getDefault().language
        // A device language outside these three leaves no button checked.
        languages.entries.firstOrNull { it.value == current }?.let { group.check(it.key) }
        // The pick takes effect only in activities attached afterwards, since attachBaseContext
        // reads the stored language; this screen keeps its current language.
        group.setOnCheckedChangeListener { _, checkedId ->
            AppPrefs.getInstance().putString("AppLanguage", languages[checkedId])
            AppPrefs.getInstance().putBoolean("LanguageChange", true)
        }
    }
}
