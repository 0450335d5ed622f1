package com.cybelor.live.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;

import java.util.List;
import java.util.Set;

/**
 * Signing-digest sets and root and USB-debugging markers for the environment gate.
 * foreignDataMapping captures the package after an optional user-id segment:
 * "/data/user/0/com.example.app/files" yields "com.example.app". A path with no slash after the
 * package does not match.
 */
public final class EnvironmentGateHostApiImplKt {
  /** Android USB broadcast action that reports the current USB configuration. */
  private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

  /** SHA-256 digests of the release signing certificates. */
  private static final Set<String> RELEASE_CERT_SHA256 =
      SetsKt.setOf("8fa2e22d036869d1bae059c65065e9eb2e07ffdd9474069573d008d4a292592d");

  /** SHA-256 digests of accepted debug signing certificates, appended in debuggable builds only. */
  private static final Set<String> DEBUG_CERT_SHA256 =
      SetsKt.setOf("ba8058f8dffd4301b429531d144eb8ea4bb44874de3825889043f1d7be9bb6c2");

  /** System property holding the persisted USB configuration. */
  private static final String PERSISTENT_USB_CONFIG = "persist.sys.usb.config";

  /** Log tag for environment gate diagnostics. */
  private static final String TAG = "EnvironmentGate";

  /** USB function token that identifies enabled USB debugging. */
  private static final String USB_FUNCTION_ADB = "adb";

  /** Returns the certificate digests accepted for the current build type. */
  static Set<String> allowedCertSha256(Context context) {

    // A debuggable build accepts both release and debug digests. Any other build accepts release
    // digests only, so a debug digest never passes there.
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
        ? SetsKt.plus(EnvironmentGateHostApiImplKt.getRELEASE_CERT_SHA256(),
            EnvironmentGateHostApiImplKt.getDEBUG_CERT_SHA256())
        : EnvironmentGateHostApiImplKt.getRELEASE_CERT_SHA256();
  }

  /** Matches app data directories and captures the package name. */
  static final Regex foreignDataMapping =
      new Regex("/(?:data/data|data/user|data/user_de)/(?:\\d+/)?([^/\\s]+)/");
  /** Tmpfs roots used by Magisk. */
  static final List<String> MAGISK_TMPFS_ROOTS =
      CollectionsKt.listOf("/debug_ramdisk/.magisk", "/sbin/.magisk");
  /** Absolute paths where the `su` binary is commonly installed on a rooted device. */
  static final List<String> SU_PATHS =
      CollectionsKt.listOf("/system/bin/su", "/system/xbin/su", "/debug_ramdisk/su",
          "/vendor/bin/su", "/product/bin/su", "/system_ext/bin/su");

  /**
   * Returns the field itself, not a copy.
   */
  public static Set<String> getRELEASE_CERT_SHA256() {
    return RELEASE_CERT_SHA256;
  }

  public static Set<String> getDEBUG_CERT_SHA256() {
    return DEBUG_CERT_SHA256;
  }
};
