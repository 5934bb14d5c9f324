/*
 * Hosts the friends screens under a toolbar. FriendsOverviewFragment is added on first creation,
 * and choosing a friendship state through its OverviewListener callback stacks a
 * FriendsListFragment for that state on the back stack. Back presses pop that stack first, while
 * the toolbar's up arrow closes the activity at once.
 */
package com.obrivio.fanblitz.view.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.friends.FriendsListFragment
import com.obrivio.fanblitz.view.ui.friends.FriendsOverviewFragment
import app.social.friends.FriendshipState

class FriendsListActivity : AppCompatActivity(), FriendsOverviewFragment.OverviewListener {

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.activity_toolbar_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {
        setupToolbar()
    }

    /**
     * The list is added rather than replaced, so the overview stays underneath, and the back stack
     * entry lets back return to it.
     */
    override fun onFriendTypeSelected(friendType: FriendshipState) {
        // load the list of friends in this category
        supportFragmentManager.beginTransaction()
                .add(R.id.activity_toolbar_fragment_container,
                        FriendsListFragment.newInstance(friendType))
                .addToBackStack(null)
                .commit()
    }

    override fun onBackPressed() {
        // While a list is shown, back removes it and reveals the overview; with an empty stack the
        // activity closes as usual.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as MainApplication).component.inject(this)
        setContentView(R.layout.activity_friends_list)
        initViews()

        // The fragment manager restores fragments after recreation, so the overview is added only
        // when none exist, which avoids a second copy.
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.activity_toolbar_fragment_container,
                            FriendsOverviewFragment.newInstance())
                    .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow finishes the activity even while a friend list is shown, skipping the
            // back stack.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, FriendsListActivity::class.java)
    }

}
