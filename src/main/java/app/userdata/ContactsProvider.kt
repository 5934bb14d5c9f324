/*
 * Reads the device address book through the contacts content provider and turns each contact into
 * a Contact holding its emails and phone numbers. getContacts hands the work to ContactReader.
 * ContactReader first queries every contact for its id and display name, then runs one email query
 * and one phone query for each row, keyed by that id. hasContactsPermission reports whether
 * READ_CONTACTS is granted, but readContacts does not check the permission itself.
 */
package app.userdata

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.obrivio.fanblitz.service.vo.Contact

class ContactsProvider(private val context: Context) : ContactSource {

    /**
     * A new, stateless ContactReader is created on each call, so every call re-reads the whole
     * address book.
     */
    override fun getContacts(): List<Contact> = ContactReader().readContacts(context)

    override fun hasContactsPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED

    class ContactReader() {
        fun readContacts(context: Context): List<Contact> {
            val projection = arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)
            // A null cursor makes the !! throw, while an empty cursor yields an empty list.
            val contacts = context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, projection, null, null, null
            )!!
            val parsedContacts = readContactsFromCursor(contacts, context)
            // The cursor is closed only after parsing, because readContactsFromCursor reads from
            // the open cursor.
            contacts.close()
            return parsedContacts
        }

        /**
         * Collects every email row whose CONTACT_ID matches the id, passed as a bound selection
         * argument. A contact with no emails gives an empty list.
         */
        private fun queryEmails(id: String, context: Context): MutableList<String> {
            val emailList = mutableListOf<String>()
            val projection = arrayOf(ContactsContract.CommonDataKinds.Email.DATA)

            val emails = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                arrayOf(id),
                null
            )!!
            if (emails.moveToFirst()) {
                val emailData = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)
                // Walks from the first row until it is past the last one, reading the DATA column
                // on each row.
                while (!emails.isAfterLast) {
                    emailList.add(emails.getString(emailData))
                    emails.moveToNext()
                }
            }
            emails.close()
            return emailList
        }

        /**
         * Works like queryEmails but over phone rows, so a contact with two numbers yields a
         * two-element list.
         */
        private fun queryPhones(id: String, context: Context): List<String> {
            val numberList = mutableListOf<String>()
            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)

            val phoneNumbers = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                arrayOf(id),
                null
            )!!
            if (phoneNumbers.moveToFirst()) {
                val numberColumn =
                    phoneNumbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                while (!phoneNumbers.isAfterLast) {
                    numberList.add(phoneNumbers.getString(numberColumn))
                    phoneNumbers.moveToNext()
                }
            }
            phoneNumbers.close()
            return numberList
        }

        /**
         * Each contact row costs two extra queries, so an address book of 100 contacts runs 200
         * queries after the first one.
         */
        private fun readContactsFromCursor(contacts: Cursor, context: Context): List<Contact> {
            val contactsList = mutableListOf<Contact>()
            // moveToFirst returns false on an empty cursor, so the do-while never runs and an
            // empty list is returned.
            if (contacts.moveToFirst()) {
                // Column indexes are looked up once, before the loop.
                val idColumn = contacts.getColumnIndex(ContactsContract.Contacts._ID)
                val nameColumn = contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)

                /* do while to read all element */
                do {
                    val contactId = contacts.getString(idColumn)
                    val contactName = contacts.getString(nameColumn)
                    val phoneNumberList = queryPhones(contactId, context)
                    val emailList = queryEmails(contactId, context)
                    // Rows with a null display name are dropped, even though their phone and email
                    // queries have already run.
                    if (contactName != null) {
                        contactsList.add(Contact(contactName, emailList, phoneNumberList))
                    }
                } while (contacts.moveToNext())
            }
            return contactsList
        }
    }
}
