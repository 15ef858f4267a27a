/*
 * Hosts the main screen where an SSTP VPN connection is configured, started and stopped, and from
 * which the other screens open. onCreate asks for VPN consent, fills the server fields from the
 * default shared preferences, copies the stored mode and app list into VpnConfig, loads a banner
 * ad on tall screens and attaches the listeners, leaving connecting to ConnectClickListener. The
 * menu handlers and NavigationClickListener read the control button's label and refuse to leave
 * the screen unless it reads CONNECT. onResume repeats the consent check while vpnPermissionState
 * is 0, and onDestroy sends a disconnect action to SstpVpnService.
 */
package com.soldemex.proxyfree

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Layout
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import app.adapter.VpnAction
import app.adapter.VpnConfig

import org.jetbrains.anko.internals.AnkoInternals

/**
 * vpnPermissionState starts at 0 and is set to 1 just before the system VPN consent screen is
 * launched. onResume checks consent only while it is still 0, so each instance of this activity
 * launches the consent screen at most once.
 */
class DashboardActivity : AppCompatActivity() {
    //---Variables---
    var vpnPermissionState: Int = 0

    //---Disable physical back button
    override fun onBackPressed() {
        // Sends the whole task to the background instead of finishing, so pressing back neither
        // closes this screen nor reaches onDestroy, which would disconnect the VPN.
        moveTaskToBack(true)
    }
    //---End "Disable back button"---

    //---Run event when the layout is displayed---
    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Setup layout
        setContentView(R.layout.activity_dashboard)
        setSupportActionBar(findViewById(R.id.toolbar)) //Setup app bar
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(resources.getColor(R.color.ic_launcher_background)) //Setup toolbar text color
        val actionBar = supportActionBar
        // The up arrow is repurposed: its icon becomes an exit icon, and tapping it runs
        // onSupportNavigateUp, which asks whether to close the app instead of navigating up.
        if (actionBar != null) {
            actionBar.setTitle("FREE VPN CONNECTOR")
            actionBar.setDisplayHomeAsUpEnabled(true) //Display back arrow
            actionBar.setDisplayShowHomeEnabled(true) //Enable back arrow button
            actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_exit_to_app_24) //Change icon to exit button
        }

        //Prepare SSTP VPN service
        val intent = VpnService.prepare(applicationContext)
        // prepare returns a consent Intent when the app is not yet the approved VPN provider, and
        // null when it already is. The flag is set before launching, so the onResume that follows
        // onCreate does not open the consent screen a second time.
        if (intent != null) {
            vpnPermissionState = 1
            startActivityForResult(intent, 0)
        } else {
            // When no consent screen is needed, the result handler is called directly with
            // RESULT_OK. vpnPermissionState stays 0, so onResume runs the same check again.
            onActivityResult(0, Activity.RESULT_OK, null)
        }

        //Initialize shared preferences
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The same editor instance is handed to both HostInputToggleListener and
        // ConnectClickListener, so writes from either listener go through one
        // SharedPreferences.Editor.
        val editor = prefs.edit()

        //Constant variables
        val buttonList: Button = findViewById(R.id.buttonList)
        val buttonControl: Button = findViewById(R.id.buttonControl)
        val textViewIP: TextView = findViewById(R.id.textViewIP)
        val textViewStrength: TextView = findViewById(R.id.textViewStrength)
        val textViewMode: TextView = findViewById(R.id.textViewMode)
        val editTextHostname: EditText = findViewById(R.id.editTextHostname)
        val editTextPort: EditText = findViewById(R.id.editTextPort)
        val editTextUsername: EditText = findViewById(R.id.editTextUsername)
        val editTextPassword: EditText = findViewById(R.id.editTextPassword)
        // The three checkboxes behave differently: Edit is handled by HostInputToggleListener, IP
        // acts as a one-shot button, and DNS toggles VpnConfig.changeDns.
        val checkboxEdit: CheckBox = findViewById(R.id.checkBoxEdit)
        val checkboxIP: CheckBox = findViewById(R.id.checkBoxIP)
        val checkboxDNS: CheckBox = findViewById(R.id.checkBoxDNS)

        //---Ads---
        val displayMetrics = resources.displayMetrics
        // Dividing pixels by density gives the screen height in dp. For example, 1920 px at
        // density 3.0 is 640 dp and loads an ad, while 1136 px at 2.0 is 568 dp and skips it.
        val density = displayMetrics.heightPixels / displayMetrics.density
        if (density >= 640) {
            //Init
            MobileAds.initialize(this) {}

            // The ad view is looked up and loaded only on screens of at least 640 dp.
            // AdLoadListener is built with the same view it is attached to.
            val adView: AdView = findViewById(R.id.adView)
            val adRequest = AdRequest.Builder().build()
            adView.setAdListener(AdLoadListener(adView))
            adView.loadAd(adRequest)
        }

        //---Insert stored values to edittext fields---
        editTextHostname.setText(prefs.getString("HOST", "").toString())
        // Like the hostname field above, each field gets the stored string or the empty default.
        // toString gives a non-null String, so a key that was never saved leaves its field empty.
        editTextPort.setText(prefs.getString("PORT", "").toString())
        editTextUsername.setText(prefs.getString("USERNAME", "").toString())
        editTextPassword.setText(prefs.getString("PASSWORD", "").toString())

        //---Check stored values for VPN mode---
        if (prefs.getString("ENABLEFULLVPN", "").toString() == "1") {
            // Any ENABLEFULLVPN value other than the string 1, including a missing key, goes to
            // the else branch with mode 0. The stored APPLIST is passed to VpnConfig in both
            // branches.
            VpnConfig.setAppList(prefs.getString("APPLIST", "").toString())
            VpnConfig.mode = 1
            textViewMode.text = "Using Full VPN mode"
        } else {
            VpnConfig.setAppList(prefs.getString("APPLIST", "").toString())
            VpnConfig.mode = 0
            textViewMode.text = "Using App Filter mode"
        }

        //Switch to app filter seting if user hit on VPN mode string
        textViewMode.setOnClickListener(NavigationClickListener(0, this, buttonControl))

        //Enable/disable server config edit fields
        checkboxEdit.setOnCheckedChangeListener(HostInputToggleListener(editTextHostname, editTextPort, editTextUsername, editTextPassword, buttonControl, textViewStrength, editor))

        //Open ipasn if IP button is hit
        checkboxIP.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, onSwitch: Boolean) {
                // Unchecking the box inside this listener re-enters it with onSwitch false, which
                // does nothing. Each tap therefore opens the IP page once and leaves the box clear
                // for the next tap.
                if (onSwitch) {
                    //Uncheck the checkbox and launch the browser
                    checkboxIP.isChecked = false
                    var openURL = Intent(Intent.ACTION_VIEW)
                    openURL.data = Uri.parse("https://ipasn.com")
                    startActivity(openURL)
                    // Fade animations replace the default transition. The same pair is used for
                    // every screen change in this activity.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        })

        //Enable DNS changer
        checkboxDNS.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, onSwitch: Boolean) {
                // VpnConfig.changeDns follows the checkbox: 1 when checked, 0 when cleared. The
                // explanation dialog appears on every check.
                if (onSwitch) {
                    //Show descriptions
                    VpnConfig.changeDns = 1 //Setup that the user want to change DNS
                    val descriptionDialog: AlertDialog.Builder = AlertDialog.Builder(this@DashboardActivity)
                    // Lists the two DNS servers currently held by VpnConfig, each on its own
                    // arrow-prefixed line.
                    val dnsList: String = "\n→${VpnConfig.dns1}\n→${VpnConfig.dns2}"
                    // setCancelable(false) keeps the dialog up on back presses and outside taps,
                    // so Close is the only way to leave it.
                    descriptionDialog.setMessage("\t\t\tChecking this checkbox before connecting VPN will help the device only change DNS. You can change any DNS address in the config (top-right menu of the application).\n\t\t\tTo change DNS without needing root permissions, this app create a local VPN connection (no data leaves your phone using this VPN connection) to apply your configured DNS servers on both Wi-Fi and Mobile Data. This VPN connection uses SSTP VPN technology for Android, which helps you bypass most firewalls.\n\nYou are using DNS:$dnsList").setCancelable(false).setPositiveButton("Close", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                    val descriptionDialogReformed: AlertDialog = descriptionDialog.create()
                    descriptionDialogReformed.setTitle("Message")
                    descriptionDialogReformed.show()

                    //Show justified text
                    val messageText: TextView? = descriptionDialogReformed.findViewById(android.R.id.message)
                    // Inter-word justification exists only from API 26 (VERSION_CODES.O), so older
                    // devices keep ragged text. The message view is looked up after show(), once
                    // the dialog has built its views.
                    if (messageText != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        messageText.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                    }

                    //Setup description dialog close button
                    val dialogButtonCancel_descriptionDialog = descriptionDialogReformed.getButton(DialogInterface.BUTTON_POSITIVE)
                    // getButton is called after show(), since an AlertDialog creates its buttons
                    // when it is first shown.
                    dialogButtonCancel_descriptionDialog.setTextColor(resources.getColor(R.color.colorAccent))
                    //End setup description dialog close button
                    //---End "Show descriptions"---
                } else {
                    VpnConfig.changeDns = 0 //Setup that the user does not want to change DNS
                }
            }
        })

        //Display the IP info page
        run {
            val browser: WebView = findViewById(R.id.webView)
            val webSettings: WebSettings = browser.getSettings()
            // JavaScript is enabled for this embedded page, and the matching lint warning is
            // suppressed on onCreate.
            webSettings.setJavaScriptEnabled(true)
            browser.loadUrl("https://ipasn.com/ip/")
        }

        //Navigate to servers panel if list button is hit
        buttonList.setOnClickListener(NavigationClickListener(1, this, buttonControl))

        //Send connect or disconnect command
        buttonControl.setOnClickListener(ConnectClickListener(this, buttonControl, editTextHostname, editTextPort, prefs, editor, checkboxEdit, checkboxDNS, textViewIP, textViewStrength))
    }
    //---End "Run event when the layout is displayed"---

    //---Setup app bar---
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.dashboard, menu)
        // Returning true makes the inflated menu visible in the app bar.
        return true
    }
    //---End "Setup app bar"---

    public override fun onDestroy() {
        // Closing this activity tears down the tunnel by sending the disconnect action to
        // SstpVpnService, then frees the ad view before super.onDestroy.
        sendVpnAction(VpnAction.ACTION_DISCONNECT)
        //For ads
        val adView: AdView = findViewById(R.id.adView)
        adView.destroy()
        super.onDestroy()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    //---Handle app bar menu items---
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns false when navigation is refused, true when an item is handled, and passes
        // unknown items to the superclass.
        when (item.itemId) {
            R.id.action_history -> {
                //Make sure the service is not running
                val buttonControl: Button = findViewById(R.id.buttonControl)
                // Any control-button label other than exactly CONNECT is treated as an active VPN,
                // so the history screen stays closed until the label reads CONNECT again.
                if (buttonControl.text != "CONNECT") {
                    //Show warning dialog
                    val changeServer: AlertDialog = AlertDialog.Builder(this).setMessage("Please disconnect VPN first!").setCancelable(false).setPositiveButton("Close", DISMISS_HISTORY()).create()
                    changeServer.setTitle("Message")
                    changeServer.show()

                    //Setup dialog close button
                    val dialogButtonCancel: Button = changeServer.getButton(DialogInterface.BUTTON_POSITIVE)
                    dialogButtonCancel.setTextColor(resources.getColor(R.color.colorAccent))
                    //---End "Setup dialog close button"---

                    return false
                } else {
                    val activityChange = Intent(this, HistoryActivity::class.java)
                    // REORDER_TO_FRONT brings an existing HistoryActivity instance forward instead
                    // of stacking a new one.
                    activityChange.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    this.startActivity(activityChange)
                    //Add animation effect when changing activity
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
            R.id.action_appfilter -> {
                //Make sure the service is not running
                val buttonControl: Button = findViewById(R.id.buttonControl)
                // Same guard as the history item: the app filter opens only while the button reads
                // CONNECT.
                if (buttonControl.text != "CONNECT") {
                    //Show warning dialog
                    val changeServer: AlertDialog = AlertDialog.Builder(this).setMessage("Please disconnect VPN first!").setCancelable(false).setPositiveButton("Close", DISMISS_APPFILTER()).create()
                    changeServer.setTitle("Message")
                    changeServer.show()

                    //Setup dialog close button
                    val dialogButtonCancel: Button = changeServer.getButton(DialogInterface.BUTTON_POSITIVE)
                    dialogButtonCancel.setTextColor(resources.getColor(R.color.colorAccent))
                    //---End "Setup dialog close button"---

                    return false
                } else {
                    // emptyArray() passes no extras to ApplicationsActivity.
                    AnkoInternals.internalStartActivity(this, ApplicationsActivity::class.java, emptyArray())
                    //Add animation effect when changing activity
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
            // The DNS screen is not guarded by the button label, so it also opens while connected.
            R.id.action_dnschanger -> {
                val activityChange = Intent(this, DNSActivity::class.java)
                activityChange.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                this.startActivity(activityChange)
                //Add animation effect when changing activity
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.action_share -> {
                // The chooser lists every app that accepts plain-text shares. The subject and text
                // are fixed strings.
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "SoftEther VPN Connector - The Free VPN Gate Client")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.freevpn")
                startActivity(Intent.createChooser(sharingIntent, "Share With"))
            }
            // This item, like the support and rate items below, opens an external page through
            // ACTION_VIEW and lets the system pick the handling app.
            R.id.action_other -> {
                val openURL = Intent(Intent.ACTION_VIEW)
                //Go to another app page
                openURL.data = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")
                startActivity(openURL)
                //Add animation effect when changing activity
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.action_support -> {
                val openURL = Intent(Intent.ACTION_VIEW)
                //Go to the support chat page
                openURL.data = Uri.parse("https://tawk.to/chat/YOUR_PROPERTY_ID/YOUR_WIDGET_ID")
                startActivity(openURL)
                //Add animation effect when changing activity
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.action_rate -> {
                val openURL = Intent(Intent.ACTION_VIEW)
                //Go to the app store page
                openURL.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.freevpn")
                startActivity(openURL)
                //Add animation effect when changing activity
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // The license screen opens without a connection check.
            R.id.action_about -> {
                //Switch the activity at the same task.
                AnkoInternals.internalStartActivity(this, LicenseActivity::class.java, emptyArray())
                //Add animation effect when changing activity
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // This dialog only informs, so it needs no connection guard. Its justification and
            // button colour follow the same pattern as the DNS dialog.
            R.id.action_howitworks -> {
                val technologyDialog: AlertDialog = AlertDialog.Builder(this).setMessage("\t\t\tThis app uses SSTP VPN technology to connect to vpngate.net's public servers. These servers have been pre-filtered by our application, you just have to choose the server you want to use and CONNECT.\n\t\t\tYou can also connect to any other VPN server that supports SSTP VPN. You can also use the VPN Gate app on your PC to get more servers on the list. You just need to remember its domain name and SSL port, and then enter DDNS to connect.").setCancelable(false).setPositiveButton("Close", DISMISS_HOW_IT_WORKS()).create()
                technologyDialog.setTitle("How VPN Works?")
                technologyDialog.show()

                //Show justified text
                val messageText: TextView? = technologyDialog.findViewById(android.R.id.message)
                if(messageText != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        messageText.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                    }

                //Setup dialog close button
                val dialogButtonCancel: Button = technologyDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                dialogButtonCancel.setTextColor(resources.getColor(R.color.colorAccent))
                //---End "Setup dialog close button"---

            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every matched branch that did not return false ends here, marking the item as consumed.
        return true
    }
    //---End "Handle app bar menu items"---

    fun sendVpnAction(vpnAction: VpnAction) {
        // The action string from VpnAction becomes the Intent action, so each command reaches
        // SstpVpnService as a distinct action. With a null application context nothing is sent.
        applicationContext?.also {
            it.startService(Intent(applicationContext, SstpVpnService::class.java).setAction(vpnAction.action))
        }
    }

    //---Pause ads
    override fun onPause() {
        // The ad is paused before the superclass pause, while onResume resumes it after the
        // superclass resume.
        val adView: AdView = findViewById(R.id.adView)
        adView.pause()
        super.onPause()
    }
    //---Pause end

    //---Resume ads
    override fun onResume() {
        super.onResume()
        val adView: AdView = findViewById(R.id.adView)
        adView.resume()

        //Prepare SSTP VPN service.
        if (vpnPermissionState == 0) {
            // Runs only while no consent screen has been launched by this activity. After one
            // launch, returning from that screen does not trigger another.
            val vpnIntent = VpnService.prepare(applicationContext)
            if (vpnIntent != null) {
                // ここで表示されるダイアログでユーザーが「OK」を押すとonActivityResultが呼ばれる。
                vpnPermissionState = 1
                startActivityForResult(vpnIntent, 0)
            } else {
                // VPN許可済みなのでコネクト。
                onActivityResult(0, Activity.RESULT_OK, null)
            }
        }
    }
    //---Resume end

    //Confirm exit
    override fun onSupportNavigateUp(): Boolean {
        // Agree calls finishAffinity and then ends the process with System.exit, while Cancel only
        // dismisses the dialog. Returning true stops the default up navigation.
        val builder = AlertDialog.Builder(this@DashboardActivity)
        builder.setMessage("Do you want to exit application?").setCancelable(false).setPositiveButton("Agree", object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                finishAffinity()
                System.exit(-1)
            }
        }).setNegativeButton("Cancel", DISMISS())
        val exitDialog = builder.create()
        exitDialog.setTitle("Confirm")
        exitDialog.show()

        //Setup dialog agree button
        val dialogButtonAgree: Button = exitDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        dialogButtonAgree.setTextColor(resources.getColor(R.color.colorAccent))
        //---End "Setup dialog agree button"---

        return true
    }
    //---End exit confirmation

    //---Open the app filter (0) or servers (1) panel when the VPN is disconnected---
    class NavigationClickListener(val target: Int, val activity: DashboardActivity, val buttonControl: Button) : View.OnClickListener {
        /**
         * A target of 0 opens the app filter screen and 1 the servers screen, each only while
         * buttonControl reads CONNECT; otherwise a warning dialog is shown. Any other target
         * throws.
         */
        override fun onClick(view: View) {
            when (target) {
                0 -> {
                    if (buttonControl.text != "CONNECT") {
                        //Show warning dialog
                        val changeServer: AlertDialog = AlertDialog.Builder(activity).setMessage("Please disconnect VPN first!").setCancelable(false).setPositiveButton("Close", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }).create()
                        changeServer.setTitle("Message")
                        changeServer.show()
                        // The button colour is set after show(), once the dialog's button exists.
                        changeServer.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.resources.getColor(R.color.colorAccent))
                    } else {
                        AnkoInternals.internalStartActivity(activity, ApplicationsActivity::class.java, emptyArray())
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }
                1 -> {
                    if (buttonControl.text != "CONNECT") {
                        //Show warning dialog
                        val changeServer: AlertDialog = AlertDialog.Builder(activity).setMessage("Please disconnect VPN first!").setCancelable(false).setPositiveButton("Close", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }).create()
                        changeServer.setTitle("Message")
                        changeServer.show()
                        changeServer.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.resources.getColor(R.color.colorAccent))
                    } else {
                        val activityChange = Intent(activity, ServersActivity::class.java)
                        // As in the menu, REORDER_TO_FRONT reuses an existing ServersActivity
                        // instead of creating another.
                        activityChange.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        activity.startActivity(activityChange)
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    //---Dismiss dialog---
    class DISMISS : DialogInterface.OnClickListener {
        /**
         * cancel() closes the dialog and also fires any cancel listener attached to it.
         */
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }
    //---End "Dismiss dialogs"

    //---Dismiss dialog---
    class DISMISS_HOW_IT_WORKS : DialogInterface.OnClickListener {
        /**
         * Same action as DISMISS, used as the Close handler of the how-it-works dialog.
         */
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }
    //---End "Dismiss dialogs"

    //---Dismiss dialog---
    class DISMISS_APPFILTER : DialogInterface.OnClickListener {
        /**
         * Same action as DISMISS, used when the app filter menu item is refused.
         */
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }
    //---End "Dismiss dialogs"

    //---Dismiss dialog---
    class DISMISS_HISTORY : DialogInterface.OnClickListener {
        /**
         * Same action as DISMISS, used when the history menu item is refused.
         */
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }
    //---End "Dismiss dialogs"
}
