// Stand-in for the AppsFlyer SDK's conversion listener: the attribution service is not rebuilt here.
package com.appsflyer

/**
 * Only onConversionDataSuccess is declared, unlike the SDK's listener, which also requires the
 * failure and app-open callbacks.
 */
interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: Map<String, Any>)
}
