/*
 * Models a closed set of error kinds, each identified by a fixed string, and maps a string back to
 * its kind, throwing for any unknown string.
 */
package app.error.kind

sealed class ErrorKind constructor(private val value: String) {
    companion object {
        fun fromValue(from: String): ErrorKind {
            return when (from) {
                PhoneNumberTaken().getValue() -> PhoneNumberTaken()
                NoMatch().getValue() -> NoMatch()
                Expired().getValue() -> Expired()
                else -> throw RuntimeException("You did not catch a case")
            }
        }
    }

    fun getValue() = value

    override fun equals(other: Any?): Boolean {
        // Compares by value only, so two separately built instances, such as two NoMatch(), are
        // equal and hash alike.
        return other is ErrorKind && other.value == value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    class PhoneNumberTaken : ErrorKind("phone-number-taken")
    class NoMatch : ErrorKind("no-match")
    class Expired : ErrorKind("expired")
}
