/*
 * Checks each module's observable result through ExampleHost.call: the fixed test value, the
 * decoded SEON fingerprint, a Worldpay JWE that the matching private key can decrypt, and the
 * rejection codes for bad input. Worldpay calls go through encrypt, which derives the publicKey
 * string from a generated RSA pair.
 */
package com.ralvetor

import android.os.Build
import com.facebook.react.bridge.JavaOnlyMap
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.RSADecrypter
import com.ralvetor.ExampleHost.Companion.call
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
  /**
   * JUnit creates a new instance for each test, so every test gets its own 2048-bit key pair.
   */
  private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
  private val card = mapOf("cardHolderName" to "Jo Smith", "cardNumber" to "4444333322221111", "cvc" to "123",
    "expiryMonth" to "12", "expiryYear" to "2099")

  private fun encrypt(vararg fields: Pair<String, Any>) = (keys.public as RSAPublicKey).let { key ->
    val props = card + ("publicKey" to "1#${key.publicExponent.toString(16)}#${key.modulus.toString(16)}") + fields
    call("RNWorldpayCSE", "encryptCardData", JavaOnlyMap.of(*props.flatMap { it.toPair().toList() }.toTypedArray()))
  }

  @Test
  fun auroraGamesTest() {
    assertEquals("testing123", call("AuroraGames", "test").value)
  }

  @Test
  fun seonFingerprintIsThisDeviceInAFreshSession() {
    val (first, second) = List(2) { JSONObject(String(Base64.getDecoder().decode(call("RNSeon", "getFingerprint").value as String))) }
    // UUID.fromString throws unless the session id is shaped like a UUID.
    val sessionId = UUID.fromString(first.getString("sessionId")).toString()
    assertEquals(RuntimeEnvironment.getApplication().packageName, first.getString("packageName"))
    assertEquals(Build.MODEL, first.getString("model"))
    assertNotEquals(sessionId, second.getString("sessionId"))
  }

  @Test
  fun worldpayEncryptsAValidCardForTheKeyHolder() {
    val jwe = JWEObject.parse(encrypt().value as String).apply { decrypt(RSADecrypter(keys.private)) }
    // Decrypting with the private key and matching the payload shows that the JWE targets this key
    // and carries the card unchanged.
    assertEquals(card, jwe.payload.toJSONObject())
  }

  @Test
  fun worldpayRejectsBadCardsKeysAndFields() {
    val invalid = encrypt("cardHolderName" to " ", "cardNumber" to "4444", "cvc" to "12", "expiryMonth" to "13", "expiryYear" to "20")
    // The expected text fixes both the order of the messages and their separators.
    assertEquals("Enter the cardholder name\r\nInvalid card number\r\nExpiry month must be 01-12\r\n" +
      "Expiry year must be 4 digits\nCVC must be 3 or 4 digits", invalid.code)
    val expired = encrypt("expiryMonth" to "01", "expiryYear" to "2020").code!!.lines()
    // slice needs at least four lines, and the third and fourth must both read "Card has expired".
    assertEquals(listOf("Card has expired"), expired.slice(2..3).distinct())
    // The key has only two of the three #-separated parts, so it is refused.
    assertTrue(encrypt("publicKey" to "1#10001").code!!.startsWith("Invalid public key"))
    val nonString = encrypt("cardNumber" to 4444333322221111.0).toString()
    // The string doubles as the assertion message, so a failure shows how the call actually
    // settled.
    assertTrue(nonString, nonString.startsWith("rejected: code null, message class java.lang.Double cannot be cast"))
  }
}
