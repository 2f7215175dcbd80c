/*
 * Fills one AdParameters object from the events of a single AdParameters element: the start tag
 * supplies the xmlEncoded flag and a start column, text supplies the value, and the matching end
 * tag stores the raw element XML.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.core.parser.ParserEvent
import com.obleno.core.parser.VastEventListener
import com.obleno.core.parser.VastParser

internal class AdParametersParser :VastEventListener<AdParameters> {
	companion object {
		const val TAG_AD_PARAMETERS = "AdParameters"

		const val ATTRIBUTE_XML_ENCODED = "xmlEncoded"
	}

	private var startColumn:Int? = null
	private val adParameters:AdParameters = AdParameters()

	override val encapsulatedValue: AdParameters?
		get() = adParameters

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.getParser()
		when (vastParserEvent) {
			ParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
				val xmlEncoded : String? = parser.getAttributeValue(null, ATTRIBUTE_XML_ENCODED)
				// When the attribute is absent, xmlEncoded keeps whatever value AdParameters
				// starts with.
				if (xmlEncoded != null) adParameters.xmlEncoded = xmlEncoded.toBooleanPermissive()
			}
			ParserEvent.TEXT_TAG_EVENT -> {
                // Each text event overwrites value, so only the trimmed text of the last one is
                // kept.
                adParameters.value = parser.text.trim()
            }
			ParserEvent.END_TAG_EVENT -> {
                if (parser.name == "AdParameters") {
                    adParameters.xmlString = VastEventListener.obtainXmlString(vastParser.xmlSource,startColumn,parser.columnNumber)
                }
            }
			else -> {
			}
		}
	}
}
