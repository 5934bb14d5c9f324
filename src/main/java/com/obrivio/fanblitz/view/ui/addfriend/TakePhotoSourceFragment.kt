/*
 * Shows a bottom sheet with a camera option and a gallery option and forwards the tap to a
 * PhotoSourceListener. onAttach takes the listener from the host activity or the parent fragment,
 * and onViewCreated wires each option's container to the matching callback.
 */
package com.obrivio.fanblitz.view.ui.addfriend

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obrivio.fanblitz.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TakePhotoSourceFragment : BottomSheetDialogFragment() {

    /**
     * Set in onAttach or by a caller; a click before any assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: PhotoSourceListener

    interface PhotoSourceListener {
        fun onCameraClicked()
        fun onGalleryClicked()
    }

    override fun onAttach(context: Context) {
        // The host activity or, failing that, the parent fragment receives the chosen source
        val parentListener = activity as? PhotoSourceListener ?: parentFragment as? PhotoSourceListener
        // Without a listening host the field is left untouched, so a listener set by the caller is
        // kept.
        if (parentListener != null) {
            listener = parentListener
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_take_photo_pick_source, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.pick_photo_source_camera_container).apply {
            // The click handler sits on the container layout, not on a child view, and neither
            // click dismisses the sheet in this class.
            setOnClickListener {
                listener.onCameraClicked()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.pick_photo_source_gallery_container).apply {
            setOnClickListener {
                listener.onGalleryClicked()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
