/*
 * Shows live details of the current Wi-Fi connection in collapsible sections and keeps them
 * current while the fragment is resumed. onResume registers the fragment with the scanner, the
 * external address checker, the ISP lookup and the ping monitor, starts a ping executor when a
 * ping interval is set, and then renders the current WifiManager state through updateWifiState.
 * onPause undoes each of these registrations and shuts the executor down. updateWifiState chooses
 * what to show from the Wi-Fi state and the supplicant state, and fills the network, speed,
 * signal, security and DHCP rows only for a completed connection with a BSSID. External IPv4 and
 * IPv6 addresses arrive through a flow collected for the view's lifetime, and ISP details arrive
 * through setNetworkDetails, which posts its view writes and tolerates a destroyed view.
 */
package app.di

import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.beltarex.wifilib.ui.activities.ViewPagerActivity
import com.beltarex.wifimonitoring.R
import com.beltarex.wifimonitoring.databinding.FragmentConnectionBinding
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.lang.ref.WeakReference
import java.net.Inet4Address
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Implements WifiStateListener so the scanner it registers with in onResume can push state
 * changes; the same instance is also set as the ISP lookup's and ping monitor's listener, and
 * handed weakly to the external address checker.
 */
class ConnectionFragment : Fragment(), WifiStateListener
{
    // Every dependency is resolved from Koin lazily on its first value access, with synchronized
    // initialisation, so nothing is looked up until a lifecycle method or an update needs it.
    private val analyticsHolder: Lazy<AnalyticsState> = inject<AnalyticsState>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val connectivityManagerHolder: Lazy<ConnectivityManager> = inject<ConnectivityManager>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val ipLookupHolder: Lazy<IspLookup> = inject<IspLookup>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    // Points weakly at this fragment only between onResume and onPause, and publishes external
    // addresses through externalAddresses.
    private val ipLookupObserverHolder: Lazy<ExternalIpChecker> = inject<ExternalIpChecker>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    // Owns the ping executor and listener; this fragment creates the executor in onResume and
    // shuts it down and clears it in onPause, so a null executor means this fragment has no ping
    // running.
    private val pingMonitorHolder: Lazy<PingMonitor> = inject<PingMonitor>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val wifiManagerHolder: Lazy<WifiManager> = inject<WifiManager>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    // Its scanResults are matched against the connected BSSID to find the channel width and the
    // technologies.
    private val scanResultsHolder: Lazy<WifiScanner> = inject<WifiScanner>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    // Only its manufacturerDao is used, to name the vendor of the connected BSSID.
    private val manufacturerDatabaseHolder: Lazy<AppDatabase> = inject<AppDatabase>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val settingsHolder: Lazy<AppSettings> = inject<AppSettings>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val sharedPrefsHolder: Lazy<SharedPreferences> = inject<SharedPreferences>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private var _binding: FragmentConnectionBinding? = null
    // Non-null only between onCreateView and onDestroyView; reading binding outside that window
    // throws, which is why the posted block in setNetworkDetails reads _binding instead.
    private val binding get() = _binding!!

    // Last supplicant state seen by updateWifiState; shown as text and reported when it matches
    // none of the handled groups.
    private var supplicantState: SupplicantState? = null
    private lateinit var networkStatusViewHolder: NetworkStatusViewHolder
    // Read from AppSettings on every onResume; zero or less hides the ping section, both on resume
    // and when a connection completes.
    private var pingIntervalSeconds = 0
    // Last external IPv6 address from the flow; null means unknown, and a completed connection
    // requests a new one while it is null.
    private var ipV6ExternalAddress: String? = null
    private lateinit var messageViewHolder: MessageViewHolder
    private var pingHost: String = ""
    // Last ISP details received; cleared together with the external addresses whenever the
    // connection state is re-evaluated or drops.
    private var pendingIpDetails: IpLookupResult? = null
    // Last external IPv4 address from the flow; null means unknown, and it is also the address
    // setNetworkDetails passes to IspLookup.
    private var ipV4ExternalAddress: String? = null

    // The update is posted to MainHandler.handler instead of running inline, because
    // updateWifiState writes to views.
    override fun onWifiStateChanged(wifiState: Int, wifiInfo: WifiInfo)
    {
        MainHandler.handler.post { updateWifiState(wifiState, wifiInfo) }
    }

    // Creates the binding and the two lateinit holders before anything else runs, so onResume and
    // updateWifiState can use messageViewHolder and networkStatusViewHolder; each section header
    // is wired to its content through CollapsibleSection.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        _binding = FragmentConnectionBinding.inflate(inflater, container, false)
        messageViewHolder = MessageViewHolder(binding.messageContainer, 20)
        CollapsibleSection(binding.networkStatusSectionContainer.sectionButton, binding.networkStatusSectionContainer.sectionContent)
        CollapsibleSection(binding.connectedNetworkSectionContainer.sectionButton, binding.connectedNetworkSectionContainer.sectionContent)
        CollapsibleSection(binding.speedSectionContainer.sectionButton, binding.speedSectionContainer.sectionContent)
        CollapsibleSection(binding.ispSectionContainer.sectionButton, binding.ispSectionContainer.sectionContent)
        CollapsibleSection(binding.pingSectionContainer.sectionButton, binding.pingSectionContainer.sectionContent)
        CollapsibleSection(binding.networkConfigurationSectionContainer.sectionButton, binding.networkConfigurationSectionContainer.sectionContent)
        // isTablet is true when the smallest width is at least 600dp: for example 600 gives true
        // and 411 gives false.
        val isTablet = requireContext().resources.configuration.smallestScreenWidthDp >= 600
        networkStatusViewHolder = NetworkStatusViewHolder(binding.networkStatusSectionContainer, isTablet)
        return binding.root
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Dropping the binding releases the view tree; code that can run after this point must go
        // through _binding, as setNetworkDetails does.
        _binding = null
    }

    // Reverses onResume: stops pinging and detaches this fragment from the scanner, the external
    // address checker, the ISP lookup and the ping monitor.
    override fun onPause()
    {
        val pingMonitor = pingMonitorHolder.value
        if (pingMonitor.executor != null)
        {
            // shutdown stops the executor from accepting new tasks, and nulling the field makes
            // the next onResume build a fresh one.
            pingMonitor.executor?.shutdown()
            pingMonitor.executor = null
        }
        scanResultsHolder.value.removeListener(this)
        ipLookupObserverHolder.value.fragmentReference = null
        ipLookupHolder.value.listener = null
        val pingMonitorAfterStop = pingMonitorHolder.value
        // The listener is cleared whichever object set it, while onResume only sets it when the
        // slot is empty.
        if (pingMonitorAfterStop.listener != null)
        {
            pingMonitorAfterStop.listener = null
        }
        super.onPause()
    }

    // Registers with every source, reloads the ping settings, shows or hides the ping section, and
    // finally renders the current Wi-Fi state; it runs on every return to the foreground, so all
    // of this is repeated each time.
    override fun onResume()
    {
        super.onResume()
        (requireActivity() as ViewPagerActivity).binding.fab.o(true)
        scanResultsHolder.value.addListener(this)
        // A WeakReference lets the checker reach this fragment without keeping it alive.
        ipLookupObserverHolder.value.fragmentReference = WeakReference(this)
        ipLookupHolder.value.listener = this
        val pingMonitor = pingMonitorHolder.value
        // An existing listener is kept; this fragment only fills an empty slot.
        if (pingMonitor.listener == null)
        {
            pingMonitor.listener = this
        }
        pingIntervalSeconds = settingsHolder.value.pingInterval()
        // A missing preference or a null result gives an empty host, which then appears as an
        // empty label.
        pingHost = settingsHolder.value.preferences.getString("pref_common_host_to_ping", "") ?: ""
        if (pingIntervalSeconds > 0)
        {
            binding.pingSectionContainer.root.visibility = View.VISIBLE
            binding.pingSectionContainer.pingLatency1Label.text = pingHost
            binding.pingSectionContainer.pingLatency1Value.text = ""
            binding.pingSectionContainer.pingLatency2Value.text = ""
            val monitor = pingMonitorHolder.value
            // An executor is built only when the previous onPause has cleared it, so each monitor
            // has at most one from this code path.
            if (monitor.executor == null)
            {
                val service = Executors.newSingleThreadScheduledExecutor(PingThreadFactory(1))
                // The first ping is scheduled once with zero delay, and only when the monitor's
                // own settings report a positive interval.
                if (monitor.settings.pingInterval() > 0)
                {
                    service.schedule(monitor.pingTask, 0L, TimeUnit.SECONDS)
                }
                monitor.executor = service
            }
        }
        else
        {
            binding.pingSectionContainer.root.visibility = View.GONE
        }
        // Renders the current state straight away instead of waiting for the next listener
        // callback.
        val wifiState = wifiManagerHolder.value.wifiState
        val connectionInfo = wifiManagerHolder.value.connectionInfo
        updateWifiState(wifiState, connectionInfo)
    }

    // Runs after onCreateView, so binding is set; it wires copy-on-click for the info rows, hides
    // the MAC row on newer versions, and starts collecting external addresses.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Each info row gets a click handler through bindInfoRow that opens CopyValueDialog with
        // that row's label and value.
        val fm = requireActivity().supportFragmentManager
        val connectedNetwork = binding.connectedNetworkSectionContainer
        bindInfoRow(fm, connectedNetwork.ssidContainer, connectedNetwork.ssidLabel, connectedNetwork.ssidValue)
        bindInfoRow(fm, connectedNetwork.bssidContainer, connectedNetwork.bssidLabel, connectedNetwork.bssidValue)
        bindInfoRow(fm, connectedNetwork.manufacturerContainer, connectedNetwork.manufacturerLabel, connectedNetwork.manufacturerValue)
        val ispSection = binding.ispSectionContainer
        bindInfoRow(fm, ispSection.ispNetNameContainer, ispSection.ispNetNameLabel, ispSection.ispNetNameValue)
        bindInfoRow(fm, ispSection.ispDescriptionContainer, ispSection.ispDescriptionLabel, ispSection.ispDescriptionValue)
        bindInfoRow(fm, ispSection.ipV4ExternalContainer, ispSection.ipV4ExternalLabel, ispSection.ipV4ExternalValue)
        bindInfoRow(fm, ispSection.ipV6ExternalContainer, ispSection.ipV6ExternalLabel, ispSection.ipV6ExternalValue)
        val networkConfiguration = binding.networkConfigurationSectionContainer
        bindInfoRow(fm, networkConfiguration.macContainer, networkConfiguration.macLabel, networkConfiguration.macValue)
        bindInfoRow(fm, networkConfiguration.ipInternalContainer, networkConfiguration.ipInternalLabel, networkConfiguration.ipInternalValue)
        bindInfoRow(fm, networkConfiguration.networkMaskContainer, networkConfiguration.networkMaskLabel, networkConfiguration.networkMaskValue)
        bindInfoRow(fm, networkConfiguration.gatewayContainer, networkConfiguration.gatewayLabel, networkConfiguration.gatewayValue)
        bindInfoRow(fm, networkConfiguration.dns1Container, networkConfiguration.dns1Label, networkConfiguration.dns1Value)
        bindInfoRow(fm, networkConfiguration.dns2Container, networkConfiguration.dns2Label, networkConfiguration.dns2Value)
        bindInfoRow(fm, networkConfiguration.dhcpServerAddressContainer, networkConfiguration.dhcpServerAddressLabel, networkConfiguration.dhcpServerAddressValue)
        bindInfoRow(fm, networkConfiguration.leaseDurationContainer, networkConfiguration.leaseDurationLabel, networkConfiguration.leaseDurationValue)
        // The device MAC address is not available to apps from Android 11 on
        val macVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) View.GONE else View.VISIBLE
        binding.networkConfigurationSectionContainer.macContainer.visibility = macVisibility
        binding.networkConfigurationSectionContainer.macValue.text = WifiInfoHelper.macAddress
        // Collected in the view lifecycle scope, so collection is cancelled with the view and the
        // binding writes inside run only while a view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            ipLookupObserverHolder.value.externalAddresses.collect { (ipVersion, address) ->
                when (ipVersion)
                {
                    IpVersion.IPV4 ->
                    {
                        // Storing the address keeps updateWifiState from requesting it again until
                        // a state change clears it.
                        ipV4ExternalAddress = address
                        binding.ispSectionContainer.ipV4ExternalValue.text = address
                    }
                    IpVersion.IPV6 ->
                    {
                        ipV6ExternalAddress = address
                        binding.ispSectionContainer.ipV6ExternalValue.text = address
                    }
                }
            }
        }
    }

    // Shows msg in the network status section; in landscape it also hides the second column, which
    // only the enabled branch of updateWifiState shows again.
    fun showMessage(msg: String)
    {
        binding.networkStatusSectionContainer.supplicantStateMessage.text = msg
        binding.networkStatusSectionContainer.supplicantStateMessage.visibility = View.VISIBLE
        if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            binding.column2.visibility = View.GONE
        }
    }

    // Hides the five detail sections but not the network status section, so a message shown there
    // stays visible.
    fun hideAllSections()
    {
        binding.connectedNetworkSectionContainer.root.visibility = View.GONE
        binding.speedSectionContainer.root.visibility = View.GONE
        binding.ispSectionContainer.root.visibility = View.GONE
        binding.pingSectionContainer.root.visibility = View.GONE
        binding.networkConfigurationSectionContainer.root.visibility = View.GONE
    }

    // Chooses the layout from wifiState first and, when Wi-Fi is enabled, from the supplicant
    // state; only COMPLETED with a non-empty BSSID fills the detail rows, and every other case
    // hides them or shows a message.
    fun updateWifiState(wifiState: Int, connectionInfo: WifiInfo)
    {
        if (wifiState == WifiManager.WIFI_STATE_ENABLED)
        {
            // Each enabled update starts by forgetting the external addresses and ISP details, so
            // they are fetched again for the connection being shown.
            ipV4ExternalAddress = null
            ipV6ExternalAddress = null
            pendingIpDetails = null
            messageViewHolder.hideMessage()
            binding.widgetsContainer.visibility = View.VISIBLE
            // Restores the column that showMessage hides in landscape.
            if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                binding.column2.visibility = View.VISIBLE
            }
            val state = connectionInfo.supplicantState
            supplicantState = state
            when (state)
            {
                SupplicantState.COMPLETED ->
                {
                    binding.networkStatusSectionContainer.supplicantStateMessage.visibility = View.GONE
                    // A null or empty BSSID leaves no access point to describe, so the sections
                    // are hidden instead.
                    if (!connectionInfo.bssid.isNullOrEmpty())
                    {
                        binding.connectedNetworkSectionContainer.root.visibility = View.VISIBLE
                        binding.speedSectionContainer.root.visibility = View.VISIBLE
                        binding.ispSectionContainer.root.visibility = View.VISIBLE
                        binding.pingSectionContainer.root.visibility = if (pingIntervalSeconds > 0) View.VISIBLE else View.GONE
                        binding.networkConfigurationSectionContainer.root.visibility = View.VISIBLE
                        val dhcpInfo = wifiManagerHolder.value.dhcpInfo
                        var ssid = WifiInfoHelper.getSsid(connectionInfo)
                        // The platform's placeholder for an unknown SSID is replaced by the label
                        // from SsidLabelResolver.DEFAULT.
                        if (ssid == "<unknown ssid>")
                        {
                            ssid = SsidLabelResolver.DEFAULT.unknownSsidLabel(requireContext())
                        }
                        binding.connectedNetworkSectionContainer.ssidValue.text = ssid
                        val bssid = WifiInfoHelper.getBssid(connectionInfo)
                        binding.connectedNetworkSectionContainer.bssidValue.text = bssid
                        // The vendor is looked up by the value AppGlobals.ouiOf derives from the
                        // BSSID.
                        val vendor = manufacturerDatabaseHolder.value.manufacturerDao.findManufacturer(AppGlobals.ouiOf(bssid))
                        binding.connectedNetworkSectionContainer.manufacturerValue.text = vendor

                        // --- Wi-Fi Standard detection ---
                        val wifiStandardResId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // wifiStandard is only read from Android 11 on; older versions get 0
                            // and the row is hidden.
                            when (connectionInfo.wifiStandard) {
                                ScanResult.WIFI_STANDARD_LEGACY -> R.string.standard_802_11_abg
                                ScanResult.WIFI_STANDARD_11N    -> R.string.standard_802_11_n
                                ScanResult.WIFI_STANDARD_11AC   -> R.string.standard_802_11_ac
                                ScanResult.WIFI_STANDARD_11AX   -> R.string.standard_802_11_ax
                                ScanResult.WIFI_STANDARD_11AD   -> R.string.standard_802_11_ad
                                8                               -> R.string.standard_802_11_be
                                else                            -> 0 // Unknown/unsupported standard
                            }
                        } else {
                            0
                        }
                        // Resource id 0 marks no known standard, giving null text and a hidden
                        // row.
                        val wifiStandard: String? = if (wifiStandardResId != 0) requireContext().getString(wifiStandardResId) else null

                        binding.connectedNetworkSectionContainer.wifiStandardContainer.visibility = if (wifiStandard != null) View.VISIBLE else View.GONE
                        binding.connectedNetworkSectionContainer.wifiStandardValue.text = wifiStandard

                        // --- link speed ---
                        val suffixDataRate = requireContext().getString(R.string.prefix_mega) + requireContext().getString(R.string.bits_per_second)
                        // From Android 10 the separate receive and transmit speeds are shown and
                        // the combined row is hidden; older versions show only the combined
                        // linkSpeed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            val receiveLinkSpeed: String = WifiInfoHelper.formatLinkSpeed(connectionInfo.rxLinkSpeedMbps, suffixDataRate)
                            // An empty string from formatLinkSpeed hides the row instead of
                            // showing a blank value.
                            if (receiveLinkSpeed.isEmpty())
                            {
                                binding.speedSectionContainer.rxLinkSpeedContainer.visibility = View.GONE
                            }
                            else
                            {
                                binding.speedSectionContainer.rxLinkSpeedContainer.visibility = View.VISIBLE
                                binding.speedSectionContainer.rxLinkSpeedValue.text = receiveLinkSpeed
                            }
                            val transmitLinkSpeed: String = WifiInfoHelper.formatLinkSpeed(connectionInfo.txLinkSpeedMbps, suffixDataRate)
                            if (transmitLinkSpeed.isEmpty())
                            {
                                binding.speedSectionContainer.txLinkSpeedContainer.visibility = View.GONE
                            }
                            else
                            {
                                binding.speedSectionContainer.txLinkSpeedContainer.visibility = View.VISIBLE
                                binding.speedSectionContainer.txLinkSpeedValue.text = transmitLinkSpeed
                            }
                            binding.speedSectionContainer.linkSpeedContainer.visibility = View.GONE
                        }
                        else
                        {
                            binding.speedSectionContainer.rxLinkSpeedContainer.visibility = View.GONE
                            binding.speedSectionContainer.txLinkSpeedContainer.visibility = View.GONE
                            val linkSpeed: String = WifiInfoHelper.formatLinkSpeed(connectionInfo.linkSpeed, suffixDataRate)
                            if (linkSpeed.isEmpty())
                            {
                                binding.speedSectionContainer.linkSpeedContainer.visibility = View.GONE
                            }
                            else
                            {
                                binding.speedSectionContainer.linkSpeedContainer.visibility = View.VISIBLE
                                binding.speedSectionContainer.linkSpeedValue.text = linkSpeed
                            }
                        }

                        // --- channel, frequency, signal strength ---
                        val channel: String? = ChannelCalculator.channelOf(connectionInfo.frequency)
                        binding.connectedNetworkSectionContainer.channelContainer.visibility = if (channel != null) View.VISIBLE else View.GONE
                        binding.connectedNetworkSectionContainer.channelValue.text = channel ?: ""

                        val megaSuffix = requireContext().getString(R.string.prefix_mega) + requireContext().getString(R.string.hertz)
                        val frequency: String = FrequencyFormatter.format(connectionInfo, megaSuffix)
                        // A frequency of zero or less counts as unknown: the row is hidden and
                        // emptied, even though format has already been called.
                        binding.connectedNetworkSectionContainer.frequencyContainer.visibility = if (connectionInfo.frequency > 0) View.VISIBLE else View.GONE
                        binding.connectedNetworkSectionContainer.frequencyValue.text = if (connectionInfo.frequency <= 0) "" else frequency

                        // The channel width is only known from the scan result of the connected access point
                        var channelWidthText: String? = null
                        val scanResults = scanResultsHolder.value.scanResults
                        val connectionBssid = WifiInfoHelper.getBssid(connectionInfo)
                        if (!TextUtils.isEmpty(connectionBssid))
                        {
                            // Only the scan side is upper-cased, with Locale.ENGLISH so that no
                            // locale-specific case rules apply; a match therefore needs getBssid
                            // to return upper-case letters, and with no match or a width of -1 the
                            // row stays hidden.
                            val result = scanResults.firstOrNull { it.BSSID.uppercase(Locale.ENGLISH) == connectionBssid }
                            if (result != null)
                            {
                                val scanResultChannelWidth = ChannelCalculator.channelWidthOf(result)
                                if (scanResultChannelWidth != -1)
                                {
                                    // For example a width of 80 gives "80 " followed by
                                    // megaSuffix.
                                    channelWidthText = String.format("%s %s", scanResultChannelWidth, megaSuffix)
                                }
                            }
                        }
                        binding.connectedNetworkSectionContainer.channelWidthContainer.visibility = if (channelWidthText != null) View.VISIBLE else View.GONE
                        binding.connectedNetworkSectionContainer.channelWidthValue.text = channelWidthText ?: ""

                        val signalLevel = connectionInfo.rssi
                        val unit = requireContext().getString(R.string.dbm)
                        // For example an RSSI of -55 is shown as "-55 " followed by the dBm
                        // string.
                        val strengthValue = "$signalLevel $unit"

                        // A large number of levels keeps the full precision of the RSSI range
                        val level = WifiManager.calculateSignalLevel(signalLevel, 10000)
                        // level ranges from 0 to 9999, and colorForLevel chooses the colour from
                        // that fine-grained value.
                        val signalColor = SignalLevelUtils.colorForLevel(level)

                        // rssiValue receives the colour, the level and the text in one call.
                        binding.connectedNetworkSectionContainer.rssiValue.update(signalColor, level, strengthValue)
                        binding.connectedNetworkSectionContainer.rssiContainer.visibility = View.VISIBLE

                        // --- security type ---
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        {
                            // currentSecurityType is only read from Android 12 on; older versions
                            // take the else branch and hide the row.
                            binding.connectedNetworkSectionContainer.securityTypeContainer.visibility = View.VISIBLE
                            val currentSecurityType = connectionInfo.currentSecurityType
                            // -1 maps to null without a report; any code not listed is reported to
                            // Crashlytics and also gives null, and setting null text leaves the
                            // value empty.
                            val securityTypeString: String? = when (currentSecurityType)
                            {
                                -1 -> null
                                0 -> "Open network"
                                1 -> "WEP"
                                2 -> "PSK"
                                3 -> "EAP"
                                4 -> "SAE"
                                5, 9 -> "WPA3-Enterprise"
                                6 -> "OWE"
                                7 -> "WAPI PSK"
                                8 -> "WAPI Certificate network"
                                10 -> "OSEN"
                                11 -> "Passpoint R1/R2"
                                12 -> "Passpoint R3"
                                13 -> "Easy Connect (DPP)"
                                else ->
                                {
                                    AppGlobals.firebaseCrashlytics.recordException(RuntimeException("Unknown security type: $currentSecurityType"))
                                    null
                                }
                            }
                            binding.connectedNetworkSectionContainer.securityTypeValue.text = securityTypeString
                            // The security type is reported to analytics once
                            val analytics = analyticsHolder.value
                            // The flag is set only after a non-empty label has been logged, so a
                            // null label leaves logging pending for a later update; the flag lives
                            // on the injected AnalyticsState, not on the fragment.
                            if (!analytics.isSecurityTypeLogged && !securityTypeString.isNullOrEmpty())
                            {
                                val securityBundle = bundleOf("current_security_type" to securityTypeString)
                                AppGlobals.firebaseAnalytics.logEvent("connected_network_info", securityBundle)
                                analytics.isSecurityTypeLogged = true
                            }
                        }
                        else
                        {
                            binding.connectedNetworkSectionContainer.securityTypeContainer.visibility = View.GONE
                        }
                        // Technologies come from the scan results for this BSSID; a null or empty
                        // joined text hides the row.
                        val technologies: String? = TextUtil.joinToText(WifiInfoHelper.findTechnologies(bssid, scanResultsHolder.value.scanResults))
                        binding.connectedNetworkSectionContainer.technologyContainer.visibility = if (technologies.isNullOrEmpty()) View.GONE else View.VISIBLE
                        binding.connectedNetworkSectionContainer.technologyValue.text = technologies
                        binding.connectedNetworkSectionContainer.hiddenSsidValue.setText(if (connectionInfo.hiddenSSID) R.string.yes else R.string.no)
                        // ipAddress packs the IPv4 address with its first octet in the lowest
                        // byte, so masking each byte from low to high gives dotted order:
                        // 0x0101A8C0 becomes 192.168.1.1.
                        val ipAddress = connectionInfo.ipAddress
                        binding.networkConfigurationSectionContainer.ipInternalValue.text =
                            "${ipAddress and 0xff}.${ipAddress shr 8 and 0xff}.${ipAddress shr 16 and 0xff}.${ipAddress shr 24 and 0xff}"
                        // With no DHCP info the problem is reported, and the mask, gateway, DNS,
                        // server and lease rows keep their previous text.
                        if (dhcpInfo != null)
                        {
                            val connectivityManager = connectivityManagerHolder.value
                            val wifiManager = wifiManagerHolder.value
                            val networkMask: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            {
                                // From Android 12 the mask comes from the first IPv4 link address
                                // of the active network; a missing network, missing link
                                // properties or missing IPv4 address gives null and hides the row.
                                val linkProperties = connectivityManager.activeNetwork?.let { connectivityManager.getLinkProperties(it) }
                                val address = linkProperties?.linkAddresses?.firstOrNull { it.address is Inet4Address }
                                val prefixLength = address?.prefixLength ?: 0
                                // Prefix lengths outside 1 to 32 give null, because a prefix of 0
                                // would shift by 32, which an Int shift treats as 0, producing
                                // 255.255.255.255. For prefix 24, -1 shl 8 is 0xFFFFFF00, widened
                                // with its sign to Long, and the four masked bytes read
                                // 255.255.255.0.
                                if (address != null && prefixLength > 0 && prefixLength <= 32)
                                {
                                    // Subnet mask built from the prefix length of the IPv4 link address
                                    val bits: Long = (-1 shl (32 - prefixLength)).toLong()
                                    "${bits shr 24 and 0xFFL}.${bits shr 16 and 0xFFL}.${bits shr 8 and 0xFFL}.${bits and 0xFFL}"
                                }
                                else
                                {
                                    null
                                }
                            }
                            else
                            {
                                val wifiDhcpInfo = wifiManager.dhcpInfo
                                val netmask: Int = wifiDhcpInfo?.netmask ?: 0
                                if (wifiDhcpInfo != null && netmask != 0)
                                {
                                    "${netmask and 0xff}.${netmask shr 8 and 0xff}.${netmask shr 16 and 0xff}.${netmask shr 24 and 0xff}"
                                }
                                else
                                {
                                    null
                                }
                            }
                            binding.networkConfigurationSectionContainer.networkMaskContainer.visibility = if (networkMask != null) View.VISIBLE else View.GONE
                            binding.networkConfigurationSectionContainer.networkMaskValue.text = networkMask
                            binding.networkConfigurationSectionContainer.gatewayValue.text = IpAddressFormatter.format(dhcpInfo.gateway)
                            binding.networkConfigurationSectionContainer.dns1Value.text = IpAddressFormatter.format(dhcpInfo.dns1)
                            binding.networkConfigurationSectionContainer.dns2Value.text = IpAddressFormatter.format(dhcpInfo.dns2)
                            binding.networkConfigurationSectionContainer.dhcpServerAddressValue.text = IpAddressFormatter.format(dhcpInfo.serverAddress)
                            val seconds = requireContext().getString(R.string.seconds)
                            // The lease is shown as raw seconds, for example 86400 followed by the
                            // seconds string.
                            val leaseDuration = "${dhcpInfo.leaseDuration} $seconds"
                            binding.networkConfigurationSectionContainer.leaseDurationValue.text = leaseDuration
                        }
                        else
                        {
                            val exception = Throwable("DHCP info is null")
                            AppGlobals.firebaseCrashlytics.recordException(exception)
                        }
                    }
                    else
                    {
                        // Hiding the sections does not skip the external address requests below,
                        // which still run for a completed state.
                        hideAllSections()
                    }
                    // Requests only the versions not yet known; results come back through the
                    // externalAddresses flow collected in onViewCreated, which stores them in
                    // these fields.
                    if (ipV4ExternalAddress == null)
                    {
                        ipLookupObserverHolder.value.requestAddress(IpVersion.IPV4)
                    }
                    if (ipV6ExternalAddress == null)
                    {
                        ipLookupObserverHolder.value.requestAddress(IpVersion.IPV6)
                    }
                }
                // Not-connected states: external data is forgotten, the disconnected message is
                // shown, the detail sections are hidden and the status is set to
                // ROUTER_NOT_CONNECTED.
                SupplicantState.DISCONNECTED, SupplicantState.INTERFACE_DISABLED, SupplicantState.INACTIVE, SupplicantState.SCANNING, SupplicantState.DORMANT, SupplicantState.UNINITIALIZED,
                ->
                {
                    ipV4ExternalAddress = null
                    ipV6ExternalAddress = null
                    pendingIpDetails = null
                    showMessage(requireContext().getString(R.string.connection_message_disconnected))
                    hideAllSections()
                    networkStatusViewHolder.setStatus(NetworkStatus.ROUTER_NOT_CONNECTED)
                }
                // States with a connection in progress are handled like the disconnected ones,
                // except that they show the connecting message.
                SupplicantState.AUTHENTICATING, SupplicantState.ASSOCIATING, SupplicantState.ASSOCIATED, SupplicantState.FOUR_WAY_HANDSHAKE, SupplicantState.GROUP_HANDSHAKE,
                ->
                {
                    ipV4ExternalAddress = null
                    ipV6ExternalAddress = null
                    pendingIpDetails = null
                    showMessage(requireContext().getString(R.string.connection_message_connecting))
                    hideAllSections()
                    networkStatusViewHolder.setStatus(NetworkStatus.ROUTER_NOT_CONNECTED)
                }
                else ->
                {
                    // Any other state, such as INVALID, is shown by its enum name and reported to
                    // Crashlytics.
                    showMessage(supplicantState.toString())
                    hideAllSections()
                    networkStatusViewHolder.setStatus(NetworkStatus.ROUTER_NOT_CONNECTED)
                    val exception = Throwable("Unknown supplicant state: $supplicantState")
                    AppGlobals.firebaseCrashlytics.recordException(exception)
                }
            }
        }
        else
        {
            // Wi-Fi not enabled: a known wifiState shows its message through messageViewHolder and
            // hides all widgets, while an unrecognised value gives null and leaves the screen as
            // it was.
            val messageResId: Int? = when (wifiState)
            {
                WifiManager.WIFI_STATE_DISABLING -> R.string.wifi_state_disabling
                WifiManager.WIFI_STATE_DISABLED -> R.string.wifi_state_disabled
                WifiManager.WIFI_STATE_ENABLING -> R.string.wifi_state_enabling
                WifiManager.WIFI_STATE_UNKNOWN -> R.string.wifi_state_unknown
                else -> null
            }
            if (messageResId != null)
            {
                messageViewHolder.showMessage(messageResId)
                binding.widgetsContainer.visibility = View.GONE
            }
        }
    }

    // Does nothing when the fragment is not added. Non-null details are stored and written to the
    // ISP rows in a posted block; null details instead start an IspLookup for the stored IPv4
    // address, and nothing happens if none is known yet.
    fun setNetworkDetails(details: IpLookupResult?)
    {
        if (isAdded)
        {
            if (details != null)
            {
                pendingIpDetails = details
                MainHandler.handler.post {
                    // The view may be gone by the time the block runs, so a null binding ends the
                    // block without touching any views.
                    val ispSection = _binding?.ispSectionContainer ?: return@post
                    ispSection.ispNetNameValue.text = details.netName
                    ispSection.ispDescriptionValue.text = details.description
                    ispSection.ispCountryValue.text = details.country
                }
                return
            }
            val ipV4Address = ipV4ExternalAddress
            if (ipV4Address != null)
            {
                ipLookupHolder.value.lookup(ipV4Address)
            }
        }
    }

    companion object
    {
        // JvmStatic exposes the function as a static method on the class for Java callers. The
        // texts are read when the row is clicked, so the dialog copies whatever the row shows at
        // that moment.
        @JvmStatic
        fun bindInfoRow(fragmentManager: FragmentManager, container: ViewGroup, label: TextView, value: TextView)
        {
            container.setOnClickListener {
                CopyValueDialog.show(fragmentManager, label.text.toString(), value.text.toString())
            }
        }
    }
}
