package app.di

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.os.Bundle
import android.util.Patterns
import common.Analytics
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Looks up the external address over HTTPS, only while on Wi-Fi, with at most one lookup in flight
 * per IP version. The result is handed to the listener on the main thread.
 */
class ExternalIpChecker(private val connectivityManager: ConnectivityManager) {
    interface ExternalIpListener {
        /** ip is null when no service answered with an address. */
        fun onExternalIpChanged(ip: String?)
    }

    /**
     * Held weakly so a pending lookup does not keep the fragment alive. If it has been cleared,
     * the result is dropped but the in-progress flag is still reset.
     */
    var callbackRef: WeakReference<ExternalIpListener>? = null

    fun setListener(listener: ExternalIpListener) {
        callbackRef = WeakReference(listener)
    }

    fun clearListener() {
        callbackRef = null
    }

    fun requestUpdate() = requestIpAddress(IpVersion.IPV4)

    private val ipv4InProgress = AtomicBoolean(false)
    private val ipv6InProgress = AtomicBoolean(false)

    /**
     * The SupervisorJob keeps one failed lookup from cancelling the other version's lookup.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val ipv4Services = listOf(
        "https://v4.ident.me/",
        "https://ipv4.icanhazip.com/",
        "https://api.ipify.org/?format=text"
    )

    /**
     * The returned address is only accepted if it matches the pattern of the requested IP version.
     */
    private val ipv6Services = listOf(
        "https://v6.ident.me/",
        "https://ipv6.icanhazip.com/",
        "https://api64.ipify.org/?format=text"
    )

    private suspend fun fetchIpAddress(ipVersion: IpVersion) {
        // Tag the sockets opened by this thread.
        TrafficStats.setThreadStatsTag(4097)

        when (ipVersion) {
            IpVersion.IPV4 -> {
                // Nothing to do here.
            }
            IpVersion.IPV6 -> {
                // Do nothing as well...
            }
            else -> {
                Analytics.logException(RuntimeException("Unknown IP version: $ipVersion"))
                return
            }
        }

        val externalIpResult = ExternalIpResult()

        // Services are tried in random order, and the loop stops at the first one whose reply
        // matches the pattern.
        val services = when (ipVersion) {
            IpVersion.IPV4 -> {
                ipv4Services.shuffled()
            }
            IpVersion.IPV6 -> {
                ipv6Services.shuffled()
            }
        }

        for (service in services) {
            val url = try {
                URL(service)
            } catch (e: MalformedURLException) {
                Analytics.logException(e)
                continue
            }

            var connection: HttpsURLConnection? = null
            try {
                connection = url.openConnection() as HttpsURLConnection
                // Each attempt can take up to about 5 s to connect plus 5 s per read.
                connection.connectTimeout = 5_000
                connection.readTimeout = 5_000
                BufferedReader(InputStreamReader(connection.inputStream)).use { bufferedReader ->
                    val address = bufferedReader.readLine()
                    val isExternalIpAddressRecognized = when (ipVersion) {
                        IpVersion.IPV4 -> IpPatterns.ipv4
                        IpVersion.IPV6 -> IpPatterns.ipv6
                    }.matcher(address).matches()

                    if (isExternalIpAddressRecognized) {
                        externalIpResult.address = address
                    }
                }
            } catch (e: UnknownHostException) {
                Analytics.logEventWithParams(
                    "external_ip_not_recognized",
                    Bundle().apply {
                        putString("external_ip_service", service)
                    }
                )
            } catch (e: Exception) {
                Analytics.logException(e)
            } finally {
                connection?.disconnect()
            }

            val isRequestSuccessful = externalIpResult.address != null
            Analytics.logEventWithParams(
                "external_ip_request_result",
                Bundle().apply {
                    putString("external_ip_request_successful", isRequestSuccessful.toString())
                    putString("external_ip_service", service)
                }
            )

            if (isRequestSuccessful) {
                break
            }
        }

        // IO threads are pooled and reused, so the tag must not stay on this thread. It is cleared
        // before the switch to the main thread, since the rest may resume on another thread.
        TrafficStats.clearThreadStatsTag()

        // This is called even when every service failed, in which case the result has no address.
        callbackRef?.get()?.let { callback ->
            withContext(Dispatchers.Main) {
                callback.onExternalIpChanged(externalIpResult.address)
            }
        }

        // The flag is cleared only after reporting, so requests made until then are ignored.
        when (ipVersion) {
            IpVersion.IPV4 -> {
                ipv4InProgress.set(false)
            }
            IpVersion.IPV6 -> {
                ipv6InProgress.set(false)
            }
        }
    }

    fun requestIpAddress(ipVersion: IpVersion) {
        // TODO: Make networkCapabilities calculation asynchronous.
        val isWifiConnected = connectivityManager
            .activeNetwork
            ?.let {
                connectivityManager
                    .getNetworkCapabilities(it)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
            ?: false

        // A missing active network or missing capabilities counts as not on Wi-Fi.
        if (!isWifiConnected) return

        if (ipVersion == IpVersion.IPV6) {
            // A duplicate request while a lookup for this version is running is dropped.
            if (ipv6InProgress.compareAndSet(false, true)) {
                scope.launch {
                    fetchIpAddress(ipVersion)
                }
            }
        } else {
            if (ipv4InProgress.compareAndSet(false, true)) {
                scope.launch {
                    fetchIpAddress(ipVersion)
                }
            }
        }
    }
}

enum class IpVersion { IPV4, IPV6 }

class ExternalIpResult {
    var address: String? = null
}

/** What a service's reply must look like to count as an address of each version. */
object IpPatterns {
    val ipv4: Pattern = Patterns.IP_ADDRESS
    val ipv6: Pattern = Pattern.compile("(?i)[0-9a-f]{0,4}(:[0-9a-f]{0,4}){2,7}")
}
