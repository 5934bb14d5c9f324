/*
 * Names one raw resource id per licence; const val compiles only while those R.raw fields are
 * compile-time constants.
 */
package app.licensing

import com.obrivio.fanblitz.R

/**
 * The raw resources holding the licence texts.
 */
object LicenseIds {
    const val apache_license_v20 = R.raw.apache_license_v20
    const val bsd_2_clause = R.raw.bsd_2_clause
    const val bsd_3_clause = R.raw.bsd_3_clause
    const val epl_v10 = R.raw.epl_v10
    const val gpl_30 = R.raw.gpl_30
    const val mit_license = R.raw.mit_license
}
