/*
 * Renders up to maxItems game matchup cards. Each card shows the home and away team's color,
 * ranking, name, records and points, plus the kickoff day and time in the New York time zone.
 * Binding reads each GameModel by position and needs both teams to be present. Taps on a team
 * background go to an optional listener, which learns only which side was tapped, not which game.
 * The holder looks up each card's views once and reuses them across binds.
 */
package com.obrivio.fanblitz.view.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.config.ordinalSuffix

import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.GameModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlin.math.min

class GameCardAdapter(private val games: List<GameModel>, private val maxItems: Int) :
    RecyclerView.Adapter<GameCardAdapter.GameCardViewHolder>() {
    
    /**
     * While this is null, taps on team backgrounds do nothing.
     */
    var listener: GameCardListener? = null
    
    /**
     * Caps the list: with 10 games and maxItems 3, only the first three cards are ever bound.
     */
    override fun getItemCount(): Int {
        return min(games.size, maxItems)
    }
    
    override fun onBindViewHolder(holder: GameCardViewHolder, position: Int) {
        val gameModel = games[position]
        // Both teams are force-unwrapped, so a game missing either one throws here.
        val homeTeam = gameModel.home_team!!
        val awayTeam = gameModel.away_team!!
        
        // Color.parseColor throws IllegalArgumentException if primary_color is not a color string
        // it can parse.
        holder.homeBackground.setBackgroundColor(Color.parseColor(homeTeam.primary_color))
        
        holder.homeBackground.setOnClickListener {
            listener?.onHomeTeamClicked()
        }
        
        // A ranking of 5 shows as "#5". An unranked team gets blank text so that a recycled card
        // does not keep an earlier ranking.
        holder.homeRanking.text = if (gameModel.home_ranking != null) {
            "#${gameModel.home_ranking}"
        } else {
            ""
        }
        
        holder.homeName.text = homeTeam.userReadableName()
        
        // The text is blank when there is no conference record; otherwise it is the record
        // followed by "conf.".
        holder.homeConferenceRecord.text = if (gameModel.home_record_conf == null) {
            ""
        } else {
            String.format(Locale.US, "%s conf.", gameModel.home_record_conf)
        }
        
        holder.homeOverallRecord.text =
            String.format(Locale.US, "%s overall", gameModel.home_record_overall)

        holder.homePoints.text = "${gameModel.home_team_win_points}"
        
        holder.awayBackground.setBackgroundColor(Color.parseColor(awayTeam.primary_color))
        
        holder.awayBackground.setOnClickListener {
            listener?.onAwayTeamClicked()
        }
        
        holder.awayRanking.text = if (gameModel.away_ranking != null) {
            "#${gameModel.away_ranking}"
        } else {
            ""
        }
        
        holder.awayName.text = awayTeam.userReadableName()
        
        holder.awayConferenceRecord.text = if (gameModel.away_record_conf == null) {
            ""
        } else {
            String.format(Locale.US, "%s conf.", gameModel.away_record_conf)
        }
        
        holder.awayOverallRecord.text =
            String.format(Locale.US, "%s overall", gameModel.away_record_overall)

        holder.awayPoints.text = "${gameModel.away_team_win_points}"

        // Day and month names follow the device locale, but the zone is fixed, so every user sees
        // the same calendar day wherever they are.
        val dateFormat = SimpleDateFormat("EEEE, MMMM d", Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("America/New_York")
        
        // The day number for the suffix comes from a calendar in the same zone as the formatter,
        // so it matches the printed day. For example, a kickoff at 01:00 UTC on the 4th is the
        // evening of the 3rd in New York, and both parts say 3.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US)
        calendar.time = gameModel.kickoff
        
        // The pattern's output ends in the bare day number, so ordinalSuffix is attached directly
        // after it.
        holder.kickoffDay.text = String.format(
            Locale.US,
            "%s%s",
            dateFormat.format(gameModel.kickoff),
            calendar[Calendar.DATE].ordinalSuffix
        )
        
        val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
        timeFormat.timeZone = TimeZone.getTimeZone("America/New_York")
        // The label after the time is the literal text EST; it is not taken from the formatter.
        holder.kickoffTime.text = String.format(Locale.US, "%s EST", timeFormat.format(gameModel.kickoff))
    }
    
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GameCardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.swipe_game_card, parent, false)
        return GameCardViewHolder(view)
    }
    
    interface GameCardListener {
        
        fun onHomeTeamClicked()
        fun onAwayTeamClicked()
    }
    
    class GameCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        
        val homeBackground: View = view.findViewById(R.id.home_team_background)
        val awayBackground: View = view.findViewById(R.id.away_team_background)
        
        val homeRanking: TextView = view.findViewById(R.id.home_team_ranking)
        val awayRanking: TextView = view.findViewById(R.id.away_team_ranking)
        
        val homeName: TextView = view.findViewById(R.id.home_team_name)
        val awayName: TextView = view.findViewById(R.id.away_team_name)

        val homeConferenceRecord: TextView = view.findViewById(R.id.home_team_conference_record)
        val awayConferenceRecord: TextView = view.findViewById(R.id.away_team_conference_record)

        val homeOverallRecord: TextView = view.findViewById(R.id.home_team_overall_record)
        val awayOverallRecord: TextView = view.findViewById(R.id.away_team_overall_record)

        val homePoints: TextView = view.findViewById(R.id.home_team_game_points_value)
        val awayPoints: TextView = view.findViewById(R.id.away_team_game_points_value)

        val kickoffDay: TextView = view.findViewById(R.id.kickoff_time_day)
        val kickoffTime: TextView = view.findViewById(R.id.kickoff_time_time)
    }
}
