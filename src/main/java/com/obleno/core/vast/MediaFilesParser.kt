/*
 * Collects the children of a MediaFiles element into one MediaFiles object. Each child start tag
 * arrives as a NEXT_TAG_EVENT and is handed to the matching child parser through
 * vastParser.parseElement, with MediaFiles appended to the route. The result is read off the
 * returned parser and added to a list. closedCaptionDepth rises and falls on ClosedCaptionFiles
 * start and end tags, so ClosedCaptionFile items are taken only inside that wrapper. The
 * MediaFiles end tag stores the raw XML through obtainXmlString.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.MediaFiles
import com.obleno.core.parser.ParserEvent
import com.obleno.core.parser.VastEventListener
import com.obleno.core.parser.VastParser
import com.ad.core.adFetcher.model.ClosedCaptionFile
import com.ad.core.adFetcher.model.InteractiveCreativeFile
import com.ad.core.adFetcher.model.Mezzanine

internal class MediaFilesParser : VastEventListener<MediaFiles?> {
	companion object {
		const val TAG_MEDIA_FILES = "MediaFiles"
		const val TAG_CLOSED_CAPTION_FILES = "ClosedCaptionFiles"
	}

	private var startColumn: Int? = null
	private val mediaFiles: MediaFiles = MediaFiles()
	/**
	 * Number of ClosedCaptionFiles elements currently open; it is 0 outside the wrapper.
	 */
	private var closedCaptionDepth = 0

	/**
	 * Returned as a non-null object even though the listener type allows null, so callers get the
	 * same object whether or not any child matched.
	 */
	override val encapsulatedValue: MediaFiles
		get() = mediaFiles

	override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
		val parser = vastParser.getParser()
		when (vastParserEvent) {
			ParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
            }
			ParserEvent.NEXT_TAG_EVENT -> {
                val route2 = VastParser.addTagToRoute(route, TAG_MEDIA_FILES)
                when (parser.name) {
					MediaFileParser.TAG_MEDIA_FILE -> {
                        // if we have already reached MediaFiles tag, proceed.
                        val currentMediaFile = vastParser.parseElement(MediaFileParser::class.java,route2).mediaFile
                        mediaFiles.mediaFileList.add(currentMediaFile)
                    }
					MezzanineParser.TAG_MEZZANINE -> {
                        val currentMezzanine: Mezzanine? = vastParser.parseElement(MezzanineParser::class.java,route2).mezzanine
                        if (currentMezzanine != null) {
                            // The mezzanine and interactive-creative lists are created lazily, so
                            // each stays null when no such child yields a value.
                            if (mediaFiles.mezzanineList == null) {
                                mediaFiles.mezzanineList = ArrayList()
                            }
                            mediaFiles.mezzanineList?.add(currentMezzanine)
                        }
                    }
					"InteractiveCreativeFile" -> {
                        val currentInteractiveCreativeFile: InteractiveCreativeFile? = vastParser.parseElement(InteractiveCreativeFileParser::class.java,route2).interactiveCreativeFile
                        if (currentInteractiveCreativeFile != null) {
                            if (mediaFiles.interactiveCreativeFileList == null) {
                                mediaFiles.interactiveCreativeFileList = ArrayList()
                            }
                            mediaFiles.interactiveCreativeFileList?.add(currentInteractiveCreativeFile)
                        }
                    }
					TAG_CLOSED_CAPTION_FILES -> {
                        // The closed-caption list is created as soon as the wrapper opens, so an
                        // empty ClosedCaptionFiles leaves an empty list rather than null.
                        closedCaptionDepth++
                        if (mediaFiles.closedCaptionFileList == null) {
                            mediaFiles.closedCaptionFileList = ArrayList()
                        }
                    }
					"ClosedCaptionFile" -> {
                        // Taken only at depth 1: a ClosedCaptionFile outside any wrapper (depth 0)
                        // or inside a nested second wrapper (depth 2) is skipped. The route also
                        // gets ClosedCaptionFiles appended.
                        if (closedCaptionDepth == 1) {
                            val currentClosedCaptionFile: ClosedCaptionFile? = vastParser.parseElement(ClosedCaptionFileParser::class.java,VastParser.addTagToRoute(route2, TAG_CLOSED_CAPTION_FILES)).closedCaptionFile
                            if (currentClosedCaptionFile != null) {
                                mediaFiles.closedCaptionFileList?.add(currentClosedCaptionFile)
                            }
                        }
                    }
				}
			}
			ParserEvent.END_TAG_EVENT -> {
                val endTagName: String? = parser.name
                if (endTagName == TAG_MEDIA_FILES) {
                    mediaFiles.xmlString = VastEventListener.obtainXmlString(vastParser.xmlSource, startColumn, parser.columnNumber)
                }else if(endTagName == TAG_CLOSED_CAPTION_FILES){
                    closedCaptionDepth--
                }
            }
			else -> {
			}
		}
	}
}
