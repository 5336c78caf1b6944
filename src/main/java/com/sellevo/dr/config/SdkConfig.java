/*
 * Process-wide static settings for the SDK: fixed private defaults such as timeouts, batch sizes,
 * screen defaults and event names, plus public mutable fields that other classes read and write
 * directly without synchronization.
 */
package com.sellevo.dr.config;

import java.util.ArrayList;

public final class SdkConfig {
    /**
     * Twenty seconds, expressed in milliseconds.
     */
    private static int timeoutMs = 20000;
    private static int batchSize = 200;
    private static int unsetValue = -1;
    private static short modeOne = 1;
    private static short modeTwo = 2;
    private static short modeThree = 3;
    private static int screenWidth = 320;
    private static int screenHeight = 480;
    public static float density;
    private static String ENTER_PAGE_NAME = "enter";
    private static String CLOSE_PAGE_NAME = "close";
    private static String CLICK_LINK_NAME = "click";
    private static String JUMP_LINK_NAME = "jump";
    private static String EXIT_PAGE_NAME = "exit";
    private static String NO_ITEM = "noitem";
    private static String HAS_ITEM = "hasitem";
    private static String REPORT_NAME = "report";
    private static String PROCESS_CACHE_NAME = "process_cache";
    private static String APP_KEY_NAME = "DR_APPKEY";
    private static String cachedPath = null;
    private static int refreshIntervalMs = 60000;
    private static String MODIFY_TIME_NAME = "modify_time";
    private static String version = "1.0.7";
    private static String ENCODED_TEXT = "BHALALAPEFFAFABOAPBGFBBOBBBLANBABGBLFBBLBGBOBBANAKFBBMBABC";
    /**
     * Read on every call by the logging helpers; while it stays true, each of them does nothing.
     */
    public static boolean loggingDisabled = true;
    /**
     * 86,400,000 ms equals 24 hours.
     */
    public static long cacheDurationMs = 86400000L;
    public static int updateIntervalMs = 60000;
    public static int maxRetries = 7;
    /**
     * Raw, unsynchronized list shared across the process; callers must cast its elements
     * themselves.
     */
    public static ArrayList pendingTasks = new ArrayList();
    public static float scaleFactor = 1.0F;
    public static float displayWidth = 0.0F;
    public static float displayHeight = 0.0F;
    public static String appKey = "";
    public static String appUserId = "";
}
