package net.selvalix.elf.svg

import android.content.Context
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.Closeable
import java.io.InputStream

/**
 * Opens asset files for pull parsing and closes them all on close(). The parsers are returned
 * unstarted, so callers can still set features.
 */
class AssetXmlParserContainer(private val context: Context) : Closeable {
    private val openStreams = mutableListOf<InputStream>()

    fun getParser(assetPath: String): XmlPullParser {
        val stream = context.assets.open(assetPath)
        openStreams.add(stream)
        return Xml.newPullParser().apply { setInput(stream, null) }
    }

    override fun close() {
        openStreams.forEach { it.close() }
        openStreams.clear()
    }
}
