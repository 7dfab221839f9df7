/*
 * Parses the story XML asset once, in the constructor, into an EnumMap keyed by StoryPage. A <div>
 * with an id starts a Page, a <p> inside it starts a Paragraph, and text inside an <l> becomes one
 * line of that paragraph. The fields page, paragraph and isInALineTag remember which element the
 * pull parser is inside between events. END_TAG events reset them. Read and XML errors are logged
 * and stop parsing, leaving only the pages read so far. getStoryPage then serves lookups from the
 * filled map.
 */
package net.selvalix.elf.narrator

import android.content.Context
import android.util.Log
import net.selvalix.elf.svg.AssetXmlParserContainer
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.util.EnumMap

internal class StoryXmlParser(context: Context, storyFileName:String) {

    private var page: Page?=null
    private var paragraph: Paragraph? = null
    private var story: MutableMap<NarratorBoss.StoryPage, Page>? = null
    /**
     * Only text inside <l> is kept, so whitespace between other tags is dropped.
     */
    private var isInALineTag = false

    /**
     * Walks events from the parser's current position until END_DOCUMENT. A RuntimeException from
     * a bad page id is not caught here and escapes the constructor.
     */
    private fun parseIt(xrp:XmlPullParser) {
        try {
            var eventType = xrp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (xrp.getName()) {
                            "p"->{
                                val p=Paragraph()
                                paragraph=p
                                // Requires every <p> to sit inside a <div>. Outside one, page is
                                // null and the !! throws.
                                page!!.add(p)
                            }
                            "l"->{
                                isInALineTag=true
                            }
                            "div" -> {
                                val pageId = xrp.getAttributeValue(null, "id")
                                page = Page(pageId)
                                val storyPage: NarratorBoss.StoryPage
                                try {
                                    storyPage = NarratorBoss.StoryPage.valueOf(pageId)
                                }catch(e:IllegalArgumentException){
                                    e.printStackTrace()
                                    throw RuntimeException("illegal page id:'$pageId'")
                                }
                                // A repeated page id replaces the earlier page in the map.
                                story!!.put(storyPage, page!!)
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> when (xrp.getName()) {
                        "div"-> {page=null}
                        "p"->{paragraph=null}
                        "l"->{isInALineTag=false}
                    }
                    XmlPullParser.TEXT -> {
                        if(isInALineTag){
                            // Requires every <l> to sit inside a <p>, otherwise paragraph is null
                            // here.
                            paragraph!!.addLine(xrp.text)
                        }
                    }
                }
                eventType = xrp.next()
            }
        } catch (e: IOException) {
            Log.e("Exception", "could not read the story", e)
        } catch (e: XmlPullParserException) {
            Log.e("Exception", "could not read the story", e)
        }
    }

    /**
     * Returns null for any StoryPage the file did not define. The callers in NarratorBoss turn
     * that into an exception.
     */
    fun getStoryPage(storyPage: NarratorBoss.StoryPage): Page? {
        return story!![storyPage]
    }

    init {
        // The container is closed by use once parsing finishes. story must exist before parseIt,
        // which writes into it.
        AssetXmlParserContainer(context).use { xpc ->
            val xrp = xpc.getParser(storyFileName)
            try {
                xrp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            }
            story = EnumMap(NarratorBoss.StoryPage::class.java)
            parseIt(xrp)
        }
    }
}
