/*
 * Checks the email and then the password, and returns the first failed rule as an Exception, or
 * null when every check passes.
 */
@file:JvmName("EmailAndPasswordKt")

package selvalix.common.data.repository

import android.util.Patterns

fun EmailAndPassword.validate(): Exception? {
  if (email.isEmpty()) return Exception("EmailIsEmpty")
  if (this.email.isNotAValidEmail()) return Exception("EmailAddressInvalid")
  if (password.isEmpty()) return Exception("PasswordIsEmpty")
  if (!this.isValidPassword()) return Exception("InValidPassword")
  return null
}

private fun String.isNotAValidEmail(): Boolean =
  !Patterns.EMAIL_ADDRESS.toRegex().matches(this)

/**
 * The whole password must match: eight or more characters, with at least one digit, one lowercase
 * and one uppercase letter. For example, "abcdefg1" fails and "Abcdefg1" passes.
 */
fun EmailAndPassword.isValidPassword() =
  "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}".toRegex().matches(password)
