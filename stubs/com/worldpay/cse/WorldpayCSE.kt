// Stand-in for Worldpay's CSE SDK (no registry serves it): checks a card, then encrypts it as a JWE.
package com.worldpay.cse

import com.nimbusds.jose.*
import com.nimbusds.jose.crypto.RSAEncrypter
import com.worldpay.cse.exception.WPCSEException
import com.worldpay.cse.exception.WPCSEInvalidCardData
import java.math.BigInteger
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAPublicKeySpec
import java.time.YearMonth

class WPCardData {
  var cardHolderName: String? = null
  var cardNumber: String? = null
  var cvc: String? = null
  var expiryMonth: String? = null
  var expiryYear: String? = null
}

class WorldpayCSE {
  private lateinit var key: RSAPublicKey

  var publicKey: String? = null
    set(value) {
      key = runCatching {
        val (_, exponent, modulus) = Regex("(\\d+)#(\\p{XDigit}+)#(\\p{XDigit}+)").matchEntire(value!!)!!.destructured
        KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(BigInteger(modulus, 16), BigInteger(exponent, 16)))
      }.getOrElse { throw WPCSEException("Invalid public key: expected keySequence#exponentHex#modulusHex") } as RSAPublicKey
      field = value
    }

  fun encrypt(card: WPCardData): String = with(card) {
    val number = cardNumber.orEmpty()
    val month = expiryMonth.orEmpty()
    val year = expiryYear.orEmpty()
    fun bad(text: String, pattern: String) = text.isNotEmpty() && !text.matches(Regex(pattern))
    var errorCodes = mapOf(
      101 to number.isEmpty(), 102 to bad(number, "\\d{12,20}"), 103 to !luhn(number),
      201 to bad(cvc.orEmpty(), "\\d{3,4}"),
      301 to month.isEmpty(), 302 to bad(month, "\\d\\d"), 303 to bad(month, "0[1-9]|1[0-2]"),
      304 to year.isEmpty(), 305 to bad(year, "\\d{4}"),
      401 to cardHolderName.isNullOrBlank(), 402 to (cardHolderName.orEmpty().length > 30)
    ).filterValues { it }.keys
    if (errorCodes.none { it in 301..305 } && YearMonth.of(year.toInt(), month.toInt()) < YearMonth.now()) {
      errorCodes += 306
    }
    if (errorCodes.isNotEmpty()) throw WPCSEInvalidCardData(errorCodes)
    JWEObject(JWEHeader.Builder(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM).keyID(publicKey!!.substringBefore('#')).build(),
      Payload(mapOf("cardHolderName" to cardHolderName, "cardNumber" to cardNumber, "cvc" to cvc,
        "expiryMonth" to expiryMonth, "expiryYear" to expiryYear))).apply { encrypt(RSAEncrypter(key)) }.serialize()
  }

  private fun luhn(number: String) = number.all(Char::isDigit) &&
    number.reversed().withIndex().sumOf { (i, c) -> ((c - '0') * (i % 2 + 1)).let { it / 10 + it % 10 } } % 10 == 0
}
