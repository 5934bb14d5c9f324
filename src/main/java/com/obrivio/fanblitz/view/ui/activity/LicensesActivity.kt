/*
 * Builds the screen entirely in code as a single ListView with a plain one-line row per licence.
 * The list rows and the dialog texts come from the same texts list, so a tapped position maps
 * directly to its full text.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.license.LicenseLoader
import app.licensing.model.LicenseType
import com.obrivio.fanblitz.R

/**
 * Lists the licences by the title each text starts with; tapping one shows its whole text.
 */
class LicensesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every licence is loaded up front, in enum order, with a new LicenseLoader per type.
        val texts = LicenseType.values().map { LicenseLoader(this).loadLicense(it) }
        val listView = ListView(this)
        // lines() of an empty text is a list holding one empty string, so first() never throws; an
        // empty licence just shows a blank row.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, texts.map { it.lines().first() })
        listView.setOnItemClickListener { _, _, position, _ ->
            AlertDialog.Builder(this)
                    .setMessage(texts[position])
                    .setPositiveButton(R.string.ok, DismissClickListener)
                    .show()
        }
        setContentView(listView)
    }

    companion object {
        /**
         * The intent carries no extras; callers start the screen with it as is.
         */
        fun createIntent(context: Context) = Intent(context, LicensesActivity::class.java)
    }
}
