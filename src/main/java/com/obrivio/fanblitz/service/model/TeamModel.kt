package com.obrivio.fanblitz.service.model

import io.realm.RealmObject

open class TeamModel(
    var id: Int = 0,
    var name: String = "",
    var sport: String = "",
    var primary_color: String = "",
    var secondary_color: String = ""
) : RealmObject() {
    /**
     * Example: "San Francisco Giants (San Fran)" becomes "SFG San Fran", the initials before "("
     * plus the bracket text without ")". Text after a second "(" is dropped.
     */
    fun userReadableName(): String {
        // If no brackets, just return the original name and don't try to do anything fancy
        if (!name.contains('(')) {
            return name
        }

        // San Francisco Giants (San Fran)
        val teamNameAsArray = name.split("(")

        // San Francisco Giants
        val theFirstPartOfName = teamNameAsArray[0]

        // SFG
        val shortenedFormalNameAboutTeamCity = theFirstPartOfName.trim()
            .split(" ")
            .map { nameWordAsString -> nameWordAsString.take(1) }
            .joinToString("")

        // The second part of the name here would be "San Fran"
        return shortenedFormalNameAboutTeamCity + " " + teamNameAsArray[1].trim().trim(')')
    }
}
