/*
 * Implements MessageResponse with LeaderboardModel and GameWeekModel lists and a missing_data
 * flag; every field is non-null.
 */
package com.obrivio.fanblitz.service.vo.response

import com.obrivio.fanblitz.service.model.GameWeekModel
import com.obrivio.fanblitz.service.model.LeaderboardModel

class GetLeaderboardsResponseVo(override val message: String, val leaderboards: List<LeaderboardModel>,
                                val game_weeks: List<GameWeekModel>, val missing_data: Boolean) : MessageResponse
