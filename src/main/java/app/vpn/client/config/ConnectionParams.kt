package app.vpn.client.config

// The settings one SSTP connection runs with; an unset port, MRU or MTU takes its default.
class ConnectionParams(
    val host: String,
    val username: String,
    val password: String,
    port: Int?,
    mru: Int?,
    mtu: Int?,
    val prefix: Int?,
    val tlsMinMax: String,
    val pap: Boolean,
    val mschapv2: Boolean,
    ipv4: Boolean,
    ipv6: Boolean,
    val ignoreHttpReplyVerification: Boolean,
    val encryptCookieUsingUserCredentials: Boolean,
    val caFile: String?,
) {
    val port = port ?: 443
    val mru = mru ?: 1500
    val mtu = mtu ?: 1500
    val ipv4Enabled = ipv4
    val ipv6Enabled = ipv6
}
