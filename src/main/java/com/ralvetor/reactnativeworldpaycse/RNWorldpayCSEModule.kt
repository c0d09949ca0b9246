package com.ralvetor.reactnativeworldpaycse

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.worldpay.cse.WPCardData
import com.worldpay.cse.WorldpayCSE
import com.worldpay.cse.exception.WPCSEException
import com.worldpay.cse.exception.WPCSEInvalidCardData

import java.util.HashMap

class RNWorldpayCSEModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  var errorList: Map<Int, String> = HashMap()

  override fun getName() = "RNWorldpayCSE"

  @ReactMethod
  fun encryptCardData(cardProps: ReadableMap, promise: Promise) {
    // Only the two Worldpay exception types are caught; any other failure escapes this method
    // without settling the promise.
    try {
      val cse = WorldpayCSE()
      // The public key travels with each request, so a new WorldpayCSE instance is configured on
      // every call.
      cse.publicKey = cardProps.getString("publicKey")

      val cardData = WPCardData()
      cardData.cardHolderName = cardProps.getString("cardHolderName")
      cardData.cardNumber = cardProps.getString("cardNumber")
      cardData.cvc = cardProps.getString("cvc")
      cardData.expiryMonth = cardProps.getString("expiryMonth")
      cardData.expiryYear = cardProps.getString("expiryYear")

      promise.resolve(cse.encrypt(cardData))
    } catch (e: WPCSEInvalidCardData) {
      // Invalid card data is reported as one message per field group, built from the returned
      // error codes.
      promise.reject(displayFormFieldErrors(e.errorCodes), e)
    } catch (e: WPCSEException) {
      promise.reject(e.message, e)
    }
  }

  private fun displayFormFieldErrors(errorCodes: Set<Int>): String {
    // Groups are emitted in a fixed order, separated by CRLF, with code 201 placed last on its own
    // line.
    return "" +
      getErrorMessage(errorCodes, 401, 402) + "\r\n" +
      getErrorMessage(errorCodes, 101, 103, 102) + "\r\n" +
      getErrorMessage(errorCodes, 301, 302, 303, 306) + "\r\n" +
      getErrorMessage(errorCodes, 304, 305, 306) + """

      ${getErrorMessage(errorCodes, 201)}
    """.trimIndent()
  }

  //handles the intersection of requested and triggered errors. Returns the error description. Sometimes invalid field could have multiple errors
  // ones listed first in errorRange take priority.
  private fun getErrorMessage(errorCodes: Set<Int>, vararg errorRange: Int): String? {
    // Codes earlier in errorRange take priority. For example, with codes {102, 103} and range 101,
    // 103, 102, the text for 103 is returned.
    errorRange.forEach { code ->
      if (errorCodes.contains(code)) {
        return errorList[code]
      }
    }
    return null
  }

}
