/*
 * Pairs an integer game_id with a home_or_away String that accepts any value.
 */
package com.obrivio.fanblitz.service.vo.request

class PickWinnerRequestBody(val game_id: Int, val home_or_away: String)
