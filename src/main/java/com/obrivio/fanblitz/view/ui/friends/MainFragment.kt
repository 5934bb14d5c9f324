/*
 * Shows the games of the selected sport as a swipeable card stack, where a left swipe picks the
 * away team and a right swipe picks the home team. onCreate injects dependencies, gets the
 * GamesViewModel, applies any sport passed in the arguments and sets up an interstitial ad whose
 * callbacks log analytics events. onResume wires click handlers, refreshes the sport selector and
 * empty view, loads an ad, resets the progress bar total to 0 and subscribes to
 * viewModel.observeGame() on the main thread. Each emission either clears the stack and shows the
 * empty view, or builds a new layout manager and GameCardAdapter whose swipes record winners
 * through setWinner and advance the progress bar. The progress bar's max is shared state: it is
 * reset to 0 on resume and on a sport change, and only grows between resets.
 */
package com.obrivio.fanblitz.view.ui.friends

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import app.config.AppConfig
import app.core.support.AnalyticsEvent
import app.remoteconfig.RemoteConfig
import app.event.UnauthorizedEvent
import app.analytics.logging.Logger
import app.userdata.SportPreferences
import app.userdata.UserPreferences
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.GamesViewModel

import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.SportModel
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.activity.FriendsListActivity
import com.obrivio.fanblitz.view.ui.activity.LicensesActivity
import com.obrivio.fanblitz.view.ui.adapter.GameCardAdapter
import com.obrivio.fanblitz.view.ui.addfriend.EncourageAddFriendsDialog
import com.obrivio.fanblitz.view.ui.addfriend.LeaderboardBottomSheetDialogFragment
import com.obrivio.fanblitz.view.ui.plusAssign
import com.obrivio.fanblitz.view.ui.util.swipe
import com.obrivio.fanblitz.view.ui.widget.FetchingFreshDataStatusView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.StackFrom

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmResults

import org.greenrobot.eventbus.EventBus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class MainFragment : Fragment(),
        LeaderboardBottomSheetDialogFragment.Listener {

    companion object {
        /**
         * Bundle key for the sport code that newInstance(sport) stores and sportArgument reads
         * back.
         */
        private const val PICK_GAMES_ACTION_SPORT_KEY = "MainFragment.PICK_GAMES_ACTION_SPORT_KEY"

        fun newInstance(): MainFragment {
            return MainFragment()
        }

        /**
         * Stores the sport in the fragment arguments, so onCreate can pass it to
         * viewModel.selectSport before onResume starts observing games.
         */
        fun newInstance(sport: String): MainFragment {
            val mainFragment = MainFragment.newInstance()
            val bundle = Bundle()
            bundle.putString(PICK_GAMES_ACTION_SPORT_KEY, sport)
            mainFragment.arguments = bundle
            return mainFragment
        }
    }

    /**
     * Null when the fragment came from the no-argument newInstance() or the key is absent;
     * onCreate then leaves the view model's sport selection unchanged.
     */
    private val sportArgument: String?
        get() {
            return arguments?.getString(PICK_GAMES_ACTION_SPORT_KEY)
        }

    /**
     * The injected fields stay unset until onCreate calls component.inject(this); reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: AppViewModelFactory
    @Inject
    lateinit var eventBus: EventBus
    @Inject
    lateinit var userManager: UserPreferences
    @Inject
    lateinit var selectedSportManager: SportPreferences
    @Inject
    lateinit var logger: Logger
    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Assigned in onCreate; SportMenuItemListener reads this field directly through its fragment
     * reference.
     */
    private lateinit var viewModel: GamesViewModel
    /**
     * Created and given its listener in onCreate; reloaded from onResume, from onAdClosed and from
     * a completing swipe that could not show an ad.
     */
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Tags for the dialogs; the leaderboard sheet goes into childFragmentManager and the encourage
     * dialog into parentFragmentManager.
     */
    private val leaderboardSheetTag =
            ("leaderboardBottomSheetFragTag.${MainFragment::class.java.simpleName}")
    private val encourageAddFriendsTag =
            "encourageAddFriendsFragmentTag.${MainFragment::class.java.simpleName}"
    private val disposables =
            LifecycleCompositeDisposable.from(this)

    /**
     * Builds a fresh, empty AdRequest on each call; the outcome arrives through the AdListener set
     * in onCreate.
     */
    private fun loadInterstitialAd() {
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Sets the empty-state icon and message. The icon comes from visiting the selected sport with
     * SportIconMapper, falling back to goalposts when no sport is selected. The message depends on
     * hasGames() and getNextGameDate(), checked in that order.
     */
    private fun updateEmptyView() {
        val lastUpdated = viewModel.getNextGameDate()
        val hasGames = viewModel.hasGames()
        val sport = selectedSportManager.selectedSport
        val iconResId = sport?.accept(SportIconMapper()) ?: R.drawable.ic_goalposts

        val imageView = requireView().findViewById<ImageView>(
                R.id.main_frag_empty_view_imageview)
        imageView.setImageDrawable(
                ContextCompat.getDrawable(activity!!, iconResId))

        // When hasGames() is true, the end-of-season message is shown whatever the next game date
        // is.
        if (hasGames) {
            val msg = remoteConfig.endOfSeasonMessage
            val messageText = requireView().findViewById<TextView>(
                    R.id.main_frag_empty_view_message)
            messageText.text = msg
        } else if (lastUpdated == null) {
            val msg = getString(R.string.check_back_with_your_leaderboard_to_see_who_takes_the_bragging_rights)
            val messageText = requireView().findViewById<TextView>(
                    R.id.main_frag_empty_view_message)
            messageText.text = msg
        } else {
            val msg = remoteConfig.nextDayGamesAvailableMessage
            // The date is inserted only if the remote message contains the literal [date];
            // otherwise the message is shown unchanged.
            if (msg.contains("[date]")) {
                val messageText = requireView().findViewById<TextView>(
                        R.id.main_frag_empty_view_message)
                // The text returned by formatDate is used as a format pattern with Locale.US and
                // the date as its only argument. The date is rendered as "EEEE, MMMM d" in the
                // default locale, for example Saturday, March 4.
                val text = remoteConfig.formatDate(msg)
                messageText.text = java.lang.String.format(Locale.US, text, SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(lastUpdated))
            } else {
                val messageText = requireView().findViewById<TextView>(
                        R.id.main_frag_empty_view_message)
                messageText.text = msg
            }
        }
        // Bound on every call; setOnClickListener replaces the earlier listener, so repeated calls
        // leave one handler.
        val switchSportButton = requireView().findViewById<Button>(
                R.id.frag_main_switch_next_sport_button)
        switchSportButton.setOnClickListener { showSportMenu() }
    }

    /**
     * Shows the title the view model gives for the selected sport code, or
     * SportPreferences.noSportsMessage when that title is null.
     */
    private fun updateSportSelector() {
        val sportSelectorContainer = requireView().findViewById<LinearLayout>(
                R.id.frag_main_select_sport_container)
        sportSelectorContainer.setOnClickListener { showSportMenu() }
        val currentSport = requireView().findViewById<TextView>(
                R.id.frag_main_select_sport_current_sport_textview)
        this.viewModel.getSportTitle(selectedSportManager.selectedSportCode).let { sportTitle ->
            when {
                sportTitle != null -> currentSport.text = sportTitle
                else -> currentSport.text = SportPreferences.noSportsMessage
            }
        }
    }

    /**
     * Anchors a popup at the dropdown arrow and adds one item per sport from getSports(), each
     * with its own SportMenuItemListener. When the list is empty, a single item with
     * noSportsMessage is added instead, and clicking it does nothing.
     */
    private fun showSportMenu() {
        val popupView = requireView().findViewById<ImageView>(
                R.id.frag_main_select_sport_dropdown_arrow_imageview)
        val activity = activity!!
        val popupMenu = PopupMenu(activity,
                popupView)
        for (sport in viewModel.getSports()) {
            popupMenu.menu.add(sport.friendly_name)
                    .setOnMenuItemClickListener(SportMenuItemListener(sport, this, popupMenu))
        }
        if (this.viewModel.getSports().isEmpty()) {
            popupMenu.menu.add(SportPreferences.noSportsMessage)
                    .setOnMenuItemClickListener(NoOpMenuItemListener)
        }
        popupMenu.show()
    }

    /**
     * Reattaches handlers and refreshes the views before subscribing, so the selector and empty
     * view reflect the current selection even before the first emission.
     */
    override fun onResume() {
        super.onResume()
        val leaderboardBar = requireView().findViewById<LinearLayout>(
                R.id.main_frag_leaderboard_container)
        leaderboardBar.setOnClickListener {
            logger.onEvent(AnalyticsEvent.VIEW_LEADERBOARD, null)
            LeaderboardBottomSheetDialogFragment().show(childFragmentManager, leaderboardSheetTag)
        }
        updateSportSelector()
        updateEmptyView()
        loadInterstitialAd()
        val gameProgressBar = requireView().findViewById<ProgressBar>(
                R.id.main_frag_games_progressbar)
        // A zero max lets the first data emission set the total to its progressMax; the check
        // below only ever raises it.
        gameProgressBar.max = 0
        // Added on every onResume. The disposable container is tied to this fragment's lifecycle
        // through from(this).
        disposables += this.viewModel.observeGame()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { gamesResource ->
                    if (gamesResource.isFetching) {
                        // The fetching and result checks are independent, so a single emission can
                        // trigger both in this order.
                        requireView().findViewById<FetchingFreshDataStatusView>(
                                R.id.frag_main_fetching_fresh_data_view)
                                .showFetching()
                    }
                    // showResult gets true when the resource carries an error, whether or not
                    // isFetched is set.
                    if (gamesResource.isFetched || gamesResource.error != null) {
                        requireView().findViewById<FetchingFreshDataStatusView>(
                                R.id.frag_main_fetching_fresh_data_view)
                                .showResult(gamesResource.error != null)
                    }
                    // Removing the adapter empties the stack so the empty view underneath is
                    // visible.
                    gamesResource.onNoData { _: Boolean, _: Throwable? ->
                        requireView().findViewById<CardStackView>(R.id.main_frag_card_stack_view).adapter = null
                        updateEmptyView()
                    }
                    // A null list refreshes the selector and the empty view, and empties the card
                    // stack so that the empty view shows.
                    gamesResource.onData { games: RealmResults<GameModel>?, _: Date, _: Boolean, _: Boolean, _: Throwable? ->
                        if (games == null) {
                            requireView().findViewById<CardStackView>(R.id.main_frag_card_stack_view).adapter = null
                            updateSportSelector()
                            updateEmptyView()
                        } else {
                            // Caps the progress total at the picks still allowed this week
                            // (getRemainingGames). For example, 16 games
                            // with 3 picks left give 3, and 2 games with 3 picks left give 2.
                            val progressMax = Math.min(games.size, viewModel.getRemainingGames())
                            val gameProgressBar = requireView().findViewById<ProgressBar>(R.id.main_frag_games_progressbar)
                            // The total only rises between resets. For example, an emission with
                            // progressMax 3 followed by one with 2 leaves the max at 3.
                            if (progressMax > gameProgressBar.max) {
                                gameProgressBar.max = progressMax
                            }
                            updateEmptyView()
                            updateSportSelector()
                            // Each data emission builds a new layout manager and adapter; the
                            // swipe listener holds the games list from the emission that created
                            // it.
                            val cardLayoutManager = CardStackLayoutManager(activity, object : CardStackListener {
                                // Swiping left picks the away team, swiping right the home team.
                                override fun onCardSwiped(direction: Direction) {
                                    val currentGame = games[0]!!
                                    // setDirections(Direction.HORIZONTAL) further down allows only
                                    // left and right swipes, so the else branch is reached only
                                    // for another direction.
                                    val homeAway = when (direction) {
                                        Direction.Left -> GameModel.HomeAwayType.AWAY
                                        Direction.Right -> GameModel.HomeAwayType.HOME
                                        else -> throw RuntimeException("You cannot swipe any other direction.")
                                    }

                                    // Records the pick, then logs USER_PICKED_WINNER with the game
                                    // id, sport, picked team name and game week.
                                    viewModel.setWinner(currentGame.id, homeAway)
                                    val eventParams = Bundle()
                                    eventParams.putInt("game_id", currentGame.id)
                                    eventParams.putString("sport", currentGame.sport)

                                    val team = if (homeAway == GameModel.HomeAwayType.HOME)
                                        // The !! throws NullPointerException if the picked side's
                                        // team is null.
                                        currentGame.home_team!! else currentGame.away_team!!
                                    eventParams.putString("team", team.name)
                                    eventParams.putString("game_week", currentGame.game_week)
                                    logger.onEvent(AnalyticsEvent.USER_PICKED_WINNER, eventParams)

                                    val gameProgressBar = requireView().findViewById<ProgressBar>(R.id.main_frag_games_progressbar)
                                    // Captured before the increment because ProgressBar keeps
                                    // progress at most max. With max 3, the swipe taking progress
                                    // from 2 to 3 fires the completion block; the next swipe
                                    // starts at 3 and sees wasComplete true.
                                    val wasComplete = gameProgressBar.progress == gameProgressBar.max
                                    gameProgressBar.progress += 1
                                    // Completion analytics, the encourage dialog and the ad step
                                    // all run only on the swipe that brings the count to the
                                    // computed max, not on later swipes that it clamps there.
                                    if (!wasComplete && gameProgressBar.progress == gameProgressBar.max) {
                                        // Logs COMPLETE_SET_GAMES with the sport of the swiped
                                        // game.
                                        val eventParams = Bundle()
                                        eventParams.putString("sport", currentGame.sport)
                                        logger.onEvent(AnalyticsEvent.COMPLETE_SET_GAMES, eventParams)
                                        // The encourage-friends dialog appears only when
                                        // getFriendCount() returns 0.
                                        if (viewModel.getFriendCount() == 0) {
                                            val encourageDialog = EncourageAddFriendsDialog()
                                            // "Not now" only logs an event; "add friends" logs and
                                            // then opens the friends list through
                                            // onAddFriendsClicked.
                                            encourageDialog.listener = object : EncourageAddFriendsDialog.Listener {
                                                override fun onNotNow() {
                                                    logger.onEvent(AnalyticsEvent.NOT_NOW_ENCOURAGE_INVITE_FRIENDS, null)
                                                }

                                                override fun onAddFriends() {
                                                    logger.onEvent(AnalyticsEvent.ADD_FIRST_FRIEND_AFTER_ENCOURAGED, null)
                                                    onAddFriendsClicked()
                                                }
                                            }
                                            // Shown through parentFragmentManager, unlike the
                                            // leaderboard sheet, which uses childFragmentManager.
                                            encourageDialog.show(parentFragmentManager, encourageAddFriendsTag)
                                        }

                                        // When interstitialAd.isLoaded is false or remote config turns
                                        // ads off, loadInterstitialAd is called again instead of
                                        // show().
                                        if (interstitialAd.isLoaded && remoteConfig.shouldShowAds) {
                                            interstitialAd.show()
                                        } else {
                                            loadInterstitialAd()
                                        }
                                    }
                                }

                                // CardStackListener requires these callbacks; the screen reacts
                                // only to completed swipes.
                                override fun onCardDragging(direction: Direction?, ratio: Float) {

                                }

                                override fun onCardRewound() {

                                }

                                override fun onCardCanceled() {

                                }

                                override fun onCardAppeared(view: View?, position: Int) {

                                }

                                override fun onCardDisappeared(view: View?, position: Int) {

                                }

                            })
                            // Stacks cards from the bottom with two visible, spaced by a
                            // translation interval of 8.
                            cardLayoutManager.setStackFrom(StackFrom.Bottom)
                            cardLayoutManager.setVisibleCount(2)
                            cardLayoutManager.setTranslationInterval(8f)
                            cardLayoutManager.setDirections(Direction.HORIZONTAL)
                            requireView().findViewById<CardStackView>(
                                    R.id.main_frag_card_stack_view)
                                    .layoutManager = cardLayoutManager

                            // The adapter gets the same progressMax that was used for the progress
                            // bar.
                            val adapter = GameCardAdapter(games, progressMax)
                            // A tap on a team starts a programmatic swipe in the matching
                            // direction, so it goes through onCardSwiped just like a drag.
                            adapter.listener = object : GameCardAdapter.GameCardListener {
                                override fun onAwayTeamClicked() {
                                    val cardStackView = requireView().findViewById<CardStackView>(
                                            R.id.main_frag_card_stack_view)
                                    cardStackView.swipe(Direction.Left)
                                }

                                override fun onHomeTeamClicked() {
                                    val cardStackView = requireView().findViewById<CardStackView>(
                                            R.id.main_frag_card_stack_view)
                                    cardStackView.swipe(Direction.Right)
                                }
                            }
                            val cardStackView = requireView().findViewById<CardStackView>(
                                    R.id.main_frag_card_stack_view)
                            cardStackView.adapter = adapter
                        }
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflates without attaching; the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * Logout posts UnauthorizedEvent on the event bus for subscribers to handle, privacy opens the
     * configured URL in a viewer, licenses starts LicensesActivity, and contact opens an email
     * composer. Unknown items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.main_frag_menu_logout -> {
                eventBus.post(UnauthorizedEvent())
                return true
            }
            R.id.main_frag_menu_privacy_policy -> {
                val url = AppConfig.privacyPolicyUrl
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                return true
            }
            R.id.main_frag_menu_licenses -> {
                val intent = LicensesActivity.createIntent(activity!!)
                startActivity(Intent(intent))
                return true
            }
            R.id.main_frag_menu_contact -> {
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
                // recipient goes in EXTRA_EMAIL as an array.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppConfig.supportEmail))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_email_subject))
                val activity = this.activity!!
                // resolveActivity returns null when no installed app handles the intent; the toast
                // then names the support address instead.
                if (emailIntent.resolveActivity(activity.packageManager) != null) {
                    startActivity(Intent.createChooser(emailIntent, "Contact us via email:"))
                } else {
                    val noEmailText = java.lang.String.format(Locale.getDefault(), getString(R.string.no_email_app_installed),
                            AppConfig.supportEmail)
                    Toast.makeText(this.activity, noEmailText, Toast.LENGTH_LONG).show()
                    return true
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity!!.application as MainApplication).component.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(GamesViewModel::class.java)

        this.sportArgument?.let {
            // Applied here, before onResume subscribes, so the first observed games already belong
            // to the requested sport.
            viewModel.selectSport(it)
        }
        interstitialAd = InterstitialAd(activity)
        interstitialAd.setAdUnitId(getString(R.string.app_interstitial_ad_unit_id))
        // Every callback logs an event tagged with the same type_ad value; only onAdFailedToLoad
        // adds the error code.
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                val bundle = Bundle()
                bundle.putString("type_ad", "intertitial")
                bundle.putInt("error_code", errorCode)
                logger.onEvent(AnalyticsEvent.AD_FAILED_LOAD, bundle)
            }

            override fun onAdLoaded() {
                val bundle = Bundle()
                bundle.putString("type_ad", "intertitial")
                logger.onEvent(AnalyticsEvent.AD_SUCCESSFUL_LOAD, bundle)
            }

            // Logs USER_CLOSED_AD as well as USER_VIEWED_AD for an impression, in that order.
            override fun onAdImpression() {
                val bundleClick = Bundle()
                bundleClick.putString("type_ad", "intertitial")
                logger.onEvent(AnalyticsEvent.USER_CLOSED_AD, bundleClick)
                val bundle = Bundle()
                bundle.putString("type_ad", "intertitial")
                logger.onEvent(AnalyticsEvent.USER_VIEWED_AD, bundle)
            }

            override fun onAdClicked() {
                val bundle = Bundle()
                bundle.putString("type_ad", "intertitial")
                logger.onEvent(AnalyticsEvent.USER_CLICKED_AD, bundle)
            }

            // Logs the same closed and viewed pair as onAdImpression(), then calls loadInterstitialAd.
            override fun onAdClosed() {
                val bundleClick = Bundle()
                bundleClick.putString("type_ad", "intertitial")
                logger.onEvent(AnalyticsEvent.USER_CLOSED_AD, bundleClick)
                val bundle = Bundle()
                bundle.putString("type_ad", "intertitial")
                logger.onEvent(AnalyticsEvent.USER_VIEWED_AD, bundle)
                loadInterstitialAd()
            }
        })
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Called by the leaderboard sheet through its Listener interface, and by the encourage
     * dialog's add-friends action.
     */
    override fun onAddFriendsClicked() {
        val intent = FriendsListActivity.createIntent(activity!!)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_fragment_menu, menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Gives the empty-view icon for each sport: basketball for the four basketball leagues,
     * baseball for MLB, goalposts for both football leagues and hockey for NHL.
     */
    private class SportIconMapper : SportPreferences.Sport.SportVisitor<Int> {
        override fun visitNbaSport(): Int {
            return R.drawable.ic_basketball
        }

        override fun visitMensNcaaBasketball(): Int {
            return R.drawable.ic_basketball
        }

        override fun visitMlb(): Int {
            return R.drawable.ic_baseball
        }

        override fun visitNfl(): Int {
            return R.drawable.ic_goalposts
        }

        override fun visitWomensNba(): Int {
            return R.drawable.ic_basketball
        }

        override fun visitWomensNcaaBasketball(): Int {
            return R.drawable.ic_basketball
        }

        override fun visitNcaaFootball(): Int {
            return R.drawable.ic_goalposts
        }

        override fun visitNhl(): Int {
            return R.drawable.ic_hockey
        }
    }

    /**
     * Returning true marks the click as handled, so the placeholder item does nothing.
     */
    private object NoOpMenuItemListener : MenuItem.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            //intentional no op. We don't need this menu to trigger anything
            return true;
        }
    }

    /**
     * Selects the clicked sport in the shared view model and resets the progress bar max to 0, so
     * the next data emission sets a new total for that sport instead of keeping the previous
     * sport's larger one.
     */
    private class SportMenuItemListener(
            private val sport: SportModel,
            private val fragment: MainFragment,
            popupMenu: PopupMenu)
        : MenuItem.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            fragment.viewModel.selectSport(this.sport.code)
            val gameProgressBar = fragment.requireView().findViewById<ProgressBar>(
                    R.id.main_frag_games_progressbar)
            gameProgressBar.max = 0
            return true
        }
    }
}
