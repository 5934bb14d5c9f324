/*
 * Exercises ApiService end to end against the test server, with the client built from the same
 * interceptors as the app: activity logging, connectivity, missing-data notification and the
 * header interceptor. call() blocks on a Retrofit Result and hands it to ApiResultProcessor; ok()
 * also requires that there is no error and returns the body. The token in AccessTokenStore decides
 * which server user a request acts as, so tests switch users by changing tokens.accessToken
 * between calls. The failure tests reach each error type by setting failWith, stopping the server
 * or removing the active network.
 */
package app.network

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import app.analytics.logging.CompositeLogger
import app.analytics.logging.ConsoleLogger
import app.analytics.logging.CrashlyticsLogger
import app.analytics.logging.FirebaseLogger
import app.config.ServerUrls
import app.core.support.ApiResultProcessor
import app.error.BadRequestException
import app.error.AccessDeniedException
import app.error.NoInternetException
import app.error.NetworkConnectionException
import app.error.ServerException
import app.error.ServiceUnavailableException
import app.error.RateLimitException
import app.error.UnauthorizedException
import app.error.UnknownException
import app.error.kind.ErrorKind
import app.error.kind.ErrorKindTypeAdapter
import app.event.UnauthorizedEvent
import app.format.toFormDataRequestBody
import app.notifications.NotificationChannels
import app.userdata.AccessTokenStore
import com.google.gson.GsonBuilder
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.adapter.GsonJsonAdapter
import com.obrivio.fanblitz.service.deserializers.DateDeserializer
import com.obrivio.fanblitz.service.vo.Contact
import com.obrivio.fanblitz.service.vo.request.AcceptFriendRequestByCodeRequestBody
import com.obrivio.fanblitz.service.vo.request.AcceptFriendRequestByFriendIdRequestBody
import com.obrivio.fanblitz.service.vo.request.ConfirmUpdatePhoneNumberRequestBody
import com.obrivio.fanblitz.service.vo.request.DeleteFriendOrRequestRequestBody
import com.obrivio.fanblitz.service.vo.request.FacebookLoginRequestBodyVo
import com.obrivio.fanblitz.service.vo.request.GetSuggestedFriendsRequestBody
import com.obrivio.fanblitz.service.vo.request.PasswordlessEmailLoginRequestBodyVo
import com.obrivio.fanblitz.service.vo.request.PickWinnerRequestBody
import com.obrivio.fanblitz.service.vo.request.SendFriendRequestRequestBody
import com.obrivio.fanblitz.service.vo.request.UpdatePhoneNumberRequestBody
import com.obrivio.fanblitz.service.vo.response.MessageResponse
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.Result
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import server.ApiServer
import java.util.Date

/** ApiService and ApiResultProcessor against the stand-in server (stubs/server), each endpoint once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiServiceTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val tokens = AccessTokenStore(context.getSharedPreferences("test", Context.MODE_PRIVATE))
    private val server = ApiServer().start().also { System.setProperty("fanblitz.apiUrl", it.url) }
    /**
     * A private bus passed to ConnectivityInterceptor; the listener registered later hears the
     * unauthorized event on it, and the count stays limited to this test.
     */
    private val eventBus = EventBus.builder().build()
    /**
     * The same ConnectivityManager the interceptor is given; the last failure test clears its
     * active network through the shadow.
     */
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // As AppModule.provideGson, provideAppLogger and provideRetrofit (AppModule is not in the build yet).
    private val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer())
            .registerTypeAdapter(ErrorKind::class.java, ErrorKindTypeAdapter()).create()
    private val logger = CompositeLogger(listOf(CrashlyticsLogger(), FirebaseLogger(context), ConsoleLogger()))
    private val processor = ApiResultProcessor(context, logger, GsonJsonAdapter(gson))
    /**
     * Application interceptors run in the order they are added, each handing the call on to the
     * next; HeaderInterceptor is a network interceptor and so works on the request actually sent.
     */
    private val service: ApiService = Retrofit.Builder()
            .client(OkHttpClient.Builder()
                    .addInterceptor(ActivityLogInterceptor(logger))
                    .addInterceptor(ConnectivityInterceptor(context, eventBus, connectivity))
                    .addInterceptor(MissingDataResponseInterceptor(context, NotificationChannels(context)))
                    .addNetworkInterceptor(HeaderInterceptor(context, tokens)).build())
            .baseUrl(ServerUrls.apiUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiService::class.java)

    @After fun stopServer() {
        server.stop()
        System.clearProperty("fanblitz.apiUrl")
    }

    /**
     * Result wraps both HTTP errors and I/O failures, so every outcome reaches processResult
     * instead of being thrown from blockingGet.
     */
    private fun <T : MessageResponse> call(single: Single<Result<T>>) = processor.processResult(single.blockingGet())

    /**
     * The error message is used as the assertion message, so a failing step reports the server's
     * reason.
     */
    private fun <T : MessageResponse> ok(single: Single<Result<T>>): T =
            call(single).also { assertFalse(it.message, it.hasError()) }.body!!

    /**
     * Counts UnauthorizedEvents posted on the test's bus.
     */
    class UnauthorizedListener {
        var heard = 0
        @Subscribe fun onEvent(event: UnauthorizedEvent) { heard++ }
    }

    @Test fun accountEndpointsLogInUpdateTheProfileAndAddAPhoneNumber() {
        val login = ok(service.facebookLogin(FacebookLoginRequestBodyVo("fb-ann")))
        assertEquals("Ann", login.user.first_name)
        assertEquals(listOf(2), login.friends.map { it.id })
        ok(service.passwordlessEmailLogin(PasswordlessEmailLoginRequestBodyVo("new@example.com")))
        // The token from the passwordless login link is read back from the server and stored, so
        // the next calls act as the new user with that email.
        tokens.accessToken = server.sentLinks.getValue("new@example.com")
        // Three known bytes, so the picture served back can be compared byte for byte.
        val photo = MultipartBody.Part.createFormData("profile_photo", "me.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
        ok(service.updateProfile("Eve".toFormDataRequestBody(), "Moss".toFormDataRequestBody(), photo))
        val me = ok(service.getCurrentlyLoggedInUserProfile()).user
        assertEquals("new@example.com Eve Moss", "${me.email} ${me.first_name} ${me.last_name}")
        // Fetches the profile's picture URL with a plain client, outside ApiService.
        val served = OkHttpClient().newCall(Request.Builder().url(me.profile_picture!!).build()).execute().body()!!.bytes()
        assertArrayEquals(byteArrayOf(1, 2, 3), served)
        ok(service.updatePhoneNumber(UpdatePhoneNumberRequestBody("+1 555 010 0005")))
        // The confirmation code is the one the server recorded as sent to this number.
        ok(service.confirmUpdatePhoneNumber(ConfirmUpdatePhoneNumberRequestBody(server.sentCodes.getValue("+1 555 010 0005"))))
        assertTrue(ok(service.getCurrentlyLoggedInUserProfile()).user.phone_number_added)
    }

    @Test fun friendEndpointsRequestAcceptListDeleteAndSuggest() {
        tokens.accessToken = "token-ann"
        assertEquals("Dan", ok(service.getFriendByCode("DAN234")).friend.first_name)
        ok(service.sendFriendRequest(SendFriendRequestRequestBody("DAN234")))
        val requests = ok(service.getFriendRequests(0)).requests!!
        // Right after sending, user 1's request list shows user 3, found by DAN234, as pending.
        assertEquals(listOf(3 to true), requests.map { it.id to it.pending })
        ok(service.acceptFriendRequestByFriendId(AcceptFriendRequestByFriendIdRequestBody(3)))
        // Switches to user 3's token; that user's requests show user 1, and the request is
        // accepted by user 1's friend code.
        tokens.accessToken = "token-dan"
        assertEquals(listOf(1), ok(service.getFriendRequests(0)).requests!!.map { it.id })
        ok(service.acceptFriendRequestByCode(AcceptFriendRequestByCodeRequestBody("ANN234")))
        tokens.accessToken = "token-ann"
        val friends = ok(service.getFriends(0))
        // Back as user 1, friends 2, 3 and 4 fit on the first page.
        assertEquals(listOf(2, 3, 4), friends.friends!!.map { it.id })
        assertTrue(friends.isLastPage())
        ok(service.deleteFriendOrRequest(DeleteFriendOrRequestRequestBody(2)))
        assertEquals(listOf(3, 4), ok(service.getFriends(0)).friends!!.map { it.id })
        // The contact with an email matches user 2 in the app; the contact with nothing to match
        // comes back as not in the app.
        val suggested = ok(service.getSuggestedFriends(GetSuggestedFriendsRequestBody(listOf(
                Contact("Ben", listOf("BEN@example.com"), null), Contact("Zoe", null, null)))))
        assertEquals(listOf(2), suggested.in_app.map { it.id })
        assertEquals("Zoe", suggested.not_in_app.single().contact_name)
    }

    @Test fun gameEndpointsListGamesTakePicksAndScoreLeaderboards() {
        tokens.accessToken = "token-ann"
        val games = ok(service.getAllGames())
        // Five games; index 2 is game 3, whose kickoff is still ahead, so it can be picked.
        assertEquals(listOf(1, 2, 3, 4, 5), games.games.map { it.id })
        assertEquals("Harbor City Hawks (Harbor City)", games.games[0].home_team!!.name)
        assertTrue(games.games[2].kickoff.after(Date()))
        assertFalse(games.missing_data)
        ok(service.pickWinner(PickWinnerRequestBody(3, "away")))
        // Game 3 ends 7 to 14, an away win, which matches the away pick just made.
        server.state.games[2].apply { final_home_score = 7; final_away_score = 14 }
        val boards = ok(service.getLeaderboards("nfl"))
        assertEquals(listOf("1", "2"), boards.game_weeks.map { it.game_week })
        // Keys read week/user id: user 2 scores 3 in week 1 and 0 in week 2, user 1 scores 1 in
        // each week.
        assertEquals(mapOf("1/1" to 1, "1/2" to 3, "2/1" to 1, "2/2" to 0),
                boards.leaderboards.associate { "${it.game_week}/${it.user!!.id}" to it.user_score })
    }

    @Test fun processorMapsEachFailureToItsError() {
        tokens.accessToken = "token-ben"
        // An unknown friend code becomes an UnknownException that carries the server's message.
        val unknownCode = call(service.getFriendByCode("NOPE22")).error
        assertTrue(unknownCode is UnknownException)
        assertEquals("No one has the friend code NOPE22.", unknownCode!!.message)
        // Suggested friends are refused to this user, which maps to AccessDeniedException.
        assertTrue(call(service.getSuggestedFriends(GetSuggestedFriendsRequestBody(listOf()))).error is AccessDeniedException)
        // A number already in use comes back as a ServerException whose kind is PhoneNumberTaken.
        val taken = call(service.updatePhoneNumber(UpdatePhoneNumberRequestBody("+1 555 010 0001"))).error as ServerException
        assertEquals(ErrorKind.PhoneNumberTaken(), taken.getKind())
        // The code 1234 is answered with the Expired kind.
        val expired = call(service.confirmUpdatePhoneNumber(ConfirmUpdatePhoneNumberRequestBody("1234"))).error as ServerException
        assertEquals(ErrorKind.Expired(), expired.getKind())

        val listener = UnauthorizedListener().also { eventBus.register(it) }
        tokens.accessToken = "not-a-token"
        // An unknown token gives UnauthorizedException and posts exactly one UnauthorizedEvent on
        // the bus.
        assertTrue(call(service.getAllGames()).error is UnauthorizedException)
        assertEquals(1, listener.heard)

        // 429 maps to RateLimitException with the app's rate-limit string as its message, and 503
        // maps to ServiceUnavailableException.
        server.failWith = 429
        assertEquals(context.getString(R.string.error_rate_limiting_response), (call(service.getAllGames()).error as RateLimitException).message)
        server.failWith = 503
        assertTrue(call(service.getAllGames()).error is ServiceUnavailableException)
        // With the server stopped the connection fails, giving NetworkConnectionException; once
        // the active network is also cleared the result is NoInternetException, so the missing
        // network takes precedence over the failed connection.
        server.stop()
        assertEquals(context.getString(R.string.error_network_connection_issue), (call(service.getAllGames()).error as NetworkConnectionException).message)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertTrue(call(service.getAllGames()).error is NoInternetException)
    }

    @Test fun callersOwnMapperRunsBeforeTheFixedMappings() {
        // AccountRepository.loginWithFacebook maps a 400 to its own BadRequestException.
        val login = { service.facebookLogin(FacebookLoginRequestBodyVo("fb-unknown")).blockingGet() }
        // The caller's mapper sees the status code first; a null from it hands the response to the
        // fixed mapping, which turns the same 400 into UnknownException.
        val mapped = processor.processResult(login()) { code, _, _, _ -> if (code == 400) BadRequestException("Retry") else null }
        assertTrue(mapped.error is BadRequestException)
        assertTrue(processor.processResult(login()) { _, _, _, _ -> null }.error is UnknownException)
    }

    @Test fun headerInterceptorSendsVersionEnvironmentAndStoredToken() {
        var sent: Request? = null
        // The second network interceptor runs after HeaderInterceptor, so it captures the request
        // with the headers already added.
        val client = OkHttpClient.Builder().addNetworkInterceptor(HeaderInterceptor(context, tokens))
                .addNetworkInterceptor { chain -> chain.proceed(chain.request().also { sent = it }) }.build()
        client.newCall(Request.Builder().url(server.url + "games").build()).execute().close()
        assertEquals("0.2.0", sent!!.header("accept-version"))
        assertEquals(context.getString(R.string.app_env), sent!!.header("app-environment"))
        // With no stored token no Authorization header is sent; once a token is stored it is sent
        // as a Bearer value.
        assertNull(sent!!.header("Authorization"))
        tokens.accessToken = "token-ann"
        client.newCall(Request.Builder().url(server.url + "games").build()).execute().close()
        assertEquals("Bearer token-ann", sent!!.header("Authorization"))
    }

    @Test fun missingDataInterceptorNotifiesOnlyWhenAResponseSaysDataIsMissing() {
        tokens.accessToken = "token-ann"
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        ok(service.getLeaderboards("nfl"))
        // A normal leaderboard response triggers no notification.
        assertEquals(0, notifications.allNotifications.size)
        // Clearing a final score makes the server flag missing_data, and exactly one notification
        // with the missing-data title is posted.
        server.state.games[0].final_home_score = null
        assertTrue(ok(service.getAllGames()).missing_data)
        assertEquals(context.getString(R.string.missing_data_notification_title),
                notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }
}
