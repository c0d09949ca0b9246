/*
 * Returns a device fingerprint to JavaScript as a Base64 string, using a fresh random session id
 * on every call; an exception thrown while reading the fingerprint rejects the promise instead.
 */
package com.ralvetor.reactnativeseon

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import io.seon.androidsdk.exception.SeonException
import io.seon.androidsdk.service.SeonBuilder

import java.util.UUID

class RNSeonModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "RNSeon"

  @ReactMethod
  fun getFingerprint(promise: Promise) {
    val reporter = SeonBuilder.getInstance()
    // A new UUID per call means no two fingerprint requests share a session id.
    val sessionId = UUID.randomUUID().toString()

    reporter.withContext(reactContext.applicationContext)
      .withSessionId(sessionId)

    try {
      promise.resolve(reporter.fingerprintBase64)
    } catch (e: SeonException) {
      promise.reject(e)
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

}
