/*
 * Builds a CompanionAds model from one CompanionAds element as VastParser delivers start, child
 * and end events to onVastParserEvent. The start event records the opening column and the required
 * attribute. Each Companion child is handed to a nested CompanionVastParser under a route extended
 * with CompanionAds, and only non-null results are appended. At the closing tag, a route
 * containing InLine with no accepted companions clears valid, which makes encapsulatedValue null;
 * xmlString is filled from the recorded start and end columns in either case.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.CompanionAds
import com.obleno.core.parser.ParserEvent
import com.obleno.core.parser.VastEventListener
import com.obleno.core.parser.VastParser

internal class CompanionAdsParser : VastEventListener<CompanionAds> {

    private val companionAds = CompanionAds()
    /**
     * Column of the opening tag, set at the start event and paired with the end tag's column when
     * xmlString is built; it stays null if no start event was received.
     */
    private var startColumn: Int? = null
    private var valid: Boolean = true

    companion object {
        const val TAG_COMPANION_ADS = "CompanionAds"
        const val ATTRIBUTE_REQUIRED = "required"
    }

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
        val p = vastParser.getRouteParser(vastParserEvent, route)
        when (vastParserEvent) {
            ParserEvent.START_TAG_EVENT -> {
                startColumn = p.columnNumber
                companionAds.required = p.getAttributeValue(null, ATTRIBUTE_REQUIRED)
            }
            ParserEvent.NEXT_TAG_EVENT -> {
                val subRoute = VastParser.addTagToRoute(route, TAG_COMPANION_ADS)
                when (p.name) {
                    CompanionVastParser.TAG_COMPANION -> {
                        val parsedCompanion = vastParser.parseElement(CompanionVastParser::class.java, subRoute).encapsulatedValue
                                ?: return
                        if (companionAds.companionList == null) {
                            companionAds.companionList = arrayListOf()
                        }
                        companionAds.companionList?.add(parsedCompanion)
                    }
                }
            }
            ParserEvent.END_TAG_EVENT -> {
                if (p.name == TAG_COMPANION_ADS) {
                    if (route.contains("InLine")) {
                        if (companionAds.companionList.isNullOrEmpty()) {
                            valid = false
                        }
                    }
                    companionAds.xmlString =
                        VastEventListener.obtainXmlString(vastParser.xmlSource, startColumn, p.columnNumber)
                }
            }
        }
    }

    override val encapsulatedValue: CompanionAds?
        get() {
            return if (valid) companionAds else null
        }
}
