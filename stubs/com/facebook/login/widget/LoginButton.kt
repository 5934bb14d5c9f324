// Stand-in for the Facebook SDK's LoginButton (not served; no Facebook here): a tap signs in through
// the LoginManager stand-in, which delivers the handed outcome or a cancel.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private var callback: FacebookCallback<LoginResult>? = null

    init {
        if (text.isNullOrEmpty()) text = "Continue with Facebook"
        setOnClickListener { LoginManager.getInstance().logIn(callback) }
    }

    // The permissions and the host fragment steer the real SDK's login dialog, which does not run here.
    fun setPermissions(vararg permissions: String) {}
    fun setFragment(fragment: Fragment) {}
    /**
     * The CallbackManager is ignored here. The real button registers the callback through it and
     * delivers results when onActivityResult is forwarded to it.
     */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }
}
