/*
 * Keeps the user's local settings and session values in one private SharedPreferences file named
 * after the app package, behind static getters and setters. init must run once with a Context
 * before any other call; later init calls keep the first instance. Setters write with apply, which
 * queues the disk write, while clear uses commit and writes synchronously. Several service flags
 * are stored as ints and read back as booleans that are true only when the stored value is exactly
 * 1.
 */
package com.bralavio.user.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

/**
 * 用户本地资料利用SharedPreferences存储
 */

public class UserPrefs {

    /**
     * One shared instance for the whole process; init must run before any getter or setter, since
     * only clear tolerates a null prefs.
     */
    private static SharedPreferences prefs;

    /**
     * These strings are the keys stored on disk, and some differ from their constant names
     * (KEY_IS_LIVE_SERVICE stores under "isLessonService"). Changing a string leaves values saved
     * under the old key unread.
     */
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CHILD_ID = "child_id";
    private static final String KEY_CHILD_IS_MAIN = "set_child_is_main";
    private static final String KEY_USERMOBILE = "set_usermobile";
    private static final String KEY_ENVIRONMENT = "set_environment";
    private static final String KEY_HAS_USE_GUIDE = "has_use_guide";
    private static final String KEY_IS_GROUP_SERVICE = "isGroupService";
    private static final String KEY_IS_LIVE_SERVICE = "isLessonService";
    private static final String KEY_LIVE_RENEW_VIP = "set_renew_vip";
    private static final String KEY_IS_ZYB_SERVICE = "isZybService";
    private static final String KEY_LIVE_ZYB_VIP = "vip_id";


    private static final String HEADER_IMAGE_URL = "header_image_url";
    private static final String NICK_NAME = "nick_name";

    private static final String REMIND_HOMEWORK_SETTING = "remind_homework_setting";
    private static final String REMIND_ONE2ONE_SETTING = "remind_one2one_setting";
    private static final String REMIND_PROBLEM_SETTING = "remind_problem_setting";
    private static final String SHOW_INTERAL_EX = "SHOW_INTERAL_EX";
    private static final String HasService = "HasService";

    /**
     * Only the first call creates the instance, and later calls with another context are ignored;
     * the package name serves as the file name.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(
                    context.getPackageName(),
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * Any stored value other than 1 reads as false, so after setGroupService(2) this returns
     * false, and a missing key reads as false through the default 0.
     */
    public static boolean isGroupService() {
        return 1 == prefs.getInt(KEY_IS_GROUP_SERVICE, 0);
    }

    public static void setShowInternalEx(boolean isShow) {
        prefs.edit().putBoolean(SHOW_INTERAL_EX, isShow).apply();
    }

    public static boolean isShowInternalEx() {
        return prefs.getBoolean(SHOW_INTERAL_EX, false);
    }

    public static void setGroupService(int groupService) {
        prefs.edit().putInt(KEY_IS_GROUP_SERVICE, groupService).apply();
    }

    public static boolean hasService() {
        return prefs.getBoolean(HasService, false);
    }

    public static void setHasService(boolean hasService) {
        prefs.edit().putBoolean(HasService, hasService).apply();
    }

    public static boolean isLessonService() {
        return 1 == prefs.getInt(KEY_IS_LIVE_SERVICE, 0);
    }

    public static void setLessonService(int isLessonService) {
        prefs.edit().putInt(KEY_IS_LIVE_SERVICE, isLessonService).apply();
    }

    public static boolean isZybService() {
        return 1 == prefs.getInt(KEY_IS_ZYB_SERVICE, 0);
    }

    public static void setZybService(int isZybService) {
        prefs.edit().putInt(KEY_IS_ZYB_SERVICE, isZybService).apply();
    }

    /**
     * Unlike the other flags, this one and isChildMain default to true when nothing is stored.
     */
    public static boolean isEnvironment() {
        return prefs.getBoolean(KEY_ENVIRONMENT, true);
    }

    public static void setEnvironment(boolean isEnvironment) {
        prefs.edit().putBoolean(KEY_ENVIRONMENT, isEnvironment).apply();
    }

    public static boolean isChildMain() {
        return prefs.getBoolean(KEY_CHILD_IS_MAIN, true);
    }

    public static void setChildMain(boolean isChildMain) {
        prefs.edit().putBoolean(KEY_CHILD_IS_MAIN, isChildMain).apply();
    }

    public static void setUserMobile(String userInfo) {
        prefs.edit().putString(KEY_USERMOBILE, userInfo).apply();
    }

    public static String getUserMobile() {
        return prefs.getString(KEY_USERMOBILE, "");
    }

    public static String getParentId() {
        return prefs.getString(KEY_PARENT_ID, "");
    }

    public static void setRemindHomeworkSetting(boolean remind){
        prefs.edit().putBoolean(REMIND_HOMEWORK_SETTING, remind).apply();
    }

    public static boolean isRemindHomeworkSetting(){
        return prefs.getBoolean(REMIND_HOMEWORK_SETTING, false);
    }

    public static void setRemindOne2oneSetting(boolean remind){
        prefs.edit().putBoolean(REMIND_ONE2ONE_SETTING, remind).apply();
    }

    public static boolean isRemindOne2oneSetting(){
        return prefs.getBoolean(REMIND_ONE2ONE_SETTING, false);
    }

    public static void setRemindProblemSetting(boolean remind){
        prefs.edit().putBoolean(REMIND_PROBLEM_SETTING, remind).apply();
    }

    public static boolean isRemindProblemSetting(){
        return prefs.getBoolean(REMIND_PROBLEM_SETTING, false);
    }

    public static String getRenewVip() {
        return prefs.getString(KEY_LIVE_RENEW_VIP, "");
    }

    public static void setRenewVip(String userInfo) {
        prefs.edit().putString(KEY_LIVE_RENEW_VIP, userInfo).apply();
    }

    public static String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    public static void setToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public static boolean hasUseGuide(){
        return prefs.getBoolean(KEY_HAS_USE_GUIDE, false);
    }

    public static void setHasUseGuide(boolean hasUseGuide){
        prefs.edit().putBoolean(KEY_HAS_USE_GUIDE, hasUseGuide).apply();
    }



    /**
     * Reads any key as a string from the same file as the typed keys. A key written by a boolean
     * or int setter makes getString throw ClassCastException.
     */
    public static String getStringByKey(String key) {
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Copies every entry as a string into one editor, so all values land in a single apply; an
     * Integer 5 is stored as "5". A null value reaches putString as null, which removes that key.
     */
    public static void putAll(ContentValues cv) {
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> iterator = cv.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            editor.putString(key, cv.getAsString(key));
        }
        editor.apply();
    }

    //保存头像路径
    public static void setHeaderImageUrl(String Url) {
        prefs.edit().putString(HEADER_IMAGE_URL, Url).apply();
    }

    public static void setNickName(String userInfo) {
        prefs.edit().putString(NICK_NAME, userInfo).apply();
    }

    public  static String getNickName() {
        return prefs.getString(NICK_NAME, "");
    }

    public  static String getHeaderImageUrl() {
        return prefs.getString(HEADER_IMAGE_URL, "");
    }

    public static void setChildId(String id) {
        prefs.edit().putString(KEY_CHILD_ID, id).apply();
    }

    public static String getVipId(){
        return prefs.getString(KEY_LIVE_ZYB_VIP, "");
    }

    public static void setVipId(String vipId){
        prefs.edit().putString(KEY_LIVE_ZYB_VIP, vipId).apply();
    }

    /**
     * Wipes every key, including the token and all settings, synchronously through commit. Nothing
     * happens if init never ran.
     */
    public static void clear() {
        if (prefs != null) {
            prefs.edit().clear().commit();
        }
    }


}
