/*
 * Builds one CompanionVast model from a Companion element, driven by VastParser events in start,
 * child, end order. Attributes are read at the start tag. Each recognised child is either read as
 * text through parseStringElement or handed to a nested parser under a route extended with
 * Companion, and results go into lists created on first use. trackingEventsDepth is shared between
 * child and end events so that only Tracking elements directly inside TrackingEvents are
 * collected, and the end tag decides validity for InLine routes before storing xmlString.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.CompanionVast
import com.obleno.core.parser.ParserEvent
import com.obleno.core.parser.VastEventListener
import com.obleno.core.parser.VastParser

internal class CompanionVastParser : VastEventListener<CompanionVast> {

    private val companionVast = CompanionVast()
    private var valid: Boolean = true
    private var startColumn: Int? = null
    /**
     * Counts open TrackingEvents elements: it goes up when one starts as a child and down at its
     * end tag, and Tracking children are parsed only while it is exactly 1.
     */
    private var trackingEventsDepth: Int = 0

    companion object {
        const val TAG_COMPANION = "Companion"
        const val ATTRIBUTE_ID = "id"
        const val ATTRIBUTE_WIDTH = "width"
        const val ATTRIBUTE_HEIGHT = "height"
        const val ATTRIBUTE_EXPANDED_HEIGHT = "expandedHeight"
        const val ATTRIBUTE_EXPANDED_WIDTH = "expandedWidth"
        const val ATTRIBUTE_ASSET_WIDTH = "assetWidth"
        const val ATTRIBUTE_ASSET_HEIGHT = "assetHeight"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_AD_SLOT_ID = "adSlotId"
        const val ATTRIBUTE_PX_RATIO = "pxratio"
        const val ATTRIBUTE_RENDERING_MODE = "renderingMode"
        const val TAG_COMPANION_CLICK_TRACKING = "CompanionClickTracking"
        const val TAG_COMPANION_CLICK_THROUGH = "CompanionClickThrough"
        const val TAG_ALT_TEXT = "AltText"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
        const val TAG_I_FRAME_RESOURCE = "IFrameResource"
        const val TAG_HTML_RESOURCE = "HTMLResource"
    }

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
        val p = vastParser.getRouteParser(vastParserEvent, route)
        when (vastParserEvent) {
            ParserEvent.START_TAG_EVENT -> {
                startColumn = p.columnNumber
                companionVast.id = p.getAttributeValue(null, ATTRIBUTE_ID)
                // Sizes that are not plain integers become null rather than failing: "300" gives
                // 300, while "300px" gives null; the other size attributes below behave the same
                // way.
                companionVast.width = p.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                companionVast.height = p.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                companionVast.expandedHeight = p.getAttributeValue(null, ATTRIBUTE_EXPANDED_HEIGHT)?.toIntOrNull()
                companionVast.expandedWidth = p.getAttributeValue(null, ATTRIBUTE_EXPANDED_WIDTH)?.toIntOrNull()
                companionVast.assetHeight = p.getAttributeValue(null, ATTRIBUTE_ASSET_HEIGHT)?.toIntOrNull()
                companionVast.assetWidth = p.getAttributeValue(null, ATTRIBUTE_ASSET_WIDTH)?.toIntOrNull()
                companionVast.apiFramework = p.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                companionVast.adSlotId = p.getAttributeValue(null, ATTRIBUTE_AD_SLOT_ID)
                // pxratio is kept as a BigDecimal, so "1.5" stays 1.5; text that cannot be parsed
                // gives null.
                companionVast.pxRatio = p.getAttributeValue(null, ATTRIBUTE_PX_RATIO)?.toBigDecimalOrNull()
                // An absent renderingMode attribute is stored as "default", so the field is
                // non-null after the start event.
                companionVast.renderingMode = p.getAttributeValue(null, ATTRIBUTE_RENDERING_MODE) ?: "default"
            }
            ParserEvent.NEXT_TAG_EVENT -> {
                // Nested parsers get the route extended with Companion; child names that match no
                // branch are left alone.
                val subRoute = VastParser.addTagToRoute(route, TAG_COMPANION)
                when (p.name) {
                    "AdParameters" -> {
                        // AdParameters is assigned directly, so a later AdParameters element
                        // replaces an earlier one and a null result clears the field.
                        companionVast.adParameters = vastParser.parseElement(AdParametersParser::class.java, subRoute).encapsulatedValue
                    }
                    TAG_COMPANION_CLICK_TRACKING -> {
                        // The elvis return leaves onVastParserEvent when the nested parser yields
                        // null, so no list entry is added for that element.
                        val parsedCompanionClickTracking = vastParser.parseElement(ClickTrackingParser::class.java, subRoute).encapsulatedValue
                                ?: return
                        if (companionVast.companionClickTracking == null) {
                            companionVast.companionClickTracking = arrayListOf()
                        }
                        companionVast.companionClickTracking?.add(parsedCompanionClickTracking)
                    }
                    TAG_COMPANION_CLICK_THROUGH -> {
                        // Click-through and alt text hold single values; a repeated element
                        // overwrites the previous one.
                        companionVast.companionClickThrough = vastParser.parseStringElement()
                    }
                    TAG_ALT_TEXT -> {
                        companionVast.altText = vastParser.parseStringElement()
                    }
                    TAG_TRACKING_EVENTS -> {
                        // The list is created on entering TrackingEvents, so an empty
                        // TrackingEvents still leaves an empty, non-null list.
                        trackingEventsDepth++
                        if (companionVast.trackingEvents == null) {
                            companionVast.trackingEvents = arrayListOf()
                        }
                    }
                    "Tracking" -> {
                        // Example: once TrackingEvents opens, depth is 1 and Tracking is parsed; a
                        // Tracking outside any TrackingEvents sees depth 0 and is skipped.
                        if (trackingEventsDepth == 1) {
                            // TrackingParser receives a route naming both Companion and
                            // TrackingEvents.
                            val parsedTracking = vastParser.parseElement(TrackingParser::class.java, VastParser.addTagToRoute(subRoute, TAG_TRACKING_EVENTS)).encapsulatedValue
                                    ?: return
                            companionVast.trackingEvents?.add(parsedTracking)
                        }
                    }
                    "StaticResource" -> {
                        val parsedStaticResource = vastParser
                                .parseElement(StaticResourceParser::class.java, subRoute)
                                .encapsulatedValue
                                ?: return

                        if (companionVast.staticResources == null) {
                            companionVast.staticResources = arrayListOf()
                        }

                        companionVast.staticResources?.add(parsedStaticResource)
                    }
                    TAG_I_FRAME_RESOURCE -> {
                        // For IFrameResource and HTMLResource the text is read before any list
                        // exists, so a null text leaves the list untouched.
                        val parsedIFrameResource = vastParser.parseStringElement() ?: return

                        if (companionVast.iFrameResources == null) {
                            companionVast.iFrameResources = arrayListOf()
                        }
                        companionVast.iFrameResources?.add(parsedIFrameResource)
                    }
                    TAG_HTML_RESOURCE -> {
                        val parsedHtmlResource = vastParser.parseStringElement() ?: return

                        if (companionVast.htmlResources == null) {
                            companionVast.htmlResources = arrayListOf()
                        }
                        companionVast.htmlResources?.add(parsedHtmlResource)
                    }
                }
            }
            ParserEvent.END_TAG_EVENT -> {
                when (p.name) {
                    TAG_TRACKING_EVENTS -> {
                        trackingEventsDepth--
                    }
                    TAG_COMPANION -> {
                        if (route.contains("InLine")) {
                            // An InLine Companion without any usable StaticResource, IFrameResource or HTMLResource is discarded

                            val filteredStaticResources = companionVast.staticResources
                                    ?.filter { it.value != null && it.creativeType != null }

                            val iFrameResources = companionVast.iFrameResources

                            val htmlResources = companionVast.htmlResources

                            // A static resource counts only with both a value and a creativeType;
                            // for example, a single StaticResource lacking creativeType and no
                            // other resources marks the companion invalid.
                            if ((filteredStaticResources.isNullOrEmpty()) && (iFrameResources.isNullOrEmpty()) && (htmlResources.isNullOrEmpty())) {
                                valid = false
                            }
                        }

                        // xmlString is set even after the companion was marked invalid, although
                        // encapsulatedValue then withholds the object.
                        companionVast.xmlString =
                            VastEventListener.obtainXmlString(vastParser.xmlSource, startColumn, p.columnNumber)
                    }
                }
            }
        }
    }

    /**
     * Returns the same mutable instance on each call while valid, and null once the InLine check
     * has failed.
     */
    override val encapsulatedValue: CompanionVast?
        get() {
            return if (valid) companionVast else null
        }
}
