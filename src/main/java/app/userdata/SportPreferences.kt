/*
 * Stores the selected sport as a string code in SharedPreferences and maps that code to a Sport
 * constant. The setter writes with commit. selectedSport re-reads the code on each access and maps
 * it through a fixed table, returning null for a missing or unknown code. Each Sport constant
 * dispatches to its own SportVisitor method, so callers can compute per-sport values without
 * writing a when over the enum.
 */
package app.userdata

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.obrivio.fanblitz.service.model.SharedPrefersKeys

open class SportPreferences(private val prefs: SharedPreferences) {

    var selectedSportCode: String?
        get() = prefs.getString(SharedPrefersKeys.currentlySelectedSportCodeKey, null)
        @SuppressLint("ApplySharedPref")
        set(sportCode) {
            prefs.edit()
                .putString(SharedPrefersKeys.currentlySelectedSportCodeKey, sportCode)
                .commit()
        }

    val selectedSport: Sport?
        get() {
            // Codes match exactly and are case-sensitive: "nba" gives Sport.NBA, while "NBA" or a
            // missing key gives null.
            return when (selectedSportCode) {
                "mlb" -> Sport.MLB
                "nba" -> Sport.NBA
                "nhl" -> Sport.NHL
                "nfl" -> Sport.NFL
                "womens_nba" -> Sport.WOMENS_NBA
                "mens_ncaa_basketball" -> Sport.MENS_NCAA_BASKETBALL
                "womens_ncaa_basketball" -> Sport.WOMENS_NCAA_BASKETBALL
                "ncaa_football" -> Sport.NCAA_FOOTBALL
                else -> null
            }
        }

    enum class Sport {
        NFL {
            // The visitor is typed SportVisitor<out E>, so a visitor that produces a subtype of E
            // can be passed and its result read as E.
            override fun <E> accept(visitor: SportVisitor<out E>): E {
                return visitor.visitNfl()
            }
        },
        NCAA_FOOTBALL {
            override fun <E> accept(visitor: SportVisitor<out E>): E {
                return visitor.visitNcaaFootball()
            }
        },
        MENS_NCAA_BASKETBALL {
            override fun <E> accept(visitor: SportVisitor<out E>): E {
                return visitor.visitMensNcaaBasketball()
            }
        },
        WOMENS_NCAA_BASKETBALL {
            override fun <E> accept(visitor: SportVisitor<out E>): E {
                return visitor.visitWomensNcaaBasketball()
            }
        },
        NBA {
            override fun <E> accept(visitor: SportVisitor<out E>): E {
                return visitor.visitNbaSport()
            }
        },
        WOMENS_NBA {
            override fun <E> accept(visitor: SportVisitor<out E>): E {
                return visitor.visitWomensNba()
            }
        },
        NHL {
            override fun <E> accept(visitor: SportVisitor<out E>): E {
                return visitor.visitNhl()
            }
        },
        MLB {
            override fun <E> accept(visitor: SportVisitor<out E>): E {
                return visitor.visitMlb()
            }
        };

        /**
         * Every constant must override this. Adding a constant forces a new override, and adding a
         * visitor method forces every SportVisitor implementation to handle it.
         */
        abstract fun <E> accept(visitor: SportVisitor<out E>): E

        interface SportVisitor<E> {
            fun visitNbaSport(): E
            fun visitMensNcaaBasketball(): E
            fun visitMlb(): E
            fun visitNfl(): E
            fun visitWomensNba(): E
            fun visitWomensNcaaBasketball(): E
            fun visitNcaaFootball(): E
            fun visitNhl(): E
        }
    }

    companion object {
        val noSportsMessage: String = "(no sports available)"
    }
}
