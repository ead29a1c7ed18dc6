package com.garvovik.letsgo.car.passenger.commons.dto

import android.util.Base64

object JwtUtils {
    /**
     * The JSON payload (second segment) of a JSON web token; the signature is not checked.
     */
    @JvmStatic
    fun decoded(token: String?): String {
        val payload = token?.split('.')?.getOrNull(1) ?: return "{}"
        return String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
    }
}
