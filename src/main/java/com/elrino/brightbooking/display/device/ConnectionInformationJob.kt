/*
 * Fills a caller-supplied ConnectionInformation object with the device's network type, interface,
 * address, netmask, gateway, DNS and MAC by querying the IAdea device API. The main path fetches
 * all networks, picks the first connected or connecting one and copies its link properties. If
 * anything in that path throws, including a null response body, a fallback path reads wifi state
 * and then the saved ethernet configuration instead. Nothing is returned; results exist only as
 * writes into the passed object. The calls use blocking execute(), so DeviceIAdea runs this on
 * Dispatchers.IO.
 */
package com.elrino.brightbooking.display.device

import android.net.ConnectivityManager
import android.util.Log
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper
import com.elrino.brightbooking.display.common.ConnectionInformation
import com.elrino.brightbooking.display.common.ConnectionInformationMethod
import com.elrino.brightbooking.display.common.ConnectionInformationType
import com.elrino.brightbooking.display.device.iadea.IAdeaConnectivityManagerNetworkLinkPropertiesLinkAddressResponse
import com.elrino.brightbooking.display.device.iadea.IAdeaConnectivityManagerNetworkLinkPropertiesRouteResponse
import com.elrino.brightbooking.display.device.iadea.IAdeaConnectivityManagerNetworkResponse
import com.elrino.brightbooking.display.device.iadea.IAdeaEthernetManagerDhcpInfoResponse
import com.elrino.brightbooking.display.device.iadea.IAdeaEthernetManagerSavedEthConfigResponse
import com.elrino.brightbooking.display.device.iadea.IAdeaWifiManagerConnectionInfoResponse
import com.elrino.brightbooking.display.device.iadea.IApiDefinitionDeviceIAdea
import com.elrino.brightbooking.display.utils.NetworkUtils

suspend fun connectionInformationJob(connectionInformation: ConnectionInformation){
    var iApiDefinitionDeviceIAdea: IApiDefinitionDeviceIAdea? = null

    // If the service cannot be built, nothing is written and the fallback is not tried, since both
    // paths need the service.
    try{
         iApiDefinitionDeviceIAdea = RetrofitWrapper.
                    CreateWithIAdeaAuthenticationInterceptor().
                    create(IApiDefinitionDeviceIAdea::class.java)
    }
    catch (e : Throwable){
        Log.e("brightbooking-device", "Failed to get network information ", e)
        return
    }

    try {
        // A null body makes !! throw, which sends control to the fallback in the catch below.
        val networks: List<IAdeaConnectivityManagerNetworkResponse> =
            iApiDefinitionDeviceIAdea.ConnectivityManagerGetAllNetworks().execute().body()!!

        // first network that is connected or connecting
        var network: IAdeaConnectivityManagerNetworkResponse? = null
        for (n in networks) {
            // Matching ignores case, so "CONNECTED" and "Connecting" both qualify; when several
            // networks match, list order decides.
            if (n.NetworkInfo.State.lowercase() == "connected" || n.NetworkInfo.State.lowercase() == "connecting") {
                network = n
                break
            }
        }
        // With no connected network the call ends here without trying the fallback, and the object
        // keeps the values it already had.
        if (network == null) return

        // Type
        connectionInformation.type = when (network.NetworkInfo.Type) {
            ConnectivityManager.TYPE_WIFI -> ConnectionInformationType.Wireless
            ConnectivityManager.TYPE_ETHERNET -> ConnectionInformationType.Wired
            else -> ConnectionInformationType.Unknown
        }

        // Interface
        connectionInformation.interfaceName = network.LinkProperties.InterfaceName

        // Address & Netmask
        var linkAddressIp4: IAdeaConnectivityManagerNetworkLinkPropertiesLinkAddressResponse? = null
        var linkAddressIp6: IAdeaConnectivityManagerNetworkLinkPropertiesLinkAddressResponse? = null
        for (linkAddress in network.LinkProperties.LinkAddresses) {
            if (linkAddressIp4 == null && linkAddress.Address.indexOf('.') >= 0) linkAddressIp4 = linkAddress
            if (linkAddressIp6 == null && linkAddress.Address.indexOf(':') >= 0) linkAddressIp6 = linkAddress
        }
        // IPv4 wins when both kinds exist. An IPv6-only link gets a prefix string instead of a
        // dotted mask, so PrefixLength 64 gives "/64".
        if (linkAddressIp4 != null) {
            connectionInformation.address = linkAddressIp4.Address
            connectionInformation.netmask =
                NetworkUtils.getNetmaskByPrefixLength(linkAddressIp4.PrefixLength)
        } else if (linkAddressIp6 != null) {
            connectionInformation.address = linkAddressIp6.Address
            connectionInformation.netmask = "/" + linkAddressIp6.PrefixLength
        }

        // Gateway
        var route: IAdeaConnectivityManagerNetworkLinkPropertiesRouteResponse? = null
        // Only a route flagged Default supplies the gateway; without one, the gateway field keeps
        // its earlier value.
        for (r in network.LinkProperties.Routes) {
            if (r.Default) {
                route = r
                break
            }
        }
        if (route != null) connectionInformation.gateway = route.Gateway

        // Method
        connectionInformation.method = ConnectionInformationMethod.Dhcp

        // Dns
        if (network.LinkProperties.DnsServers.size > 0) {
            // Only the first two DNS servers are used. Extra servers are ignored, and when there
            // is no second server dns2 is left unchanged.
            connectionInformation.dns1 = network.LinkProperties.DnsServers[0]
            if (network.LinkProperties.DnsServers.size > 1) connectionInformation.dns2 =
                network.LinkProperties.DnsServers[1]
        }

        // Mac
        connectionInformation.mac = network.NetworkInfo.ExtraInfo

        // Returning here skips the fallback, which is only reached through an exception.
        return
    }
    catch (e1 : Throwable){
        // Fields the main path wrote before it threw stay set, so the Unknown check below may
        // already see a type that the main path assigned.
        try {
            Log.e("brightbooking-device", "GetAllNetworks call failed, trying to fall back on other network calls to determine information", e1)

            // wifi
            if (iApiDefinitionDeviceIAdea.WifiManagerIsWifiEnabled()
                    .execute().body()!!
            ) {
                val info: IAdeaWifiManagerConnectionInfoResponse =
                    iApiDefinitionDeviceIAdea.WifiManagerGetConnectionInfo()
                        .execute().body()!!
                // Connected and connecting are handled the same way: both mark the link Wireless
                // and copy its IP and MAC.
                if (info.DetailedState.lowercase() == "connected") {
                    connectionInformation.type = ConnectionInformationType.Wireless
                    connectionInformation.address = info.IpAddress
                    connectionInformation.mac = info.MacAddress
                } else if (info.DetailedState.lowercase() == "connecting") {
                    connectionInformation.type = ConnectionInformationType.Wireless
                    connectionInformation.address = info.IpAddress
                    connectionInformation.mac = info.MacAddress
                }
            }

            // ethernet
            if (connectionInformation.type == ConnectionInformationType.Unknown) {
                // Ethernet is consulted only while the type is still Unknown, for example when
                // wifi is disabled or in some other state.
                var config: IAdeaEthernetManagerSavedEthConfigResponse =
                    iApiDefinitionDeviceIAdea.EthernetManagerGetSavedEthConfig()
                        .execute().body()!!
                // The type becomes Wired as soon as a saved config is read. This also happens for
                // a ConnectMode that is neither manual nor dhcp, in which case no address is set.
                connectionInformation.type = ConnectionInformationType.Wired
                if (config.ConnectMode.lowercase() == "manual") connectionInformation.address =
                    config.IpAddress
                else if (config.ConnectMode.lowercase() == "dhcp") {
                    // In DHCP mode the address does not come from the saved config. The DHCP info
                    // supplies the address and both DNS servers.
                    var info: IAdeaEthernetManagerDhcpInfoResponse =
                        iApiDefinitionDeviceIAdea.EthernetManagerGetDhcpInfo()
                            .execute().body()!!
                    connectionInformation.address = info.IpAddress
                    connectionInformation.dns1 = info.DnsAddress1
                    connectionInformation.dns2 = info.DnsAddress2
                }
            }
        }
        catch (e : Throwable){
            // Any failure in the fallback, including a null body, is logged and ends the call,
            // leaving whatever fields were already written.
            Log.e("brightbooking-device", "Failed to get network information ", e)
            return
        }

    }
}
