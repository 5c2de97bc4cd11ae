/*
 * Recognises a parcel carrier and tracking number in free text and turns them into a Shipment.
 * parse first cleans the text with StringUtil.sanitize, then tests carrier keyword patterns in a
 * fixed priority order. It then runs a digit-length pattern chosen for that carrier and keeps the
 * last match. It returns null when the text is empty, names no known carrier, or holds no number
 * of the expected length.
 */
package com.fenvano.lemp.plugin.notification

import android.text.TextUtils
import com.fenvano.lemp.util.StringUtil
import java.util.regex.Pattern

abstract class CourierParser {

    /**
     * These are the carriers parse can recognise; parse uses the constant's name, not its Korean
     * label, as the carrier code.
     */
    internal enum class Carrier private constructor(displayName: String) {
        HLC("롯데택배"), POST("우체국택배"), CJ("CJ대한통운"), HANJIN("한진택배"), LOGEN("로젠택배"), KGLOGIS("드림택배"), KGB("KGB택배"), CONVENIENCE_STORE("편의점택배"), CVSNET("편의점택배")
    }

    companion object {

        /**
         * Returns null for null or empty input. Matching runs on the sanitized text, so hyphens
         * are already gone: "1234-5678-9012" becomes "123456789012" and then fits a 12-digit
         * pattern.
         */
        fun parse(raw: String?): Shipment? {
            if (TextUtils.isEmpty(raw)) {
                return null
            }

            val content = StringUtil.sanitize(raw)

            var carrier: Carrier? = null
            var carrierName: String? = null
            var carrierCode: String? = null

            // All matchers are built up front, but only those reached in the if-else chain below
            // are searched; case-insensitivity matters only for Latin keywords such as CJ or KGB.
            val hlc = Pattern.compile("롯데택배", Pattern.CASE_INSENSITIVE).matcher(content)
            val cj = Pattern.compile("CJ택배|CJ대한통운|대한통운|CJ 대한통운", Pattern.CASE_INSENSITIVE).matcher(content)
            val post = Pattern.compile("우체국택배|우체국", Pattern.CASE_INSENSITIVE).matcher(content)
            val kgLogis = Pattern.compile("KG로지스|KGLOGIS|드림택배", Pattern.CASE_INSENSITIVE).matcher(content)
            val logen = Pattern.compile("로젠", Pattern.CASE_INSENSITIVE).matcher(content)
            val cvs = Pattern.compile("편의점택배|CU편의점", Pattern.CASE_INSENSITIVE).matcher(content)
            val hanjin = Pattern.compile("한진택배|한진", Pattern.CASE_INSENSITIVE).matcher(content)
            val kgb = Pattern.compile("KGB", Pattern.CASE_INSENSITIVE).matcher(content)

            // The first keyword found decides the carrier, so order is priority: text naming both
            // 우체국 and 한진 becomes POST. Short keywords like 로젠 or 한진 match anywhere in the text.
            if (hlc.find()) {
                carrier = Carrier.HLC
                carrierName = "롯데택배"
            } else if (cj.find()) {
                carrier = Carrier.CJ
                carrierName = "CJ대한통운"
            } else if (post.find()) {
                carrier = Carrier.POST
                carrierName = "우체국택배"
            } else if (kgLogis.find()) {
                carrier = Carrier.KGLOGIS
                carrierName = "드림택배"
            } else if (logen.find()) {
                carrier = Carrier.LOGEN
                carrierName = "로젠택배"
            } else if (cvs.find()) {
                if (content != null) {
                    // In the convenience-store case, text containing CU is filed under CJ, GS25
                    // under CVSNET, and anything else under CONVENIENCE_STORE; these checks are
                    // case-sensitive, unlike the patterns.
                    if (content.contains("CU")) {
                        carrier = Carrier.CJ
                        carrierName = "CU편의점택배"
                    } else if (content.contains("GS25")) {
                        carrier = Carrier.CVSNET
                        carrierName = "GS25편의점택배"
                    } else {
                        carrier = Carrier.CONVENIENCE_STORE
                        carrierName = ""
                    }
                } else {
                    carrier = Carrier.CONVENIENCE_STORE
                    carrierName = "편의점택배"
                }
            } else if (hanjin.find()) {
                carrier = Carrier.HANJIN
                carrierName = "한진택배"
            } else if (kgb.find()) {
                carrier = Carrier.KGB
                carrierName = "KGB택배"
            } else {
                return null
            }

            // Every branch that does not return has set carrier, so the code is the constant's
            // name, e.g. "HANJIN".
            carrierCode = carrier!!.name

            // Stays empty if the carrier's length pattern never matches, which makes parse return
            // null below.
            var trackingNumber: String = ""

            when (carrier) {
                CourierParser.Carrier.HLC -> {
                    // Each loop overwrites trackingNumber, so the last match in the text wins. A
                    // longer digit run is cut: in a 13-digit run, \d{12} takes the first 12 digits
                    // and the leftover digit cannot match.
                    val hlcMatcher = Pattern.compile("\\d{12}").matcher(content)
                    while (hlcMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(hlcMatcher.group())
                    }
                }
                CourierParser.Carrier.CJ -> {
                    // The 12-digit alternative is tried first at each position, so a 12-digit run
                    // yields all 12 digits, while a 10- or 11-digit run yields 10.
                    val cjMatcher = Pattern.compile("\\d{12}|\\d{10}").matcher(content)
                    while (cjMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(cjMatcher.group())
                    }
                }
                CourierParser.Carrier.POST -> {
                    val postMatcher = Pattern.compile("\\d{13}").matcher(content)
                    while (postMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(postMatcher.group())
                    }
                }
                CourierParser.Carrier.KGLOGIS -> {
                    val kgMatcher = Pattern.compile("\\d{12}").matcher(content)
                    while (kgMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(kgMatcher.group())
                    }
                }
                CourierParser.Carrier.KGB -> {
                    val kgbMatcher = Pattern.compile("\\d{10}").matcher(content)
                    while (kgbMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(kgbMatcher.group())
                    }
                }
                CourierParser.Carrier.LOGEN -> {
                    val logenMatcher = Pattern.compile("\\d{11}").matcher(content)
                    while (logenMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(logenMatcher.group())
                    }
                }
                CourierParser.Carrier.HANJIN -> {
                    val hjMatcher = Pattern.compile("\\d{12}").matcher(content)
                    while (hjMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(hjMatcher.group())
                    }
                }
                CourierParser.Carrier.CONVENIENCE_STORE -> {
                    val cvsMatcher = Pattern.compile("\\d{10}").matcher(content)
                    while (cvsMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(cvsMatcher.group())
                    }
                }
                CourierParser.Carrier.CVSNET -> {
                    val cvsnetMatcher = Pattern.compile("\\d{12}|\\d{10}").matcher(content)
                    while (cvsnetMatcher.find()) {
                        trackingNumber = StringUtil.extractDigits(cvsnetMatcher.group())
                    }
                }
            }

            if (TextUtils.isEmpty(trackingNumber)) {
                return null
            }

            // The call passes the display name, the enum name as code and the digits; the
            // remaining arguments are fixed at 0, an empty string and 0L.
            return Shipment(0, carrierName, carrierCode, trackingNumber, "", 0L)
        }
    }
}
