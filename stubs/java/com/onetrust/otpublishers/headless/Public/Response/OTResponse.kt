// Stand-in for OneTrust's headless consent SDK (not served here): only the members the app calls.
package com.onetrust.otpublishers.headless.Public.Response

class OTResponse(val responseType: String, val responseCode: Int, val responseMessage: String, val responseData: String?) {
    override fun toString() = "OTResponse($responseType, $responseCode, $responseMessage)"
}
