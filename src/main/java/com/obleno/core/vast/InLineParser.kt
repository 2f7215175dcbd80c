/*
 * Builds one InLine ad model from the events a VastParser streams for an InLine element, handing
 * each recognised child element to its own child parser through parseElement and storing what that
 * parser produces. The start tag records the column where the element begins. Child tags are
 * dispatched by name, and their routes are extended with "InLine", plus "Creatives", "Extensions"
 * or "AdVerifications" for the nested items. The InLine closing tag settles validity and stores
 * the raw XML slice between the two recorded columns. encapsulatedValue yields the model only
 * while it is still valid.
 */
package com.obleno.core.vast

import com.ad.core.adFetcher.model.InLine
import com.ad.core.adFetcher.model.Verification
import com.obleno.core.parsing.ParserEvent
import com.obleno.core.parsing.VastEventListener
import com.obleno.core.parsing.VastParser
import com.obleno.core.parsing.VastParser.Companion.addTagToRoute
import com.obleno.core.parsing.exception.InvalidValueException

internal class InLineParser : VastEventListener<InLine> {
    companion object {
        const val TAG_IN_LINE = "InLine"
        const val TAG_AD_SERVING_ID = "AdServingId"
        const val TAG_AD_TITLE = "AdTitle"
        const val TAG_AD_VERIFICATIONS = "AdVerifications"
        const val TAG_CREATIVES = "Creatives"
        const val TAG_DESCRIPTION = "Description"
        const val TAG_ERROR = "Error"
        const val TAG_EXPIRES = "Expires"
        const val TAG_EXTENSIONS = "Extensions"
    }

    /**
     * Set on START_TAG and passed unchanged to obtainXmlString; stays null if no start event
     * arrives.
     */
    private var startColumnNumber: Int? = null
    /**
     * Counts open Creatives wrappers. A Creative is parsed only at depth 1, so one outside any
     * Creatives (0) or inside a nested Creatives (2) is ignored.
     */
    private var creativeDepth: Int = 0
    private val inLine = InLine()
    /**
     * Holds only parsers whose creative was actually added, so the end-tag check tests exactly the
     * creatives that are kept.
     */
    private val creativeParsers: ArrayList<CreativeParser> = arrayListOf()
    /**
     * Starts true and is changed only when the InLine closing tag is handled.
     */
    private var isValid = true

    override val encapsulatedValue: InLine?
        get() = if (isValid) inLine else null

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: ParserEvent, route: String) {
        val parser = vastParser.vastPullParser

        when (vastParserEvent) {
            ParserEvent.START_TAG_EVENT -> {
                startColumnNumber = parser.columnNumber
            }

            ParserEvent.NEXT_TAG_EVENT -> when (parser.name) {
                "AdSystem" -> inLine.adSystem =
                    vastParser.parseElement(AdSystemParser::class.java,
                        addTagToRoute(route, TAG_IN_LINE)).adSystem
                // A missing title or serving id becomes an empty string, whereas Description on
                // the next line keeps null.
                TAG_AD_TITLE -> inLine.adTitle = vastParser.parseStringElement() ?: ""
                TAG_AD_SERVING_ID -> inLine.adServingId = vastParser.parseStringElement() ?: ""
                TAG_DESCRIPTION -> inLine.description = vastParser.parseStringElement()
                TAG_EXPIRES -> {
                    // Declared outside the try so the catch can report the raw text. For example,
                    // "3600" stores 3600, while "1h" or an empty element ("") throws
                    // InvalidValueException with that text and the Expires tag.
                    var text = ""
                    try {
                        text = vastParser.parseStringElement() ?: ""
                        inLine.expires = text.toInt()
                    } catch (exception: NumberFormatException) {
                        throw InvalidValueException(text, TAG_EXPIRES)
                    }
                }
                "Survey" -> inLine.survey =
                    vastParser.parseElement(SurveyParser::class.java,
                        addTagToRoute(route, TAG_IN_LINE)).survey
                TAG_ERROR -> {
                    if(inLine.errors == null)
                        inLine.errors = arrayListOf()

                    // If the element has no text, `return` leaves the whole event handler. The
                    // list has already been created by then, so errors can end up empty rather
                    // than null.
                    inLine.errors?.add(vastParser.parseStringElement() ?: return)
                }
                "Impression" -> {
                    val parser = vastParser.parseElement(ImpressionParser::class.java,
                        addTagToRoute(route, TAG_IN_LINE))
                    // A null impression is skipped. This list decides validity at the closing tag.
                    inLine.impressions.add( parser.encapsulatedValue ?: return )

                }
                TAG_CREATIVES -> {
                    creativeDepth++
                }
                "Creative" -> {
                    if (creativeDepth == 1) {
                        val parser = vastParser.parseElement(CreativeParser::class.java,
                                addTagToRoute(addTagToRoute(route, TAG_IN_LINE), TAG_CREATIVES))
                            // On a null creative the handler returns before the parser is
                            // recorded, so creativeParsers stays in step with creatives.
                            inLine.creatives.add(parser.encapsulatedValue ?: return)
                            creativeParsers.add(parser)
                    }
                }
                TAG_EXTENSIONS -> {
                    // Extension entries are added through `?.`, so they are kept only after an
                    // Extensions tag has created this list.
                    if(inLine.extensions == null) {
                        inLine.extensions = arrayListOf()
                    }
                }
                "Extension" ->{
                    val parser = vastParser.parseElement(ExtensionParser::class.java,
                        addTagToRoute(addTagToRoute(route, TAG_IN_LINE), TAG_EXTENSIONS))
                    inLine.extensions?.add( parser.extension ?: return )
                }

                "Category" -> {
                    val parser = vastParser.parseElement(CategoryParser::class.java,
                        addTagToRoute(route, TAG_IN_LINE))
                     // Returning early here means categories is created only when the first
                     // non-null category arrives.
                     val category = parser.category ?: return

                    if(inLine.categories == null) {
                        inLine.categories = arrayListOf()
                    }

                    inLine.categories?.add(category)
                }
                "ViewableImpression" -> {
                    val parser = vastParser.parseElement(ViewableImpressionParser::class.java,
                        addTagToRoute(route, TAG_IN_LINE))
                    inLine.viewableImpression = parser.viewableImpression
                }
                "Advertiser" -> {
                    val parser = vastParser.parseElement(AdvertiserParser::class.java,
                        addTagToRoute(route, TAG_IN_LINE))
                    inLine.advertiser = parser.advertiser
                }
                "Pricing" -> {
                    val parser = vastParser.parseElement(PricingParser::class.java,
                        addTagToRoute(route, TAG_IN_LINE))
                    inLine.pricing = parser.pricing
                }
                TAG_AD_VERIFICATIONS -> {
                    // Verification entries are added only if this list exists, which means an
                    // AdVerifications tag must come first.
                    if (inLine.adVerifications == null)
                        inLine.adVerifications = arrayListOf()

                }
                "Verification" -> {

                    val parser = vastParser.parseElement(VerificationParser::class.java,
                        addTagToRoute(addTagToRoute(route, TAG_IN_LINE), TAG_AD_VERIFICATIONS))
                    inLine.apply {
                            val verification: Verification? = parser.verification
                            if(verification != null)
                                adVerifications?.add(verification)

                        }
                }
            }
            ParserEvent.TEXT_TAG_EVENT -> {
                // The trimmed text is discarded, so TEXT events leave this parser's state
                // unchanged.
                val text = parser.text.trim()
            }
            ParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_CREATIVES) {
                    creativeDepth--
                }
                if (parser.name == TAG_IN_LINE) {
                    // The InLine is invalid if it has no impressions, no creatives, or no recorded
                    // CreativeParser reporting isValid. For example, two creatives whose parsers
                    // are both invalid give null.
                    if (inLine.impressions.isEmpty())
                        isValid = false
                    if (inLine.creatives.isEmpty() || !creativeParsers.any { it.isValid }) {
                         isValid = false
                    }
                    // A forced parse overrides all of the checks above and keeps the model.
                    if (vastParser.isForced)
                        isValid = true

                    // The XML slice is stored whether or not the model is valid.
                    inLine.xmlString =
                        VastEventListener.obtainXmlString(
                            vastParser.xmlSource,
                            startColumnNumber,
                            parser.columnNumber
                        )
                }
            }
        }
    }

}
