package selvalix

import android.app.Application

/**
 * threetenbp's own jar carries the time-zone database and loads it on the first org.threeten.bp
 * zone lookup, so no initializer has to be installed here.
 */
open class AndroidThreeTenApp : Application()
