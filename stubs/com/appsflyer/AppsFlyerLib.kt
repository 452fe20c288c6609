// Stand-in for the AppsFlyer SDK, an attribution service that is not rebuilt here: it reports every
// install as organic, posted on the main looper after start, and makes the device's UID once.
package com.appsflyer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class AppsFlyerLib private constructor() {
    private var listener: AppsFlyerConversionListener? = null
    private val uid by lazy { "${System.currentTimeMillis()}-${UUID.randomUUID()}" }

    /**
     * devKey and context are ignored here, whereas the SDK uses the dev key to identify the app to
     * AppsFlyer.
     */
    fun init(devKey: String, listener: AppsFlyerConversionListener, context: Context): AppsFlyerLib {
        this.listener = listener
        return this
    }

    fun start(context: Context) {
        Handler(Looper.getMainLooper()).post { listener?.onConversionDataSuccess(mapOf("af_status" to "Organic")) }
    }

    fun getAppsFlyerUID(context: Context): String = uid

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance() = instance
    }
}
