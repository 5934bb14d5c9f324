/*
 * Names the same six licences as LicenseIds, in the same order.
 */
package app.licensing.model

enum class LicenseType {
    APACHE_LICENSE_20, BSD_2_CLAUSE, BSD_3_CLAUSE, EPL_10, GPL_30, MIT_LICENSE
}
