/*
 * Maps each VPN command to the package-scoped action string it carries.
 */
package app.adapter

enum class VpnAction (val action: String) {
    ACTION_CONNECT("com.soldemex.proxyfree.START"),
    ACTION_DISCONNECT("com.soldemex.proxyfree.STOP"),
    ACTION_UPDATE("com.soldemex.proxyfree.UPDATE")
}
