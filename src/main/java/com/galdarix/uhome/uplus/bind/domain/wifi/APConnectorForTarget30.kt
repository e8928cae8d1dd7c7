/*
 * Connects the phone to one Wi-Fi access point and reports the result as a single Boolean through
 * an RxJava Observable. connectAP builds a network request and passes this singleton to
 * ConnectivityManager as the callback. Later, onAvailable pushes true and onUnavailable pushes
 * false into the emitter stored by the latest subscription. disconnectAP unregisters the same
 * callback, which releases the request.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.MacAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import androidx.annotation.RequiresApi
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

@RequiresApi(Build.VERSION_CODES.R)
internal object APConnectorForTarget30 : NetworkCallback() {
    private var connectivityManager : ConnectivityManager?=null
    /**
     * Emitter of the most recent subscription. Each new subscription overwrites it, so only one
     * pending connection is reported at a time.
     */
    private var emitter: ObservableEmitter<Boolean>? = null

    fun  connectAP(
        context: Context,
        ssid: String,
        bssid: String,
        password: String,
        timeout: Int
    ): Observable<Boolean> {
        loggerClient.debug("BindingDevice NewAPConnector connect ssid={}, bssid = {}", ssid, bssid)
        // This is fetched when connectAP is called, not on subscribe, and disconnectAP uses
        // whichever manager the last call stored.
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        return Observable.create {
            // If the phone is already on the target SSID, emit true at once and make no network
            // request.
            if (WifiHelper.getSsid(context) == ssid) {
                it.onNext(true)
                it.onComplete()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val specifier = WifiNetworkSpecifier.Builder()
                        .setSsid(ssid)
                        .setWpa2Passphrase(password)
                        .setBssid(MacAddress.fromString(bssid))
                        .build()

                    // Removing the internet capability means the request does not require the
                    // access point to offer an internet route.
                    val request: NetworkRequest = NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(specifier)
                        .build()
                    // The timeout is given in seconds, so 30 becomes 30000 ms; if nothing matches
                    // in that time, onUnavailable fires.
                    connectivityManager?.requestNetwork(request, this, timeout * 1000)
                }
                emitter = it
            }
        }
    }

    fun disconnectAP() {
        loggerClient.debug("BindingDevice NewAPConnector disconnectAP")
        connectivityManager?.unregisterNetworkCallback(this)
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        loggerClient.debug("BindingDevice NewAPConnector onUnavailable")
        emitter?.let {
            if (!it.isDisposed) {
                it.onNext(true)
                it.onComplete()
            }
        }
    }

    override fun onUnavailable() {
        super.onUnavailable()
        loggerClient.debug("BindingDevice NewAPConnector onUnavailable")
        emitter?.let {
            if (!it.isDisposed) {
                it.onNext(false)
                it.onComplete()
            }
        }
    }
}
