/*
 * Fills an InteractiveCreativeFile from a single element. The start tag supplies the column and
 * the type, apiFramework and variableDuration attributes; text events supply the trimmed value;
 * and the closing tag stores the raw XML slice between the start column and the end column.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.InteractiveCreativeFile
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.core.parsing.ParserEvent
import com.obleno.core.parsing.VastEventListener
import com.obleno.core.parsing.VastParser

internal class InteractiveCreativeFileParser : VastEventListener<InteractiveCreativeFile> {
    companion object {
        const val TAG_INTERACTIVE_CREATIVE_FILE = "InteractiveCreativeFile"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_TYPE = "type"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_VARIABLE_DURATION = "variableDuration"
    }

    private val interactiveCreativeFile = InteractiveCreativeFile()
    /**
     * Stays null if no START_TAG event arrives, and is passed as-is to obtainXmlString.
     */
    private var startColumnNumber: Int? = null

    override val encapsulatedValue: InteractiveCreativeFile
        get() = interactiveCreativeFile

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.vastPullParser

        when (vastParserEvent) {
            ParserEvent.START_TAG_EVENT -> {
                startColumnNumber = parser.columnNumber
                interactiveCreativeFile.type = parser.getAttributeValue(null,
                    ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_TYPE
                )
                interactiveCreativeFile.apiFramework = parser.getAttributeValue(null,
                    ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_API_FRAMEWORK
                )
                // variableDuration is assigned only when the attribute is present, using the
                // permissive boolean conversion; otherwise the model's own default remains.
                parser.getAttributeValue(null,
                    ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_VARIABLE_DURATION)?.let{
                    interactiveCreativeFile.variableDuration= it.toBooleanPermissive()
                }
            }

            ParserEvent.TEXT_TAG_EVENT -> {
                // Each TEXT event overwrites value, so only the last text chunk seen is kept.
                interactiveCreativeFile.value = parser.text.trim()
            }
            ParserEvent.END_TAG_EVENT -> {
                // The XML slice is taken only for the closing tag with this element's own name.
                if (parser.name == TAG_INTERACTIVE_CREATIVE_FILE) {
                    interactiveCreativeFile.xmlString = VastEventListener.obtainXmlString(
                        vastParser.xmlSource,
                        startColumnNumber,
                        parser.columnNumber
                    )
                }
            }
        }
    }

}
