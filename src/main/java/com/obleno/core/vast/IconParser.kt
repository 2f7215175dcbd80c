/*
 * Builds a VastIcon from one Icon element as VastParser sends start, child and end events. The
 * start event copies the position, size, timing and framework attributes, converting sizes to Int,
 * duration through parseToDurationInDouble and pxratio to BigDecimal, while offset and positions
 * stay raw strings. Child elements fill the static, iframe and HTML resource lists, the click data
 * and the view tracking URLs, and the end tag stores xmlString from the recorded columns. Unlike
 * the companion parsers there is no validity check, so encapsulatedValue is never null.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.VastIcon
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.core.parser.ParserEvent
import com.obleno.core.parser.VastEventListener
import com.obleno.core.parser.VastParser

internal class IconParser : VastEventListener<VastIcon> {
    private val icon = VastIcon()
    /**
     * Opening tag column, paired with the end tag's column when xmlString is built.
     */
    private var startColumn: Int? = null

    companion object {
        const val TAG_ICON = "Icon"
        const val ATTRIBUTE_PROGRAM = "program"
        const val ATTRIBUTE_WIDTH = "width"
        const val ATTRIBUTE_HEIGHT = "height"
        const val ATTRIBUTE_XPOSITION = "xPosition"
        const val ATTRIBUTE_YPOSITION = "yPosition"
        const val ATTRIBUTE_DURATION = "duration"
        const val ATTRIBUTE_OFFSET = "offset"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_PX_RATIO = "pxratio"
        const val TAG_ICON_VIEW_TRACKING = "IconViewTracking"
        const val TAG_IFRAME_RESOURCE = "IFrameResource"
        const val TAG_HTML_RESOURCE = "HTMLResource"
    }

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
        val p = vastParser.getRouteParser(vastParserEvent, route)
        when (vastParserEvent) {
            ParserEvent.START_TAG_EVENT -> {
                startColumn = p.columnNumber
                icon.program = p.getAttributeValue(null, ATTRIBUTE_PROGRAM)
                // "64" becomes 64; any non-integer text becomes null instead of throwing.
                icon.width = p.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                icon.height = p.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                icon.xPosition = p.getAttributeValue(null, ATTRIBUTE_XPOSITION)
                icon.yPosition = p.getAttributeValue(null, ATTRIBUTE_YPOSITION)
                // Duration text is converted only when the attribute is present; an absent
                // attribute leaves duration null.
                icon.duration = p.getAttributeValue(null, ATTRIBUTE_DURATION)?.parseToDurationInDouble()
                icon.offset = p.getAttributeValue(null, ATTRIBUTE_OFFSET)
                icon.apiFramework = p.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                icon.pxratio = p.getAttributeValue(null, ATTRIBUTE_PX_RATIO)?.toBigDecimalOrNull()
            }

            ParserEvent.NEXT_TAG_EVENT -> {
                val subRoute = VastParser.addTagToRoute(route, TAG_ICON)

                when (p.name) {
                    "StaticResource" -> {
                        // Static resources are added only when StaticResourceParser yields a
                        // value; the return ends this event without creating the list.
                        val parsedStaticResource = vastParser.parseElement(StaticResourceParser::class.java, subRoute).encapsulatedValue
                                ?: return
                        if (icon.staticResources == null) {
                            icon.staticResources =
                                arrayListOf()
                        }
                        icon.staticResources?.add(parsedStaticResource)
                    }
                    "IconClicks" -> {
                        // A repeated IconClicks element replaces the previous value.
                        icon.iconClicks = vastParser.parseElement(IconClicksParser::class.java, subRoute).encapsulatedValue
                    }
                    TAG_ICON_VIEW_TRACKING -> {
                        // Here the list is created before the text is read, so an IconViewTracking
                        // with no text still leaves an empty list, unlike StaticResource.
                        if (icon.iconViewTrackingList == null) {
                            icon.iconViewTrackingList = arrayListOf()
                        }
                        val parsedIconTracksString = vastParser.parseStringElement() ?: return
                        icon.iconViewTrackingList?.add(parsedIconTracksString)
                    }
                    TAG_IFRAME_RESOURCE -> {
                        // Same order as view tracking: an IFrameResource or HTMLResource without
                        // text yields an empty list rather than null.
                        if (icon.iFrameResources == null) {
                            icon.iFrameResources =
                                arrayListOf()
                        }
                        val parsedIFrameResource = vastParser.parseStringElement() ?: return
                        icon.iFrameResources?.add(parsedIFrameResource)
                    }
                    TAG_HTML_RESOURCE -> {
                        if (icon.htmlResources == null) {
                            icon.htmlResources =
                                arrayListOf()
                        }
                        val parsedHtmlResource = vastParser.parseStringElement() ?: return
                        icon.htmlResources?.add(parsedHtmlResource)
                    }
                }
            }
            ParserEvent.END_TAG_EVENT -> {
                // Only the Icon end tag triggers xmlString; other end tags are ignored.
                if (p.name == TAG_ICON) {
                    icon.xmlString =
                        VastEventListener.obtainXmlString(vastParser.xmlSource, startColumn, p.columnNumber)
                }
            }
        }
    }

    /**
     * Returns the same mutable icon on every call, including before the end tag has been seen.
     */
    override val encapsulatedValue: VastIcon
        get() {
            return icon
        }
}
