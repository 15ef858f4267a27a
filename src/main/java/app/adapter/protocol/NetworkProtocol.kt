package app.adapter.protocol

// PPP protocol numbers carried in SSTP data packets
enum class NetworkProtocol(val code: Short) {
    IP(0x0021),
    IPV6(0x0057),
    IPCP(0x8021.toShort()),
    IPV6CP(0x8057.toShort()),
    LCP(0xC021.toShort()),
    PAP(0xC023.toShort()),
    CHAP(0xC223.toShort());

    companion object {
        fun of(code: Short) = values().firstOrNull { it.code == code }
    }
}
