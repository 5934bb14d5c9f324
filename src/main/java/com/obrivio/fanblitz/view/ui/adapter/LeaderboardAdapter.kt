/*
 * Lists leaderboard entries from live Realm results, one row per entry. Each row shows the user's
 * circle-cropped photo, a rank counted from 1, the full name and the score, and the current user's
 * row is drawn in accent colors. Passing true to the Realm adapter base lets it refresh the list
 * as the results change. The base class also supplies the item count from those results. A
 * position outside the results is bound from a synthesized entry instead of a stored one.
 */
package com.obrivio.fanblitz.view.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView


import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.LeaderboardModel
import com.obrivio.fanblitz.service.model.UserModel

import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

import java.util.ArrayList
import java.util.Locale

class LeaderboardAdapter(
    private val context: Context, 
    private val data: RealmResults<LeaderboardModel>,
    private val currentUserId: Int
) :
    RealmRecyclerViewAdapter<LeaderboardModel, LeaderboardAdapter.LeaderboardViewHolder>(data, true) {
    
    private val leaderboardUsers = ArrayList<UserModel>()
    
    override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
        
        // The fallback reads data[0], so it needs at least one stored entry.
        val leaderboardModel: LeaderboardModel = if (position in 0..data.lastIndex) {
            data[position]
        } else {
            // Fallback row built from the first entry's sport and game week
            LeaderboardModel(
                0,
                data[0]!!.sport, 
                data[0]!!.game_week, 
                0,
                leaderboardUsers[0]
            )
        }
        
        // The placeholder shows while the image loads and also replaces a failed load. The user
        // must be non-null, or the !! throws before the load starts.
        Glide.with(context)
            .load(leaderboardModel.user!!.profile_picture)
            .placeholder(R.drawable.ic_user_placeholder)
            .error(R.drawable.ic_user_placeholder)
            .apply(RequestOptions.circleCropTransform())
            .into(holder.profilePhoto)
        
        // The rank comes from the list position, not from the model; position 0 prints "1.".
        holder.rowId.text = String.format(Locale.US, "%s.", (position + 1).toString())
        holder.userName.text = leaderboardModel.user!!.getFullName()
        holder.gameWeekScore.text = leaderboardModel.user_score.toString()
        
        // Both branches set all four colors because holders are recycled. Without the else, a row
        // once used for the current user would keep its highlight when rebound to someone else.
        if (leaderboardModel.user!!.id == currentUserId) {
            holder.rowId.setTextColor(ContextCompat.getColor(context, R.color.accent))
            holder.userName.setTextColor(ContextCompat.getColor(context, R.color.accent))
            holder.gameWeekScore.setTextColor(ContextCompat.getColor(context, R.color.accent))
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.leaderboard_user_row_highlight))
        } else {
            holder.rowId.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            holder.userName.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            holder.gameWeekScore.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardViewHolder {
        val view: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.adapter_leaderboard, parent, false)
        return LeaderboardViewHolder(view)
    }
    
    /**
     * The !! on each lookup makes a layout that lacks any of these ids fail when the holder is
     * created, not later during binding.
     */
    class LeaderboardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        
        val profilePhoto: ImageView = view.findViewById(R.id.leaderboard_adap_profile_photo_imageview)!!
        
        val rowId: TextView = view.findViewById(R.id.leaderboard_adap_row_id_textview)!!
        
        val userName: TextView = view.findViewById(R.id.leaderboard_adap_user_name_textview)!!
        
        val gameWeekScore: TextView = view.findViewById(R.id.leaderboard_adap_game_week_score_textview)!!
    }
}
