/*
 * Declares the Retrofit HTTP calls for login, profile, friends and games, and Retrofit builds the
 * implementation. Every call returns a Single of Result, so HTTP error codes and network failures
 * reach the caller inside the Result rather than as Single errors. Paths have no leading slash, so
 * each one resolves against the base URL the Retrofit instance was built with. Bodies are plain
 * request objects that a converter serialises; only updateProfile sends multipart form data.
 */
package app.network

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
import com.obrivio.fanblitz.service.vo.response.BlankVo
import com.obrivio.fanblitz.service.vo.response.GetAllGamesResponseVo
import com.obrivio.fanblitz.service.vo.response.GetCurrentlyLoggedInUserProfileResponseVo
import com.obrivio.fanblitz.service.vo.response.GetFriendResponseVo
import com.obrivio.fanblitz.service.vo.response.GetFriendsResponseVo
import com.obrivio.fanblitz.service.vo.response.GetLeaderboardsResponseVo
import com.obrivio.fanblitz.service.vo.response.GetSuggestedFriendsResponseVo
import com.obrivio.fanblitz.service.vo.response.LoginResponseVo
import com.obrivio.fanblitz.service.vo.response.MessageResponseVo
import com.obrivio.fanblitz.service.vo.response.UpdateProfileResponseVo

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
  @POST("login/facebook")
  fun facebookLogin(@Body body: FacebookLoginRequestBodyVo): Single<Result<LoginResponseVo>>

  @POST("login/email/passwordless")
  fun passwordlessEmailLogin(@Body body: PasswordlessEmailLoginRequestBodyVo): Single<Result<BlankVo>>

  /**
   * Uses the same users/friend path and POST method as acceptFriendRequestByFriendId, and only the
   * body type differs, so the server must tell the two apart by the fields sent.
   */
  @POST("users/friend")
  fun acceptFriendRequestByCode(@Body body: AcceptFriendRequestByCodeRequestBody): Single<Result<BlankVo>>

  /**
   * Returns a message body; confirmUpdatePhoneNumber posts to the nested confirm path of the same
   * resource.
   */
  @POST("me/phone_number")
  fun updatePhoneNumber(@Body body: UpdatePhoneNumberRequestBody): Single<Result<MessageResponseVo>>

  @POST("me/phone_number/confirm")
  fun confirmUpdatePhoneNumber(@Body body: ConfirmUpdatePhoneNumberRequestBody): Single<Result<MessageResponseVo>>

  /**
   * profilePhoto has no part name here, so its MultipartBody.Part must carry its own name.
   */
  @Multipart
  @POST("me")
  fun updateProfile(
      @Part("first_name") firstName: RequestBody,
      @Part("last_name") lastName: RequestBody,
      @Part profilePhoto: MultipartBody.Part
  ): Single<Result<UpdateProfileResponseVo>>

  /**
   * Uses the same me path as updateProfile, but with GET, so it reads the profile instead of
   * posting multipart changes.
   */
  @GET("me")
  fun getCurrentlyLoggedInUserProfile(): Single<Result<GetCurrentlyLoggedInUserProfileResponseVo>>

  @GET("users/friend")
  fun getFriendByCode(@Query("code") code: String): Single<Result<GetFriendResponseVo>>

  // Friends

  @GET("users/friends")
  fun getFriends(@Query("friend_id") friendId: Int): Single<Result<GetFriendsResponseVo>>

  /**
   * Sends friendRequestId as the friend_request_id query parameter, and the reply reuses
   * GetFriendsResponseVo, the same type getFriends returns.
   */
  @GET("users/friends/requests")
  fun getFriendRequests(@Query("friend_request_id") friendRequestId: Int): Single<Result<GetFriendsResponseVo>>

  @POST("users/friend/requests")
  fun sendFriendRequest(@Body body: SendFriendRequestRequestBody): Single<Result<MessageResponseVo>>

  @POST("users/friend")
  fun acceptFriendRequestByFriendId(@Body body: AcceptFriendRequestByFriendIdRequestBody): Single<Result<BlankVo>>

  /**
   * Uses POST even though it fetches suggestions, so the request criteria travel in a body instead
   * of query parameters.
   */
  @POST("users/friend/suggested")
  fun getSuggestedFriends(@Body body: GetSuggestedFriendsRequestBody): Single<Result<GetSuggestedFriendsResponseVo>>

  @HTTP(path = "users/friend", method = "DELETE", hasBody = true)
  fun deleteFriendOrRequest(@Body body: DeleteFriendOrRequestRequestBody): Single<Result<BlankVo>>

  // Games

  @GET("games")
  fun getAllGames(): Single<Result<GetAllGamesResponseVo>>

  /**
   * The sport string is sent as the sport query parameter, and Retrofit URL-encodes it.
   */
  @GET("games/leaderboards")
  fun getLeaderboards(@Query("sport") sport: String): Single<Result<GetLeaderboardsResponseVo>>

  /**
   * A successful reply carries only an empty BlankVo, so callers learn the outcome from the Result
   * status rather than from data.
   */
  @POST("games/winner")
  fun pickWinner(@Body body: PickWinnerRequestBody): Single<Result<BlankVo>>
}
