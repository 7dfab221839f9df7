/*
 * Fetches a document through UserSourceApi and pulls out email and password pairs written as
 * {user="..." password="..."} entries. getUsers maps the Rx result through usersFrom. pickedUser
 * is a one-shot slot that getPickedUserAndClearIt empties as it reads it.
 */
package selvalix.common.debug.repository

import android.content.Context
import android.util.Log
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import selvalix.common.data.repository.EmailAndPassword

@Singleton
class UserRepository
    @Inject
    constructor(val context: Context, val userSource: UserSourceApi) {


    // A missing response, a non-2xx code or a null body throws inside map, so it reaches
    // subscribers as an Rx error instead of an empty list.
    fun getUsers(): Observable<List<EmailAndPassword>> =
        userSource.getUserDocument()
            .map { result ->

                val response = result.response() ?: throw Exception("no response")
                i { "response code: ${response.code()}" }
                if (response.isSuccessful) {
                    response.body()?.let { responseBody ->
                        val body = responseBody.string()
                        val example = body.substring(0, Math.min(body.length, 10))
                        i { "response code: ${response.code()}" }
                        i { "text: $example" }
                        usersFrom(body)
                    } ?: throw Exception("body was null")
                } else
                    throw Exception(
                        "Bad response. " +
                                "Code=[${response.code()}]."
                    )
            }


    fun usersFrom(text: String): List<EmailAndPassword> {

        val userAndPasswordPattern = """\{\s*user\s*=\s*"(\S{1,50})"\s*,{0,1}\s*password\s*=\s*"(\S{1,100})"\s\}""".toRegex()
        val users = arrayListOf<EmailAndPassword>()
        // Turns &quot; entities and the opening typographic quote into plain double quotes so the
        // pattern's quote characters can match them.
        val replacedString = text.replace("&quot;", "\"").replace("“", "\"")

        // The line split serves only the log dump; matching below runs on the unsplit
        // replacedString.
        replacedString.replace(">", ">\n").splitToSequence("\n").also {
            i { "============ HTML SOURCE ===========" }
            it.forEach { line ->
                i { line }
            }
            i { "============ HTML SOURCE ===========" }
        }

        userAndPasswordPattern.findAll(replacedString).forEach { matchResult ->
            val userName = matchResult.groups[1]?.value
            val password = matchResult.groups[2]?.value
            i { "match: userName=[$userName]." }
            if (userName != null && password != null) {
                users += EmailAndPassword(userName, password)
            }
        }

        return users
    }


    public var pickedUser: EmailAndPassword? = null

    // also returns the value captured before the reset, so callers get the previous pick and the
    // next call gets null.
    fun getPickedUserAndClearIt() =
        pickedUser.also {
            pickedUser = null
        }

}

val userRepository = UserRepository::class
private inline fun d(text: () -> String) { Log.d(userRepository.java.simpleName, text()) }
private inline fun i(text: () -> String) { Log.i(userRepository.java.simpleName, text()) }
private inline fun w(text: () -> String) { Log.w(userRepository.java.simpleName, text()) }
private inline fun e(text: () -> String) { Log.e(userRepository.java.simpleName, text()) }
