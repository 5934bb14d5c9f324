/*
 * Shows the logged-in user's friends leaderboard for one game week in a bottom sheet, with arrows
 * to page between weeks and a button to add friends. setupDialog injects dependencies, creates the
 * LeaderboardViewModel, inflates and expands the sheet, and posts bindViews to run later.
 * bindViews wires the views and watches the logged-in user; once that user has friends it calls
 * bindLeaderboard, which replaces any earlier leaderboard subscription and draws each emitted
 * resource into the list, the week label, the fetch status and the last-updated text. The week
 * arrows only call the view model and animate the layout. Subscriptions go into
 * lifecycleDisposable, which is tied to this fragment.
 */
package com.obrivio.fanblitz.view.ui.addfriend

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.text.format.DateUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.LeaderboardViewModel
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.adapter.LeaderboardAdapter
import com.obrivio.fanblitz.view.ui.plusAssign
import com.obrivio.fanblitz.view.ui.widget.FetchingFreshDataStatusView
import com.obrivio.fanblitz.view.ui.widget.LoadingEmptyLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class LeaderboardBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Implemented by the parent fragment or the host activity; onAttach picks which one receives
     * the add-friends click.
     */
    interface Listener {
        fun onAddFriendsClicked()
    }

    /**
     * Holds the current leaderboard subscription so bindLeaderboard can dispose it before
     * subscribing again; without that, two streams would write to the same views.
     */
    private var leaderboardDisposable: Disposable? = null

    @set:Inject
    lateinit var viewModelFactory: AppViewModelFactory
    private lateinit var viewModel: LeaderboardViewModel
    /**
     * Stays unset if neither the parent fragment nor the activity implements Listener, and a tap
     * on add friends would then throw UninitializedPropertyAccessException.
     */
    private lateinit var listener: Listener
    private var friendsRecyclerView: RecyclerView? = null
    private var fetchingStatusView: FetchingFreshDataStatusView? = null
    private var loadingEmptyLayout: LoadingEmptyLayout? = null
    private var goBackWeekButton: ImageView? = null
    private var goForwardWeekButton: ImageView? = null
    private var addFriendsButton: Button? = null
    private var lastUpdatedTextView: TextView? = null
    private var weekNumberTextView: TextView? = null
    private val lifecycleDisposable = LifecycleCompositeDisposable.from(this)

    /**
     * Dismisses the fragment once the sheet is dragged fully hidden, so it does not linger with no
     * visible sheet.
     */
    private val bottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int
            ) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }

            // Left empty because the abstract callback requires it and sliding needs no handling.
            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float
            ) {
            }
        }

    /**
     * Relies on viewModel, which setupDialog assigns before it posts this call.
     */
    private fun bindViews(view: View) {
        friendsRecyclerView = view.findViewById(R.id.leaderboard_frag_friends_recyclerview)
        fetchingStatusView = view.findViewById(R.id.leaderboard_main_fetching_fresh_data_view)
        loadingEmptyLayout = view.findViewById(R.id.leaderboard_frag_loading_empty_layout)
        goBackWeekButton = view.findViewById(R.id.leaderboard_frag_go_back_week_button)
        goForwardWeekButton = view.findViewById(R.id.leaderboard_frag_go_forward_week_button)
        addFriendsButton = view.findViewById(R.id.leaderboard_frag_add_friends_button)
        lastUpdatedTextView = view.findViewById(R.id.leaderboard_frag_last_updated_textview)
        weekNumberTextView = view.findViewById(R.id.leaderboard_frag_week_number_textview)
        // Until the user stream says otherwise, the layout is put into its empty view in light
        // mode with a blank message.
        loadingEmptyLayout?.setLightDarkMode(LoadingEmptyLayout.LightDarkMode.LIGHT)
        loadingEmptyLayout?.setEmptyViewMessage(getString(R.string.blank))
        loadingEmptyLayout?.showEmptyView(false)

        lifecycleDisposable += viewModel.observeLoggedInUser()
            // The user is stored again with every leaderboard saved; binding the leaderboard again
            // would go back to the current week, so only a change between friends and none counts.
            .distinctUntilChanged { resource -> resource.data?.firstOrNull()?.friends?.isEmpty() }
            .subscribe { resource ->
                resource.onData { cache, _, _, _, _ ->
                    if (cache != null) {
                        // Only the first cached user is read; a null entry or null friends list
                        // throws here.
                        val friends = cache[0]!!.friends
                        // With no friends, only the message changes and no leaderboard
                        // subscription is made.
                        if (friends!!.isEmpty()) {
                            loadingEmptyLayout?.setEmptyViewMessage(
                                getString(R.string.no_friends_leaderboard_empty_message)
                            )
                        } else {
                            bindLeaderboard(cache[0]!!)
                        }
                    }
                }
            }
        addFriendsButton?.setOnClickListener {
            listener.onAddFriendsClicked()
        }
        // The view model is asked for the previous week only after the slide-out ends, so the old
        // week leaves before the change; the layout then slides back in from the right.
        goBackWeekButton?.setOnClickListener {
            val slideOutLeftAnimation =
                AnimationUtils.loadAnimation(activity, R.anim.slide_out_left)
            slideOutLeftAnimation.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        viewModel.showPreviousWeek()
                        val slideInRightAnimation =
                            AnimationUtils.loadAnimation(activity, R.anim.slide_in_right)
                        // Waits 100 ms before the slide-in starts.
                        slideInRightAnimation.startOffset = 100
                        loadingEmptyLayout?.startAnimation(slideInRightAnimation)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                }
            )
            loadingEmptyLayout?.startAnimation(slideOutLeftAnimation)
        }
        // Mirrors the back button: slide out right, ask for the next week, slide in from the left.
        goForwardWeekButton?.setOnClickListener {
            val slideOutRightAnimation =
                AnimationUtils.loadAnimation(activity, R.anim.slide_out_right)
            slideOutRightAnimation.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        viewModel.showNextWeek()
                        val slideInLeftAnimation =
                            AnimationUtils.loadAnimation(activity, R.anim.slide_in_left)
                        slideInLeftAnimation.startOffset = 100
                        loadingEmptyLayout?.startAnimation(slideInLeftAnimation)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                }
            )
            loadingEmptyLayout?.startAnimation(slideOutRightAnimation)
        }
    }

    /**
     * With a null week, the label turns INVISIBLE and both arrows GONE; with a week, an arrow with
     * nothing to page to becomes INVISIBLE rather than GONE, so the label does not move at the
     * first or last week.
     */
    private fun updateWeekNumber(weekNumber: String?) {
        if (weekNumber != null) {
            weekNumberTextView?.visibility = View.VISIBLE
            weekNumberTextView?.text = weekNumber
            goBackWeekButton?.visibility =
                if (viewModel.hasPreviousWeek(weekNumber))
                    View.VISIBLE
                else
                    View.INVISIBLE
            goForwardWeekButton?.visibility =
                if (viewModel.hasNextWeek(weekNumber))
                    View.VISIBLE
                else
                    View.INVISIBLE
        } else {
            weekNumberTextView?.visibility = View.INVISIBLE
            goBackWeekButton?.visibility = View.GONE
            goForwardWeekButton?.visibility = View.GONE
        }
    }

    /**
     * The activity is checked last, so it wins when both it and the parent fragment implement
     * Listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is Listener) {
            listener = parentFragment as Listener
        }
        if (activity is Listener) {
            listener = activity as Listener
        }
    }

    /**
     * Injection must come first because the factory passed to ViewModelProviders is injected.
     * bindViews is posted and so runs only after this method returns and the dialog has its
     * content view.
     */
    override fun setupDialog(
        dialog: Dialog,
        style: Int
    ) {
        (activity!!.application as MainApplication).component.inject(this)
        viewModel =
            ViewModelProviders.of(this, viewModelFactory)
                .get(
                    LeaderboardViewModel::class.java
                )

        val contentView = View.inflate(
            context,
            R.layout.leaderboard_fragment_bottom_sheet,
            null
        )
        dialog.setContentView(contentView)

        // Defer view binding to the next main-thread message
        Handler().post { bindViews(contentView) }

        // After setContentView the inflated view sits in the sheet container of a
        // CoordinatorLayout; its behavior is cast to BottomSheetBehavior, and any other behavior
        // type throws ClassCastException.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior != null) {
            behavior as BottomSheetBehavior<*>
            behavior.setBottomSheetCallback(bottomSheetCallback)
            // Opens fully expanded instead of at the peek height.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    private fun bindLeaderboard(loggedInUser: LoggedInUserModel) {
        // Subscribe to new data
        leaderboardDisposable?.dispose()
        // Clears the old adapter so rows from an earlier binding are gone while the new stream
        // starts.
        friendsRecyclerView?.adapter = null
        // observeOn moves emissions to the main thread, since the subscriber touches views.
        val disposable = viewModel.observeLeaderboard()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { resource ->
                if (resource.isFetching) {
                    fetchingStatusView?.showFetching()
                }
                // Either a finished fetch or an error ends the fetching state; showResult gets
                // true only when there is an error.
                if (resource.isFetched || resource.error != null) {
                    fetchingStatusView?.showResult(resource.error != null)
                }

                resource.onData { cache, lastSuccessfulFetch, _, _, _ ->
                    val weekNumberToDisplay: String?
                    if (cache == null) {
                        loadingEmptyLayout?.setEmptyViewMessage(
                            getString(R.string.no_games_sport_leaderboard_empty_message)
                        )
                        loadingEmptyLayout?.showEmptyView(false)
                    } else {
                        friendsRecyclerView?.let { friendsRecyclerView ->
                            friendsRecyclerView.layoutManager =
                                LinearLayoutManager(activity ?: throw NullPointerException())
                            friendsRecyclerView.adapter =
                                LeaderboardAdapter(
                                    activity!!,
                                    cache,
                                    loggedInUser.id
                                )
                        }
                        loadingEmptyLayout?.setLoaded(false)
                    }
                    // The week comes from the first entry. For example, three entries with
                    // game_week "5" show "5" and ask the view model about both arrows for "5"; an
                    // empty list gives null, which hides the label and arrows.
                    weekNumberToDisplay = if (cache == null || cache.isEmpty()) {
                        null
                    } else {
                        cache[0]!!.game_week
                    }
                    updateWeekNumber(weekNumberToDisplay)
                    // The span from the last successful fetch to now, such as "3 minutes ago" for
                    // a fetch three minutes back, is put into the format string.
                    val lastUpdatedFormatString = getString(R.string.last_updated_date)
                    lastUpdatedTextView?.text =
                        String.format(
                            Locale.US,
                            lastUpdatedFormatString,
                            DateUtils.getRelativeTimeSpanString(
                                lastSuccessfulFetch.time,
                                Date().time,
                                0
                            )
                        )
                }
                // Without data, the same no-games message as a null cache is shown.
                resource.onNoData { _, _ ->
                    loadingEmptyLayout?.setEmptyViewMessage(
                        getString(R.string.no_games_sport_leaderboard_empty_message)
                    )
                    loadingEmptyLayout?.showEmptyView(false)
                }
            }.also { leaderboardDisposable = it }
        // Kept both here, so the lifecycle disposes it, and in leaderboardDisposable, so the next
        // bindLeaderboard call can replace it.
        lifecycleDisposable.add(disposable)
    }
}
