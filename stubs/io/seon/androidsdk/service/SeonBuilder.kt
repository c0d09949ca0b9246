// Stand-in for SEON's Android SDK (no registry serves it): device data as Base64 JSON.
package io.seon.androidsdk.service

import android.content.Context
import android.os.Build
import android.util.Base64
import io.seon.androidsdk.exception.SeonException
import org.json.JSONObject
import java.util.TimeZone

class SeonBuilder private constructor() {
  private var context: Context? = null
  private var sessionId: String? = null

  fun withContext(context: Context) = apply { this.context = context }

  fun withSessionId(sessionId: String) = apply { this.sessionId = sessionId }

  val fingerprintBase64: String
    get() {
      val context = context ?: throw SeonException("No context given")
      val resources = context.resources
      val json = JSONObject()
        .put("sessionId", sessionId ?: throw SeonException("No session id given"))
        .put("packageName", context.packageName)
        .put("manufacturer", Build.MANUFACTURER)
        .put("model", Build.MODEL)
        .put("androidVersion", Build.VERSION.RELEASE)
        .put("locale", resources.configuration.locales[0].toLanguageTag())
        .put("timeZone", TimeZone.getDefault().id)
        .put("screenWidth", resources.displayMetrics.widthPixels)
        .put("screenHeight", resources.displayMetrics.heightPixels)
      return Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)
    }

  companion object {
    private val instance = SeonBuilder()

    @JvmStatic fun getInstance() = instance
  }
}
