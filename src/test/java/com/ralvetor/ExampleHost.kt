/*
 * Runs the three packages' native modules from a JVM test under Robolectric. call builds the
 * modules, looks one up by name, and invokes a method reflectively with a Settled promise added as
 * the last argument. It returns that promise as soon as the invoke returns, so only what was
 * settled during the call shows.
 */
package com.ralvetor

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.ralvetor.auroragames.AuroraGamesPackage
import com.ralvetor.reactnativeseon.RNSeonPackage
import com.ralvetor.reactnativeworldpaycse.RNWorldpayCSEPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays React Native: registers the packages and calls the modules as JavaScript would. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  /** Keeps how a call settled: PromiseImpl's own reject needs React Native's native code. */
  class Settled : PromiseImpl(null, null) {
    var value: Any? = null
    var code: String? = null
    /**
     * This field is read only through toString, so a promise that was never settled prints "never
     * settled".
     */
    private var settled = "never settled"

    override fun resolve(value: Any?) = run { this.value = value; settled = "resolved: $value" }

    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
      this.code = code
      // When there is no message, the throwable's text is reported instead, such as a
      // ClassCastException from an argument of the wrong type.
      settled = "rejected: code $code, message ${message ?: throwable?.message}"
    }

    override fun toString() = settled
  }

  companion object {
    /** Calls `NativeModules.<module>.<method>(args)`. */
    fun call(module: String, method: String, vararg args: Any) = Settled().also { promise ->
      val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
      // Each call gets a fresh context and fresh modules, so no module state carries over between
      // calls. getValue throws if no module has the given name.
      val target = listOf(AuroraGamesPackage(), RNSeonPackage(), RNWorldpayCSEPackage())
        .flatMap { it.createNativeModules(context) }.associateBy { it.name }.getValue(module)
      // single throws when the method name is overloaded or absent. The promise always goes last,
      // so this only fits methods whose last parameter is the promise.
      target.javaClass.methods.single { it.name == method }.invoke(target, *args, promise)
    }
  }

  @Test
  fun run() {
    val card = JavaOnlyMap()
    // Card fields come from JVM system properties, and any that are unset are left out of the map.
    for (key in listOf("publicKey", "cardHolderName", "cardNumber", "cvc", "expiryMonth", "expiryYear")) {
      System.getProperty(key)?.let { card.putString(key, it) }
    }
    println("AuroraGames.test " + call("AuroraGames", "test"))
    println("RNSeon.getFingerprint " + call("RNSeon", "getFingerprint"))
    println("RNWorldpayCSE.encryptCardData " + call("RNWorldpayCSE", "encryptCardData", card))
  }
}
