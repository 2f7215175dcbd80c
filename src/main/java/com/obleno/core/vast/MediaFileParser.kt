/*
 * Builds one MediaFile from a single MediaFile element. The start tag records its column and
 * copies the attributes onto mediaFile, and the text event sets the trimmed value. The end tag
 * named MediaFile passes the XML source and both columns to obtainXmlString. mediaFile is public
 * because MediaFilesParser reads it from the parser instance that parseElement returns.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.core.parser.ParserEvent
import com.obleno.core.parser.VastEventListener
import com.obleno.core.parser.VastParser

internal class MediaFileParser : VastEventListener<MediaFile> {

	companion object {
		const val TAG_MEDIA_FILE = "MediaFile"

		const val ATTRIBUTE_MEDIA_FILE_DELIVERY = "delivery"
		const val ATTRIBUTE_MEDIA_FILE_TYPE = "type"
		const val ATTRIBUTE_MEDIA_FILE_WIDTH = "width"
		const val ATTRIBUTE_MEDIA_FILE_HEIGHT = "height"
		const val ATTRIBUTE_MEDIA_FILE_CODEC = "codec"
		const val ATTRIBUTE_MEDIA_FILE_ID = "id"
		const val ATTRIBUTE_MEDIA_FILE_BITRATE = "bitrate"
		const val ATTRIBUTE_MEDIA_FILE_MIN_BITRATE = "minBitrate"
		const val ATTRIBUTE_MEDIA_FILE_MAX_BITRATE = "maxBitrate"
		const val ATTRIBUTE_MEDIA_FILE_SCALABLE = "scalable"
		const val ATTRIBUTE_MEDIA_FILE_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio"
		const val ATTRIBUTE_MEDIA_FILE_API_FRAMEWORK = "apiFramework"
		const val ATTRIBUTE_MEDIA_FILE_FILE_SIZE = "fileSize"
		const val ATTRIBUTE_MEDIA_FILE_MEDIA_TYPE = "mediaType"
	}

	private var startColumn:Int?=null
	val mediaFile: MediaFile = MediaFile()

	override val encapsulatedValue: MediaFile?
		get() = mediaFile

	override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
		val parser = vastParser.getParser()
		when (vastParserEvent) {
			ParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
				// Defaults differ by attribute: a missing delivery becomes "progressive" and a
				// missing type becomes an empty string. A width or height that is missing or not
				// an integer becomes 0, so width="640px" gives 0.
				mediaFile.delivery = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_DELIVERY) ?: "progressive"
				mediaFile.type = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_TYPE) ?: ""
				mediaFile.width = (parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_WIDTH))?.toIntOrNull() ?: 0
				mediaFile.height = (parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_HEIGHT))?.toIntOrNull() ?: 0
				// codec and id are copied as they are, so they are null when the attribute is
				// absent.
				mediaFile.codec = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_CODEC)
				mediaFile.id = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_ID)
				// From here on, numeric attributes are set only when present. An absent one leaves
				// the MediaFile default untouched, while a present but non-integer value such as
				// bitrate="high" is stored as 0.
				val strBitrate = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_BITRATE)
				if (strBitrate != null) {
					mediaFile.bitrate = strBitrate.toIntOrNull() ?: 0
				}
				val strMinBitrate = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MIN_BITRATE)
				if (strMinBitrate != null) {
					mediaFile.minBitrate = strMinBitrate.toIntOrNull() ?: 0
				}
				val strMaxBitrate = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MAX_BITRATE)
				if (strMaxBitrate != null) {
					mediaFile.maxBitrate = strMaxBitrate.toIntOrNull() ?: 0
				}
				val strScalable = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_SCALABLE)
				// scalable and maintainAspectRatio likewise change only when the attribute exists.
				if (strScalable != null) {
					mediaFile.scalable = strScalable.toBooleanPermissive()
				}
				val strMaintainAspectRatio = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MAINTAIN_ASPECT_RATIO)
				if (strMaintainAspectRatio != null) {
					mediaFile.maintainAspectRatio = strMaintainAspectRatio.toBooleanPermissive()
				}
				mediaFile.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_API_FRAMEWORK)
				val strFileSize = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_FILE_SIZE)
				if (strFileSize != null) {
					mediaFile.fileSize = strFileSize.toIntOrNull() ?: 0
				}
				mediaFile.mediaType = parser.getAttributeValue(null, ATTRIBUTE_MEDIA_FILE_MEDIA_TYPE)
			}
			ParserEvent.TEXT_TAG_EVENT -> {
                // Each text event replaces value, keeping only the trimmed text of the last one.
                mediaFile.value = parser.text.trim()
            }
			ParserEvent.END_TAG_EVENT -> {
                // Only the end tag named MediaFile sets xmlString; other end tags are ignored.
                if (parser.name == TAG_MEDIA_FILE) {
                    mediaFile.xmlString = VastEventListener.obtainXmlString(vastParser.xmlSource,startColumn,parser.columnNumber)
                }
            }
			else -> {
			}
		}
	}
}
