/*
 * setImage starts a Glide request targeting this view. Calling it again on the same view replaces
 * the earlier request for it.
 */
package com.obrivio.fanblitz.view.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obrivio.fanblitz.R

/**
 * Round profile picture that Glide loads from a URL or a local file path. The placeholder shows
 * while it loads and when there is no picture or it cannot be loaded.
 */
class ProfilePictureImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /**
     * The request is tied to this view's host through Glide.with(this). The circle crop is applied
     * to the loaded image, and the placeholder and error drawables are the same resource.
     */
    fun setImage(url: String?) {
        Glide.with(this)
            .load(url)
            .placeholder(R.drawable.ic_user_placeholder)
            .error(R.drawable.ic_user_placeholder)
            .apply(RequestOptions.circleCropTransform())
            .into(this)
    }
}
