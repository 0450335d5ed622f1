// The facade of this file's top-level function gets its own name: EnvironmentGateHostApiImplKt is
// the Java class beside it that holds the constants.
@file:JvmName("EnvironmentGateHostApiImplDelivery")

package com.cybelor.live.bridge

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.UserManager
import android.provider.Settings
import android.util.Log
import com.cybelor.live.R
import com.cybelor.live.bridge.EnvironmentGateHostApiImplKt.MAGISK_TMPFS_ROOTS
import com.cybelor.live.bridge.EnvironmentGateHostApiImplKt.SU_PATHS
import com.cybelor.live.bridge.EnvironmentGateHostApiImplKt.allowedCertSha256
import com.cybelor.live.bridge.EnvironmentGateHostApiImplKt.foreignDataMapping
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * [EnvironmentGateHostApi] 的 Android 原生實作：在背景執行緒做環境偵測，結果以布林回傳 Dart。
 *
 * 各項偵測皆 fail-open：例外 / 讀不到一律視為「未命中」。
 * - 模擬器：Build 指紋關鍵字、/proc/self/maps 的模擬器函式庫、QEMU 裝置節點，以及多項弱訊號。
 * - ADB：系統設定、USB 狀態廣播與 persist.sys.usb.config；開發通道不計。
 * - Root：常見 su / Magisk 路徑，以及 /proc/self/mountinfo 的 Magisk 痕跡。
 * - Hook：maps 中的 Frida / Xposed 等特徵，以及執行緒名稱。
 * - 多開：從 uid / user / sourceDir / process name / maps mapping 交叉判定。
 * - 簽章：比對 APK 簽章憑證 SHA-256 是否落在白名單；白名單為空一律放行。
 * - 外接攝影機：外接鏡頭或 USB 視訊介面。
 */
class EnvironmentGateHostApiImpl(private val context: Context) : EnvironmentGateHostApi {

    /**
     * A single worker thread runs checks one after another off the main thread, so overlapping
     * check() calls queue instead of running in parallel.
     */
    private val executor = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "env-gate-check") }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Errors never reach the callback as a failure: if runChecks throws, the error is logged and
     * ALL_CLEAR is sent as a normal successful result.
     */
    override fun check(callback: (Result<EnvironmentCheckResult?>) -> Unit) {
        executor.execute {
            val result =
                runCatching(::runChecks).onFailure {
                    Log.w(TAG, "environment gate failed; replying all-false", it) // fail-open。
                }.getOrDefault(ALL_CLEAR)
            Log.i(TAG, "check: $result")

            // The reply is posted to the main looper, so the callback always runs on the main
            // thread, never on env-gate-check.
            mainHandler.post { deliverResult(callback, result) }
        }
    }

    /**
     * Returns true if any camera reports an external lens or, on API 28+, an external hardware
     * level, or if any attached USB device has an interface of the video class.
     */
    private fun isExternalCameraDevice(): Boolean =
        runCatching {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            // A null CameraManager or camera list makes the chain null, and "== true" turns that
            // into false.
            val hasExternalCamera =
                manager?.cameraIdList?.any { id ->
                    val characteristics = manager.getCameraCharacteristics(id)
                    characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_EXTERNAL ||
                        (
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                                characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
                                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL
                        )
                } == true

            val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
            val hasUsbVideoInterface =
                usbManager?.deviceList?.values?.any { device ->
                    (0 until device.interfaceCount).any { index -> device.getInterface(index).interfaceClass == UsbConstants.USB_CLASS_VIDEO }
                } == true

            hasExternalCamera || hasUsbVideoInterface
        }.getOrElse { error ->
            if (error is SecurityException) {
                false
            } else {
                Log.w(TAG, "camera-device check failed; fail-open", error)
                false
            }
        }

    /**
     * /proc/self/maps is read and lowercased once and shared by the emulator, hook and clone
     * checks; if it can't be read, the empty string makes every maps-based token miss.
     */
    private fun runChecks(): EnvironmentCheckResult {
        val mapsText = runCatching { File("/proc/self/maps").readText().lowercase() }.getOrDefault("")
        // isAdbEnabled() is evaluated before the dev-channel flag, so its signals are always
        // logged even when a dev-channel build forces adb to false.
        return EnvironmentCheckResult(
            emulator = isEmulator(mapsText),
            adb = isAdbEnabled() && !context.resources.getBoolean(R.bool.is_dev_channel),
            root = isRooted(),
            hook = isHooked(mapsText),
            clone = isClonedApp(mapsText),
            signature = isSignatureMismatch(),
            cameraDevice = isExternalCameraDevice(),
        )
    }

    private fun isEmulator(mapsText: String): Boolean =
        runCatching {
            // Several Build fields are joined and lowercased so lowercase keywords match as
            // substrings; for example, a MODEL of sdk_gphone64_x86_64 hits "sdk_gphone".
            val fingerprint =
                listOf(Build.HARDWARE, Build.PRODUCT, Build.MODEL, Build.MANUFACTURER, Build.FINGERPRINT)
                    .joinToString(" ")
                    .lowercase()
            val keywordHit =
                EMULATOR_KEYWORDS.any { it in fingerprint }
            val mapHit =
                EMULATOR_MAP_TOKENS.any { it in mapsText }
            val nodeHit =
                EMULATOR_NODES.any { File(it).exists() }
            // 弱訊號只在兩項以上同時成立時才視為模擬器（降低誤殺）：
            //   bootloader=unknown
            //   baseband=1.0.0.0（僅在有 telephony 功能的機型比對）
            //   ro.secure=0
            //   ro.dalvik.vm.native.bridge 非空且非 0
            val safeSignalHits =
                listOfNotNull(
                    (Build.BOOTLOADER.equals("unknown", ignoreCase = true)).takeIf { it },
                    (systemProperty("gsm.version.baseband") == "1.0.0.0" &&
                        context.packageManager.hasSystemFeature("android.hardware.telephony")).takeIf { it },
                    (systemProperty("ro.secure") == "0").takeIf { it },
                    (systemProperty("ro.dalvik.vm.native.bridge")?.takeIf { it.isNotEmpty() && it != "0" } != null).takeIf { it },
                ).size
            // Any single strong hit is enough, but weak signals need at least two; for example,
            // only a native bridge value of libhoudini.so gives 1, which is not an emulator.
            val emu = keywordHit || mapHit || nodeHit || safeSignalHits >= 2
            if (emu) {
                Log.i(
                    TAG,
                    "emulator detected: keyword=$keywordHit libs=$mapHit nodes=$nodeHit corroboration=$safeSignalHits",
                )
            }
            emu
        }.getOrElse {
            Log.w(TAG, "emulator check failed; fail-open", it)
            false
        }

    /** 只要系統設定 / Wireless / USB / Persistent 任一 ADB 訊號開啟即視為命中。 */
    private fun isAdbEnabled(): Boolean =
        runCatching {
            val resolver = context.contentResolver
            // An absent ADB_ENABLED setting reads as the default 0, which means off.
            val isAdbEnabled =
                Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) == 1
            // The adb_wifi_enabled setting is only read on API 30+; on older versions the && stops
            // it and the value is false.
            val isAdbWifiEnabled =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    Settings.Global.getInt(resolver, "adb_wifi_enabled", 0) == 1
            val isUsbAdbEnabled = isUsbAdbEnabled()
            val isPersistentAdbFunction = hasAdbFunction(systemProperty("persist.sys.usb.config"))
            // All four signals are computed before they are logged and ORed, so one true value
            // does not skip the others.
            Log.i(
                TAG,
                "adb signals: settings=$isAdbEnabled wifi=$isAdbWifiEnabled usb=$isUsbAdbEnabled persistent=$isPersistentAdbFunction",
            )
            isAdbEnabled || isAdbWifiEnabled || isUsbAdbEnabled || isPersistentAdbFunction
        }.getOrElse {
            Log.w(TAG, "adb check failed; fail-open", it)
            false
        }

    /**
     * 讀取 sticky 廣播 `android.hardware.usb.action.USB_STATE` 的 `adb` extra；
     * API 34+ 註冊時帶 `RECEIVER_NOT_EXPORTED` flag。
     */
    private fun isUsbAdbEnabled(): Boolean =
        runCatching {
            val filter = IntentFilter("android.hardware.usb.action.USB_STATE")
            val intent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Registering a null receiver does not register anything; it only returns the
                    // current sticky USB_STATE intent, or null if there is none, which gives
                    // false.
                    context.registerReceiver(null, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    @Suppress("UnspecifiedRegisterReceiverFlag")
                    context.registerReceiver(null, filter)
                }
            intent?.getBooleanExtra("adb", false) == true
        }.getOrElse {
            Log.w(TAG, "usb state check failed; fail-open", it)
            false
        }

    private fun isRooted(): Boolean =
        runCatching {
            // runCatching is inline, so these returns exit isRooted directly with true, and
            // mountinfo is only read when no path exists.
            if (SU_PATHS.any { File(it).exists() }) return true
            if (MAGISK_TMPFS_ROOTS.any { File(it).exists() }) return true
            // If mountinfo can't be read, the exception is caught below and the result is false.
            val mountinfo = File("/proc/self/mountinfo").readText().lowercase()
            "magisk" in mountinfo || "/adb/modules" in mountinfo
        }.getOrElse {
            Log.w(TAG, "root check failed; fail-open", it)
            false
        }

    private fun isHooked(mapsText: String): Boolean =
        runCatching {
            if (HOOK_KEYWORDS.any { it in mapsText }) return true
            // A null listFiles() result becomes an empty array, so an unreadable task directory
            // means no thread-name hit.
            val tasks = File("/proc/self/task").listFiles().orEmpty()
            tasks.any { task ->
                val comm =
                    runCatching { File(task, "comm").readText().trim().lowercase() }.getOrDefault("")
                comm.isNotEmpty() && HOOK_COMM_NEEDLES.any { it in comm }
            }
        }.getOrElse {
            Log.w(TAG, "hook check failed; fail-open", it)
            false
        }

    private fun isClonedApp(mapsText: String): Boolean =
        runCatching {
            // 非主使用者且不是 work profile，或 uid 與 applicationInfo 不符，直接視為多開。
            val isSecondaryUser =
                Process.myUid() / 100_000 != 0 &&
                    (context.getSystemService(Context.USER_SERVICE) as? UserManager)?.isManagedProfile != true
            val applicationInfo = context.applicationInfo
            if (isSecondaryUser || Process.myUid() != applicationInfo.uid) {
                true
            } else {
                // cmdline is NUL-terminated, so trailing NULs are trimmed; a process name such as
                // "<package>:remote" still starts with the package name.
                val currentProcessName =
                    runCatching { File("/proc/self/cmdline").readText() }
                        .getOrDefault("")
                        .trimEnd('\u0000', '\n')
                // Three weak signals are counted: sourceDir outside /data/app and /mnt/expand, a
                // process name without the package prefix, and a foreign data mapping.
                val signals =
                    listOf(
                        !applicationInfo.sourceDir.orEmpty().startsWith("/data/app/") &&
                            !applicationInfo.sourceDir.orEmpty().startsWith("/mnt/expand/"),
                        currentProcessName.isNotEmpty() && !currentProcessName.startsWith(context.packageName),
                        hasForeignDataMapping(mapsText),
                    ).count { it }
                // Two of the three are required; for example, an unusual sourceDir alone gives 1,
                // which is not a clone.
                signals >= 2
            }
        }.getOrElse {
            Log.w(TAG, "clone check failed; fail-open", it)
            false
        }

    /**
     * The value is split on commas and each token is trimmed: "mtp, adb" is true, "mtp" is false,
     * and null is false.
     */
    private fun hasAdbFunction(functions: String?): Boolean = functions?.split(',')?.any { it.trim() == "adb" } == true

    /**
     * A match counts as foreign when its first capture group is not this package name; the
     * comparison ignores case because mapsText was lowercased.
     */
    private fun hasForeignDataMapping(mapsText: String): Boolean =
        foreignDataMapping.findAll(mapsText).any { match -> !match.groupValues[1].equals(context.packageName, ignoreCase = true) }

    private fun isSignatureMismatch(): Boolean =
        runCatching {
            // An empty whitelist returns false before any package lookup, so every signature
            // passes.
            val whitelist = allowedCertSha256(context)
            if (whitelist.isEmpty()) {
                Log.w(TAG, "signature_whitelist_empty") // 開發放行。
                return false
            }
            val digests =
                signatureDigests().ifEmpty {
                    return false
                }
            // A mismatch needs every certificate digest to be missing from the whitelist; a single
            // listed digest, even one from the rotation history, is enough to pass.
            digests.all { sha256(it) !in whitelist }
        }.getOrElse {
            Log.w(TAG, "signature check failed; fail-open", it)
            false
        }

    /** 開啟開發人員選項系統設定頁；失敗回傳 false。 */
    override fun openDevelopmentSettings(): Boolean =
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; any
            // launch failure is logged and gives false.
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            true
        }.onFailure { Log.w(TAG, "open development settings failed", it) }
            .getOrDefault(false)

    /** API 28+ 讀 SigningInfo，舊版讀 signatures。 */
    @Suppress("DEPRECATION")
    private fun signatureDigests(): List<ByteArray> {
        val packageManager = context.packageManager
        // getPackageInfo exceptions are not caught here; isSignatureMismatch catches them and
        // returns false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo =
                packageManager
                    .getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo
            if (signingInfo == null) {
                emptyList()
            } else if (signingInfo.hasMultipleSigners()) {
                // With several signers, the current APK signers are used; with a single signer,
                // the whole signing certificate history is used, which includes certificates from
                // before a key rotation.
                signingInfo.apkContentsSigners?.map { it.toByteArray() }.orEmpty()
            } else {
                signingInfo.signingCertificateHistory?.map { it.toByteArray() }.orEmpty()
            }
        } else {
            packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                .signatures
                ?.map { it.toByteArray() }
                .orEmpty()
        }
    }

    /**
     * "and 0xff" turns a signed byte into 0..255, so -1 formats as "ff"; the output is 64
     * lowercase hex characters, which whitelist entries must match exactly.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /** 透過反射讀取系統屬性；讀不到回傳 null。 */
    private fun systemProperty(key: String): String? =
        runCatching {
            // If reflection fails at any step, the result is null, and callers compare with == so
            // null never matches.
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as? String
        }.getOrNull()

    /**
     * Every token list here is lowercase because it is matched against lowercased text.
     */
    private companion object {
        const val TAG = "EnvironmentGate"

        // All flags are false; check() sends this when runChecks throws.
        val ALL_CLEAR =
            EnvironmentCheckResult(
                emulator = false,
                adb = false,
                root = false,
                hook = false,
                clone = false,
                signature = false,
                cameraDevice = false,
            )

        val EMULATOR_KEYWORDS =
            listOf(
                "goldfish",
                "ranchu",
                "sdk_gphone",
                "google_sdk",
                "android sdk built for",
                "genymotion",
                "vbox",
                "ttvm",
                "nox",
                "droid4x",
                "bluestacks",
                "redroid",
                "waydroid",
            )

        val EMULATOR_MAP_TOKENS =
            listOf(
                "egl_emulation",
                "glesv2_enc",
                "glesv1_cm_enc",
                "openglrender",
                "gfxstream",
                "goldfish",
                "ranchu",
            )

        val EMULATOR_NODES =
            listOf(
                "/dev/qemu_pipe",
                "/dev/socket/qemud",
                "/dev/goldfish_pipe",
            )

        // These entries are searched as substrings of the lowercased maps text.
        val HOOK_KEYWORDS =
            listOf(
                "frida",
                "gadget",
                "xposed",
                "lspd",
                "sandhook",
                "substrate",
                "zygisk",
                "/data/adb/",
            )

        // These entries are searched as substrings of each thread's lowercased comm name.
        val HOOK_COMM_NEEDLES =
            listOf(
                "gum-js-loop",
                "frida",
            )
    }
}

/**
 * A top-level function that wraps the result as a success before handing it to the callback;
 * check() only calls it on the main thread.
 */
private fun deliverResult(
    callback: (Result<EnvironmentCheckResult?>) -> Unit,
    result: EnvironmentCheckResult,
) {
    callback(Result.success(result))
}
