// Stand-in for the cashblock ad unit's error value (its ad network SDK is not served).
package com.zenrovel.cashblock.unit.adcash

class AdError(val message: String) {
    override fun toString(): String = "AdError($message)"
}
