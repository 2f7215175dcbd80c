/*
 * Collects the NonLinear and Tracking children of a NonLinearAds element into one NonLinearAds
 * object, delegating each child through vastParser.parseElement with NonLinearAds added to the
 * route. trackingDepth follows open TrackingEvents wrappers, so Tracking is parsed only inside
 * one. At the NonLinearAds end tag the raw XML is stored and validity is decided;
 * encapsulatedValue yields null once the object is judged invalid.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.NonLinear
import com.ad.core.adFetcher.model.NonLinearAds
import com.ad.core.adFetcher.model.Tracking
import com.obleno.core.parser.ParserEvent
import com.obleno.core.parser.VastEventListener
import com.obleno.core.parser.VastParser

internal class NonLinearAdsParser :VastEventListener<NonLinearAds> {
	companion object {
		const val TAG_NON_LINEAR_ADS = "NonLinearAds"
		const val TAG_TRACKING_EVENTS = "TrackingEvents"
	}

	private var startColumn:Int? = null
	private val nonLinearAds = NonLinearAds()
	private var trackingDepth = 0 // needed to differentiate between Tracking inside NonLinear tags
	private var valid = true // false when an InLine NonLinearAds holds no NonLinear

	override val encapsulatedValue: NonLinearAds?
		get() {
			return if(valid){
				nonLinearAds
			} else {
				null
			}
		}

	override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
		val parser = vastParser.getParser()

		when (vastParserEvent){
            ParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
            }
			ParserEvent.NEXT_TAG_EVENT -> {
                val route2 = VastParser.addTagToRoute(route, TAG_NON_LINEAR_ADS)

                when (parser.name) {
                    "Tracking" ->
                        if (trackingDepth == 1) {
                            // Parsed only with exactly one TrackingEvents open, and the route also
                            // gets TrackingEvents. The list already exists here because the
                            // wrapper created it.
                            val currentTracking: Tracking? = vastParser.parseElement(TrackingParser::class.java, VastParser.addTagToRoute(route2, TAG_TRACKING_EVENTS)).tracking
                            if (currentTracking != null) {
                                nonLinearAds.trackingEvents?.add(currentTracking)
                            }
                        }
                    "NonLinear" -> {
                        // A null NonLinear is dropped, and the list is created only when the first
                        // non-null one arrives.
                        val currentNonLinear: NonLinear? = vastParser.parseElement(NonLinearParser::class.java, route2).encapsulatedValue
                        if (currentNonLinear != null) {
                            if (nonLinearAds.nonLinearList == null) {
                                nonLinearAds.nonLinearList = ArrayList()
                            }
                            nonLinearAds.nonLinearList?.add(currentNonLinear)
                        }
                    }
                    TAG_TRACKING_EVENTS -> {
                        trackingDepth++
                        if (nonLinearAds.trackingEvents == null) {
                            nonLinearAds.trackingEvents = ArrayList()
                        }
                    }
                }
            }
			ParserEvent.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_TRACKING_EVENTS -> trackingDepth--
                    TAG_NON_LINEAR_ADS -> {
                        // Example: a route containing InLine with only TrackingEvents and no
                        // NonLinear marks the object invalid. The same content on a route without
                        // InLine is still returned, and xmlString is stored either way.
                        if (route.contains("InLine")) {
                           if (nonLinearAds.nonLinearList.isNullOrEmpty()) { valid = false }
                        }
                        nonLinearAds.xmlString = VastEventListener.obtainXmlString(vastParser.xmlSource,startColumn,parser.columnNumber)
                    }
                }
            }
            else -> {

            }
        }
	}
}
