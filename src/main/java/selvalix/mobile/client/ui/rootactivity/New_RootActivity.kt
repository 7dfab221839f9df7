/*
 * Shows a test screen that lists the marker strings of the mobile, Google Play and common modules
 * under a line of dashes, after dependency injection.
 */
package selvalix.mobile.client.ui.rootactivity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import dagger.android.AndroidInjection
import selvalix.common.LibCommonCheck
import selvalix.googleplay.LibGooglePlayCheck
import selvalix.mobile.LibMobileCheck
import selvalix.mobile.client.R

class New_RootActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection precedes super.onCreate, as the Android injection setup expects.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity__root_text)

        findViewById<TextView>(R.id.testTextView).apply {
            text = "abc"
        }
        findViewById<TextView>(R.id.title_text).apply {
            // Each module adds one labelled line, for example mobile:LibMobileCheck.
            text = "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n" +
                    "mobile:" + LibMobileCheck.checkText + "\n" +
                    "googlePlay:" + LibGooglePlayCheck.checkText + "\n" +
                    "common:" + LibCommonCheck.checkText
        }

        findViewById<TextView>(R.id.testTextView).setTag("tagText")
        findViewById<TextView>(R.id.title_text).setOnClickListener {
        }
        // Only the test text has a tap action; the title listener does nothing.
        findViewById<TextView>(R.id.testTextView).setOnClickListener {
            doCrash()
        }
    }

    private fun doCrash() {
    }
}
