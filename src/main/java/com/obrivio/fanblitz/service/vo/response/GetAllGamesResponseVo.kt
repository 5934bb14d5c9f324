/*
 * Implements MessageResponse with lists of GameModel and SportModel plus a missing_data flag; all
 * fields are non-null.
 */
package com.obrivio.fanblitz.service.vo.response

import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.SportModel

class GetAllGamesResponseVo(override val message: String, val games: List<GameModel>, val sports: List<SportModel>,
                            val missing_data: Boolean): MessageResponse
