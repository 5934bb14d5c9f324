/*
 * Reads device contacts and reports whether the app may read them.
 */
package app.userdata

import com.obrivio.fanblitz.service.vo.Contact

interface ContactSource {
    fun getContacts(): List<Contact>
    fun hasContactsPermission(): Boolean
}
