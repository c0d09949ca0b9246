/*
 * Encrypts card details sent from JavaScript with the Worldpay client-side encryption library and
 * resolves the promise with the result. Invalid card data is rejected with one message line per
 * form field, each being the highest-priority message among that field's triggered codes, and
 * other exceptions also reject the promise.
 */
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

class RNWorldpayCSEModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Codes are grouped by field: 1xx card number, 2xx CVC, 3xx expiry month and year, 4xx
   * cardholder name.
   */
  var errorList: Map<Int, String> = mapOf(
    101 to "Enter a card number", 102 to "Card number must be 12-20 digits", 103 to "Invalid card number",
    201 to "CVC must be 3 or 4 digits",
    301 to "Enter an expiry month", 302 to "Expiry month must be 2 digits", 303 to "Expiry month must be 01-12",
    304 to "Enter an expiry year", 305 to "Expiry year must be 4 digits", 306 to "Card has expired",
    401 to "Enter the cardholder name", 402 to "Cardholder name is over 30 characters"
  )

  override fun getName() = "RNWorldpayCSE"

  @ReactMethod
  fun encryptCardData(cardProps: ReadableMap, promise: Promise) {
    // Every failure rejects the promise, so the JavaScript call always returns.
    try {
      val cse = WorldpayCSE()
      cse.publicKey = cardProps.getString("publicKey")

      val cardData = WPCardData()
      cardData.cardHolderName = cardProps.getString("cardHolderName")
      cardData.cardNumber = cardProps.getString("cardNumber")
      cardData.cvc = cardProps.getString("cvc")
      cardData.expiryMonth = cardProps.getString("expiryMonth")
      cardData.expiryYear = cardProps.getString("expiryYear")

      promise.resolve(cse.encrypt(cardData))
    } catch (e: WPCSEInvalidCardData) {
      // errorCodes can hold several codes for one field, and displayFormFieldErrors reduces them
      // to one message per field.
      promise.reject(displayFormFieldErrors(e.errorCodes), e)
    } catch (e: WPCSEException) {
      promise.reject(e.message, e)
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  private fun displayFormFieldErrors(errorCodes: Set<Int>): String {
    // Lines run name, card number, month, year, CVC; 306 sits in both expiry groups, so an expired
    // card can show on both lines.
    return getErrorMessage(errorCodes, 401, 402) + "\r\n" +
      getErrorMessage(errorCodes, 101, 103, 102) + "\r\n" +
      getErrorMessage(errorCodes, 301, 302, 303, 306) + "\r\n" +
      getErrorMessage(errorCodes, 304, 305, 306) + "\n" +
      getErrorMessage(errorCodes, 201)
  }

  //handles the intersection of requested and triggered errors. Returns the error description. Sometimes invalid field could have multiple errors
  // ones listed first in errorRange take priority.
  private fun getErrorMessage(errorCodes: Set<Int>, vararg errorRange: Int): String? {
    // Example: codes {102, 103} with range 101, 103, 102 give "Invalid card number", because 103
    // is checked before 102.
    errorRange.forEach { code ->
      if (errorCodes.contains(code)) {
        return errorList[code]
      }
    }
    return null
  }

}
