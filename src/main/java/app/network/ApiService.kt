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

import g.a.s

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

/**
 * Each call emits a Result, so HTTP and network failures arrive as values rather than stream
 * errors.
 */
interface ApiService {
  @POST("login/facebook")
  fun loginWithFacebook(@Body body: FacebookLoginRequestBodyVo): s<Result<LoginResponseVo>>

  @POST("login/email/passwordless")
  fun loginWithPasswordlessEmail(@Body body: PasswordlessEmailLoginRequestBodyVo): s<Result<BlankVo>>

  /**
   * This shares its path and method with acceptFriendRequestByFriendId. The body alone tells the
   * server which kind of accept is meant.
   */
  @POST("users/friend")
  fun acceptFriendRequestByCode(@Body body: AcceptFriendRequestByCodeRequestBody): s<Result<BlankVo>>

  @POST("me/phone_number")
  fun updatePhoneNumber(@Body body: UpdatePhoneNumberRequestBody): s<Result<MessageResponseVo>>

  @POST("me/phone_number/confirm")
  fun confirmPhoneNumberUpdate(@Body body: ConfirmUpdatePhoneNumberRequestBody): s<Result<MessageResponseVo>>

  /**
   * picture has no part name here, so its MultipartBody.Part must carry its own name.
   */
  @Multipart
  @POST("me")
  fun updateProfile(
      @Part("first_name") firstName: RequestBody,
      @Part("last_name") lastName: RequestBody,
      @Part picture: MultipartBody.Part
  ): s<Result<UpdateProfileResponseVo>>

  @GET("me")
  fun getCurrentUserProfile(): s<Result<GetCurrentlyLoggedInUserProfileResponseVo>>

  /**
   * Singular "friend" looks up by code. Plural "friends" lists friends.
   */
  @GET("users/friend")
  fun getFriendByCode(@Query("code") code: String): s<Result<GetFriendResponseVo>>

  // Friends

  @GET("users/friends")
  fun getFriends(@Query("friend_id") friendId: Int): s<Result<GetFriendsResponseVo>>

  /**
   * Requests are keyed by friend_request_id, not friend_id.
   */
  @GET("users/friends/requests")
  fun getFriendRequests(@Query("friend_request_id") friendRequestId: Int): s<Result<GetFriendsResponseVo>>

  @POST("users/friend/requests")
  fun sendFriendRequest(@Body body: SendFriendRequestRequestBody): s<Result<MessageResponseVo>>

  @POST("users/friend")
  fun acceptFriendRequestByFriendId(@Body body: AcceptFriendRequestByFriendIdRequestBody): s<Result<BlankVo>>

  /**
   * Suggestions are fetched with POST because the request carries a body.
   */
  @POST("users/friend/suggested")
  fun getSuggestedFriends(@Body body: GetSuggestedFriendsRequestBody): s<Result<GetSuggestedFriendsResponseVo>>

  @HTTP(path = "users/friend", method = "DELETE", hasBody = true)
  fun deleteFriendOrRequest(@Body body: DeleteFriendOrRequestRequestBody): s<Result<BlankVo>>

  // Games

  @GET("games")
  fun getAllGames(): s<Result<GetAllGamesResponseVo>>

  /**
   * Leaderboards are fetched per sport. The sport is passed as a query string.
   */
  @GET("games/leaderboards")
  fun getLeaderboards(@Query("sport") sport: String): s<Result<GetLeaderboardsResponseVo>>

  @POST("games/winner")
  fun pickWinner(@Body body: PickWinnerRequestBody): s<Result<BlankVo>>
}
