/*
 * Builds a Linear model from its element and child tags. The start tag records the column and
 * skipoffset. Child tags are dispatched by name, with Duration, AdParameters and MediaFiles read
 * only when the route contains "InLine". Two depth counters limit Tracking and Icon parsing to
 * direct children of their wrappers. At the Linear closing tag, an inline Linear without media
 * files is marked invalid unless the parse is forced, and the raw XML slice is always stored.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.Linear
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.core.parsing.ParserEvent
import com.obleno.core.parsing.VastEventListener
import com.obleno.core.parsing.VastParser
import com.obleno.core.parsing.VastParser.Companion.addTagToRoute

internal class LinearParser : VastEventListener<Linear> {
    companion object {
        const val TAG_LINEAR = "Linear"
        const val ATTRIBUTE_LINEAR_SKIP_OFFSET = "skipoffset"
        const val TAG_ICONS = "Icons"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
        const val TAG_DURATION = "Duration"
    }

    private val linear = Linear()
    private var startColumnNumber: Int? = null
    /**
     * Counters of open Icons and TrackingEvents wrappers, raised on their open tags and lowered on
     * their closing tags.
     */
    private var iconDepth = 0
    private var trackingDepth = 0
    private var isValid = true

    override val encapsulatedValue: Linear?
        get() = if ( isValid ) linear else null

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.vastPullParser

        when (vastParserEvent) {
            ParserEvent.START_TAG_EVENT -> {
                // The column and skipoffset are taken only when the event belongs to the Linear
                // tag itself.
                if (parser.name == TAG_LINEAR) {
                    startColumnNumber = parser.columnNumber
                    linear.skipoffset = parser.getAttributeValue(null,
                        ATTRIBUTE_LINEAR_SKIP_OFFSET)
                }
            }
            ParserEvent.NEXT_TAG_EVENT -> {
                val routeWithLinear = addTagToRoute(route, TAG_LINEAR)
                // This is a substring test on the route, so any route containing "InLine" counts;
                // otherwise the next three elements are skipped.
                val isInline = route.contains(InLineParser.TAG_IN_LINE)
                when (parser.name) {
                    TAG_DURATION -> {
                        if (isInline) {
                            // A missing or unconvertible duration falls back to 0.0.
                            linear.duration = vastParser.parseStringElement()?.parseToDurationInDouble()?: 0.0
                        }
                    }
                    "AdParameters" -> {
                        if (isInline) {
                            linear.adParameters = vastParser.parseElement(AdParametersParser::class.java,
                                routeWithLinear).adParameters
                        }
                    }
                    "MediaFiles" -> {
                        if (isInline) {
                            linear.mediaFiles = vastParser.parseElement(MediaFilesParser::class.java,
                                routeWithLinear).mediaFiles
                        }
                    }
                    TAG_TRACKING_EVENTS -> {
                        // The list is created on the wrapper itself, so an empty TrackingEvents
                        // still yields an empty list rather than null.
                        trackingDepth++
                        if (linear.trackingEvents == null)
                            linear.trackingEvents = arrayListOf()
                    }
                    "Tracking" -> {
                        // Tracking is read only at depth 1, and a null result from TrackingParser
                        // is dropped.
                        if (trackingDepth == 1) {
                            val parser = vastParser.parseElement(TrackingParser::class.java,
                                addTagToRoute(routeWithLinear, TAG_TRACKING_EVENTS))
                            linear.apply {
                                parser.tracking?.let {
                                    trackingEvents?.add(it)
                                }
                            }
                        }
                    }
                    TAG_ICONS -> {
                        // As with TrackingEvents, the icons list exists as soon as an Icons
                        // wrapper opens, even if it contains no Icon.
                        iconDepth++
                        if (linear.icons == null)
                            linear.icons = arrayListOf()
                    }
                    "Icon" -> {
                        // Only Icons at depth 1 are parsed, and null icons are skipped.
                        if (iconDepth == 1) {
                            val parser = vastParser.parseElement(IconParser::class.java,
                                addTagToRoute(routeWithLinear, TAG_ICONS))
                            linear.apply {
                                parser.icon?.let {
                                    icons?.add(it)
                                }
                            }
                        }
                    }
                    "VideoClicks" -> {
                        // A later VideoClicks element replaces any earlier one.
                        val parser = vastParser.parseElement(VideoClicksParser::class.java,
                            routeWithLinear)
                        linear.apply {
                            videoClicks = parser.videoClicks
                        }
                    }
                }
            }
            ParserEvent.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_TRACKING_EVENTS -> trackingDepth--
                    TAG_ICONS -> iconDepth--
                    TAG_LINEAR -> {
                        if (route.contains(InLineParser.TAG_IN_LINE)) {
                            // For example, an inline Linear with no MediaFiles element keeps
                            // mediaFiles null and becomes invalid, but a forced parse keeps it.
                            if (linear.mediaFiles == null && !vastParser.isForced) {
                                isValid = false
                            }
                        }

                        // The XML slice is stored regardless of validity.
                        linear.xmlString = VastEventListener.obtainXmlString(vastParser.xmlSource, startColumnNumber,
                            parser.columnNumber)
                    }
                }
            }
        }
    }

}
