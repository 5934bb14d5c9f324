// Stand-in for RealmRecyclerViewAdapter (io.realm:android-adapters): a RecyclerView adapter over live
// results that, with autoUpdate, redraws on the main thread after each commit while attached.
package io.realm

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

abstract class RealmRecyclerViewAdapter<T : RealmModel, S : RecyclerView.ViewHolder>(
    private val data: RealmResults<T>, private val autoUpdate: Boolean
) : RecyclerView.Adapter<S>() {
    private var updates: Disposable? = null

    override fun getItemCount() = data.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Redraws everything per change; the library's adapter notifies only the changed ranges.
        if (autoUpdate) updates = data.asFlowable().skip(1).observeOn(AndroidSchedulers.mainThread()).subscribe { notifyDataSetChanged() }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        updates?.dispose()
    }
}
