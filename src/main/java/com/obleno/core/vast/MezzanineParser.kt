/*
 * Builds one Mezzanine from a single Mezzanine element. The start tag records its column and
 * copies the attributes, and the text event stores the trimmed value. The Mezzanine end tag passes
 * the XML source and both columns to obtainXmlString. MediaFilesParser reads the public mezzanine
 * field after parseElement.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.Mezzanine
import com.obleno.core.parser.ParserEvent
import com.obleno.core.parser.VastEventListener
import com.obleno.core.parser.VastParser

internal class MezzanineParser :VastEventListener<Mezzanine> {

	companion object {
		const val TAG_MEZZANINE = "Mezzanine"
		const val ATTRIBUTE_MEZZANINE_DELIVERY = "delivery"
		const val ATTRIBUTE_MEZZANINE_TYPE = "type"
		const val ATTRIBUTE_MEZZANINE_WIDTH = "width"
		const val ATTRIBUTE_MEZZANINE_HEIGHT = "height"
		const val ATTRIBUTE_MEZZANINE_CODEC = "codec"
		const val ATTRIBUTE_MEZZANINE_ID = "id"
		const val ATTRIBUTE_MEZZANINE_FILE_SIZE = "fileSize"
		const val ATTRIBUTE_MEZZANINE_MEDIA_TYPE = "mediaType"
	}

	private var startColumn:Int? = null
	val mezzanine:Mezzanine = Mezzanine()

	override val encapsulatedValue: Mezzanine?
		get() = mezzanine

	override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
		val parser = vastParser.getParser()

		when(vastParserEvent){
			ParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
				// delivery and type are assigned only when present; otherwise they keep the
				// Mezzanine defaults.
				val delivery: String? = parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_DELIVERY)
				if (delivery != null) {
					mezzanine.delivery = delivery
				}
				val type: String? =  parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_TYPE)
				if(type != null){
					mezzanine.type =type
				}
				val width: String? =  parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_WIDTH)
				if (width != null) {
					// Unlike MediaFileParser, a non-integer value is stored as null rather than 0.
					// For example, width="wide" gives null, while an absent width leaves the
					// default.
					mezzanine.width = width.toIntOrNull()
				}
				val height: String? =  parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_HEIGHT)
				if (height != null) {
					mezzanine.height = height.toIntOrNull()
				}
				// codec, id and mediaType are assigned directly and become null when absent.
				mezzanine.codec =  parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_CODEC)
				mezzanine.id =  parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_ID)
				val fileSize: String? =  parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_FILE_SIZE)
				if (fileSize != null) {
					mezzanine.fileSize = fileSize.toIntOrNull()
				}
				mezzanine.mediaType =  parser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_MEDIA_TYPE)
			}
			ParserEvent.TEXT_TAG_EVENT -> {
                // Each text event overwrites value, so the last trimmed text wins.
                mezzanine.value = parser.text.trim()
            }
			ParserEvent.END_TAG_EVENT -> {
                if (parser.name == "Mezzanine") {
                    mezzanine.xmlString = VastEventListener.obtainXmlString(vastParser.xmlSource, startColumn, parser.columnNumber)
                }
            }
			else -> {
			}
		}
	}


}
