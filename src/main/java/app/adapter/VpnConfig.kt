/*
 * Holds process-wide VPN settings as mutable fields of one singleton, plus a table of TLS version
 * names keyed by index.
 */
package app.adapter

object VpnConfig {
    @JvmField
    var hostname: String = ""

    @JvmField
    var dns1: String = ""

    @JvmField
    var dns2: String = ""

    @JvmField
    var appList: String = ""

    var selectedProtocol: String = ""
    var mode: Int = 0
    var changeDns: Int = 0
    var sessionCount: Int = 0

    // Версии протоколов TLS/SSL по индексу
    val TLS_VERSIONS = mapOf(
        0 to "DEFAULT",
        1 to "SSLv3",
        2 to "TLSv1",
        3 to "TLSv1.1",
        4 to "TLSv1.2"
    )

    fun setDns1(value: String) { dns1 = value }
    fun setDns2(value: String) { dns2 = value }
    fun setHostname(value: String) { hostname = value }
    fun setAppList(value: String) { appList = value }
}
