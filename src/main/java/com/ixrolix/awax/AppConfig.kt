/*
 * Resolves each string setting from three layers and publishes the resolved set as a StateFlow.
 * The layers are user overrides stored in the default SharedPreferences, Firebase Remote Config
 * and the built-in defaults. init must run before any getter or setter, because prefs is lateinit.
 * It registers this object for both preference changes and remote config updates. Every change
 * rebuilds the whole map over the keys of defaults, so only those keys ever appear in paramsFlow.
 */
package com.ixrolix.awax

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

object AppConfig : SharedPreferences.OnSharedPreferenceChangeListener,
    ConfigUpdateListener {

    private const val TAG = "AppConfig"
    const val VPN_DNS = "vpnDns"
    const val TG_SUPPORT = "tgSupport"
    const val ALLOWED_SYSTEM_APPS = "allowedSystemApps"
    const val USE_HAWK = "useHawk"
    const val WHITELIST_APPS = "WhitelistApps"
    const val VPN_ROUTES = "vpnRoutes"

    /**
     * The keys here fix the set of keys in paramsFlow. Multi-value settings hold space-separated
     * lists.
     */
    private val defaults: MutableMap<String, String> = mutableMapOf(
        VPN_DNS to "76.76.2.2",
        TG_SUPPORT to "example_helpdesk_account",
        WHITELIST_APPS to "",
        USE_HAWK to "false",
        VPN_ROUTES to "8.8.8.8 8.8.4.4",
        ALLOWED_SYSTEM_APPS to "com.android.providers.downloads.ui com.mi.android.globalFileexplorer " +
                "com.android.chrome com.android.browser com.sec.android.app.sbrowser " +
                "com.google.android.gms com.android.webview org.chromium.webview_shell " +
                "com.facebook.katana com.facebook.lite com.facebook.mlite"
    )

    /**
     * Only VPN_DNS has listed choices, and nothing here stops a stored value from falling outside
     * them.
     */
    val options: Map<String, List<String>> = mapOf(
        VPN_DNS to listOf(
            "1.1.1.1",
            "8.8.8.8",
            "9.9.9.9",
            "45.90.28.125",
            "76.76.2.2",
        )
    )

    private lateinit var prefs: SharedPreferences
    /**
     * Starts as the defaults so collectors get a value before init, and is replaced by a new map
     * on each rebuild.
     */
    private val _paramsFlow = MutableStateFlow<Map<String, String>>(defaults)
    val paramsFlow: StateFlow<Map<String, String>> = _paramsFlow

    /**
     * Throws UninitializedPropertyAccessException if called before init.
     */
    fun getCustomValue(key: String): String? = prefs.getString(key, null)

    // An empty remote string means the key is not set remotely.
    fun getRemoteValue(key: String): String? =
        Firebase.remoteConfig.getString(key).takeIf { it.isNotEmpty() }

    fun getDefaultValue(key: String): String? = defaults[key]

    // Lookup order: user override, then remote config, then built-in default.
    fun getValue(key: String): String =
        getCustomValue(key) ?: getRemoteValue(key) ?: defaults[key]!!

    /**
     * A null value removes the override, so getValue falls back to the remote value. The write is
     * applied asynchronously and triggers onSharedPreferenceChanged.
     */
    fun setCustomValue(key: String, value: String?) {
        prefs.edit { putString(key, value) }
    }

    @SuppressLint("DiscouragedApi")
    fun init(context: Context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // SharedPreferences keeps listeners only weakly, and the singleton object stays reachable,
        // so the registration persists.
        prefs.registerOnSharedPreferenceChangeListener(AppConfig)

        val remoteConfig = Firebase.remoteConfig
        remoteConfig.addOnConfigUpdateListener(this)

        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Timber.tag(TAG).e("RemoteConfig fetchAndActivate failed")
            } else {
                _paramsFlow.value = defaults.keys.associateWith { getValue(it) }
            }
        }

        // Reflects only remote values already activated at this point; the fetch above and later
        // remote changes (through onUpdate) rebuild it when they activate.
        _paramsFlow.value = defaults.keys.associateWith { getValue(it) }
    }

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        // Any non-null key rebuilds the map, including keys outside defaults.
        if (key == null) return
        _paramsFlow.value = defaults.keys.associateWith { getValue(it) }
    }

    override fun onUpdate(configUpdate: ConfigUpdate) {
        Timber.tag(TAG).d("RemoteConfig updated: ${configUpdate.updatedKeys.joinToString()}")

        // Pushed values stay invisible to getString until activated. The rebuild runs whether or
        // not activation succeeded.
        Firebase.remoteConfig.activate().addOnCompleteListener { _ ->
            Timber.tag(TAG).d("RemoteConfig activate: ${configUpdate.updatedKeys.joinToString()}")
            _paramsFlow.value = defaults.keys.associateWith { getValue(it) }
        }
    }

    /**
     * Errors are only logged, and paramsFlow keeps its last map.
     */
    override fun onError(error: FirebaseRemoteConfigException) {
        Timber.tag(TAG).e(error, "RemoteConfig fetch error")
    }
}
