/*
 * Exposes one native method to JavaScript under the module name AuroraGames; calling test resolves
 * its promise with a fixed string and never rejects.
 */
package com.ralvetor.auroragames

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AuroraGamesModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "AuroraGames"

  @ReactMethod
  fun test(promise: Promise) {
    promise.resolve("testing123")
  }

}
