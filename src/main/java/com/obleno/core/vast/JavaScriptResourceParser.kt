/*
 * Fills a JavaScriptResource from one element. The start tag reads the column, apiFramework and
 * browserOptional; text events store the trimmed script value; and the matching closing tag stores
 * the raw XML slice between the recorded columns.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.JavaScriptResource
import com.obleno.core.parsing.ParserEvent
import com.obleno.core.parsing.VastEventListener
import com.obleno.core.parsing.VastParser

internal class JavaScriptResourceParser : VastEventListener<JavaScriptResource> {
    companion object {
        const val TAG_JAVASCRIPT_RESOURCE = "JavaScriptResource"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_BROWSER_OPTIONAL = "browserOptional"
    }

    private val javaScriptResource = JavaScriptResource()
    private var startColumnNumber: Int? = null

    override val encapsulatedValue: JavaScriptResource
        get() = javaScriptResource

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.vastPullParser

        when (vastParserEvent) {
            ParserEvent.START_TAG_EVENT -> {
                startColumnNumber = parser.columnNumber
                // The literal attribute names match ATTRIBUTE_API_FRAMEWORK and
                // ATTRIBUTE_BROWSER_OPTIONAL.
                javaScriptResource.apiFramework = parser.getAttributeValue(null,"apiFramework")
                parser.getAttributeValue(null,"browserOptional")?.let {
                    // Only the exact strings "true" and "false" are accepted. "TRUE" or "1" leave
                    // the model's default untouched, unlike the permissive conversion used for
                    // InteractiveCreativeFile.
                    if (it == "true") {
                        javaScriptResource.browserOptional = true
                    } else if (it == "false") {
                        javaScriptResource.browserOptional = false
                    }
                }
            }
            ParserEvent.TEXT_TAG_EVENT -> {
                // Later TEXT events replace earlier ones, so only the last trimmed chunk remains.
                javaScriptResource.value = parser.text.trim()
            }
            ParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_JAVASCRIPT_RESOURCE) {
                    javaScriptResource.xmlString =
                        VastEventListener.obtainXmlString(vastParser.xmlSource, startColumnNumber, parser.columnNumber)
                }
            }
        }
    }

}
