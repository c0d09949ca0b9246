// Stand-in for SEON's Android SDK (no registry serves it).
package io.seon.androidsdk.exception

class SeonException(message: String) : Exception(message)
