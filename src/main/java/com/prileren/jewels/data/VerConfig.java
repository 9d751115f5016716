/*
 * Holds the build's version choice and feature flags as static fields, set once at startup from an
 * app metadata value named "FROZEN_VERSION". init reads that value first and then calls
 * xyz.init(), so the flags are already in place when that call runs. Each recognised value picks
 * one FROZEN_VERSION and switches some flags away from their field defaults; loadFrozenVersion
 * never sets a flag back. An unmatched value leaves every field at its default.
 */
package com.prileren.jewels.data;

import android.content.Context;

import com.android.lib.utils.app.AppMetaData;
import com.android.lib.xyz;

/**
 * Game version configurations
 */
public class VerConfig {
    /**
     * Two metadata values lead to VER_SKYMOBI_DAIJI; every other constant has one value of its
     * own.
     */
    public enum FROZEN_VERSION {
        VER_SKYMOBI_ZHIYIFU,
        VER_SKYMOBI_DAIJI,
        VER_SKYMOBI_DAIJI_NO_EXITGIFT,
        VER_SKYMOBI_ZHIYIFU_TIANXU,
        VER_SKYMOBI_DAIJI_TIANXU,
        VER_MMBILLING, // MM计费版
        VER_TELECOM, // 电信计费版
        VER_UNICOM, // 联通计费版
        VER_CMGC,
        VER_ENGLISH, // 英文版
    }

    /**
     * Kept when the metadata value matches no branch in loadFrozenVersion.
     */
    public static FROZEN_VERSION frozenVersion = FROZEN_VERSION.VER_SKYMOBI_ZHIYIFU;

    /**
     * Cleared only by the four branches that set operatorBilling, so after loading the two flags
     * are always opposite.
     */
    public static boolean defaultBilling = true;
    public static boolean clearMode = false;
    public static boolean operatorBilling = false; // 运营商计费
    public static boolean daijiEnabled = false; // 代计
    public static boolean operatorExtra = false;
    public static boolean telecomOnly = false;
    /**
     * Cleared only by "frozen_skymobi_daiji_clear_no_exitgift".
     */
    public static boolean exitGiftEnabled = true; //退出界面礼物
    public static boolean exitCheckEnabled = true; // licence check 30 s after start
    public static boolean effectsEnabled = true;
    public static boolean inGameMode = false; // true while a level is played

    /**
     * Must run before the flags are read, since the fields hold only their defaults until then.
     */
    public static void init(Context context) {
        loadFrozenVersion(context);
        xyz.init();
    }

    // Reads the "FROZEN_VERSION" meta value and sets the version flags from it
    private static void loadFrozenVersion(Context context) {
        String version = AppMetaData.getMetaData(context, "FROZEN_VERSION");
        // The matches are whole-string but ignore case, so "FROZEN_TELECOM" selects the same
        // branch as "frozen_telecom".
        if (version.equalsIgnoreCase("frozen_skymobi_zhiyifu")) {
            frozenVersion = FROZEN_VERSION.VER_SKYMOBI_ZHIYIFU;
            daijiEnabled = false;
        } else if (version.equalsIgnoreCase("frozen_skymobi_daiji")) {
            frozenVersion = FROZEN_VERSION.VER_SKYMOBI_DAIJI;
            daijiEnabled = true;
        } else if (version.equalsIgnoreCase("frozen_skymobi_daiji_clear_no_exitgift")) {
            frozenVersion = FROZEN_VERSION.VER_SKYMOBI_DAIJI_NO_EXITGIFT;
            daijiEnabled = true;
            exitGiftEnabled = false;
            clearMode = true;
        }else if (version.equalsIgnoreCase("frozen_skymobi_daiji_clear")) {
            // Shares the constant with plain "frozen_skymobi_daiji"; only clearMode being true
            // tells the two apart.
            frozenVersion = FROZEN_VERSION.VER_SKYMOBI_DAIJI;
            daijiEnabled = true;
            clearMode = true;
        } else if (version.equalsIgnoreCase("frozen_skymobi_zhiyifu_tianxu")) {
            frozenVersion = FROZEN_VERSION.VER_SKYMOBI_ZHIYIFU_TIANXU;
            daijiEnabled = false;
        } else if (version.equalsIgnoreCase("frozen_skymobi_daiji_tianxu")) {
            frozenVersion = FROZEN_VERSION.VER_SKYMOBI_DAIJI_TIANXU;
            daijiEnabled = true;
        } else if (version.equalsIgnoreCase("frozen_cmgc")) {
            frozenVersion = FROZEN_VERSION.VER_CMGC;
            defaultBilling = false;
            daijiEnabled = true;
            operatorBilling = true;
            operatorExtra = true;
        } else if (version.equalsIgnoreCase("frozen_mmbilling")) {
            frozenVersion = FROZEN_VERSION.VER_MMBILLING;
            defaultBilling = false;
            daijiEnabled = true;
            operatorBilling = true;
        } else if (version.equalsIgnoreCase("frozen_unicom")) {
            frozenVersion = FROZEN_VERSION.VER_UNICOM;
            defaultBilling = false;
            daijiEnabled = true;
            operatorBilling = true;
        } else if (version.equalsIgnoreCase("frozen_telecom")) {
            frozenVersion = FROZEN_VERSION.VER_TELECOM;
            defaultBilling = false;
            daijiEnabled = true;
            operatorBilling = true;
            operatorExtra = true;
            // Only this branch sets telecomOnly; operatorExtra is set here and by "frozen_cmgc".
            telecomOnly = true;
        } else if (version.equalsIgnoreCase("frozen_english")) {
            frozenVersion = FROZEN_VERSION.VER_ENGLISH;
            daijiEnabled = true;
        }
    }
}
