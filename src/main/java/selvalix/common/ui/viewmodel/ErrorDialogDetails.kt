/*
 * Holds an error dialog's message, optional title and sign-in flag.
 */
package selvalix.common.ui.viewmodel

data class ErrorDialogDetails(
    val message: String?,
    val title: String? = null,
    val displaySignInButton: Boolean = false
)
