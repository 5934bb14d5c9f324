/*
 * Hosts LoginFragment in a container layout without a toolbar and serves as the fragment's
 * Callback. When onLoginSuccess fires, it opens MainActivity and finishes, so Back does not return
 * to login. createIntent builds the explicit intent that LaunchActivity uses.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.friends.LoginFragment

class LoginActivity : AppCompatActivity(), LoginFragment.Callback {

    override fun onLoginSuccess() {
        startActivity(MainActivity.createIntent(this))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_toolbar_fragment_container)
        // The transaction is committed right after being built, which attaches the login fragment
        // to the container view.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.no_toolbar_fragment_container, LoginFragment.newInstance())
        }.commit()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

}
