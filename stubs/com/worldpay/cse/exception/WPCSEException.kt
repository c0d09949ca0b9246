// Stand-in for Worldpay's CSE SDK (no registry serves it).
package com.worldpay.cse.exception

open class WPCSEException(message: String) : Exception(message)

class WPCSEInvalidCardData(val errorCodes: Set<Int>) : WPCSEException("Invalid card data: $errorCodes")
