/*
 * Shared string keys for the SDK: the log tag and error prefix, shared-preference names, request
 * endpoints, request parameter names, JSON field names and the intent extra key.
 */
package com.talleria.uprise.utils;

public class StringConstants {
    /**
     * Used as the log tag by Utility and WebViewActivity.
     */
    public static String SDK_NAME = "TalleriaUpRise";
    public static String ERR_MSG = "error= ";
    /**
     * Read from the system property once, when the class loads.
     */
    public static String NEWLINE = System.getProperty("line.separator");
    /**
     * Charset name passed to URLEncoder.encode in Utility.getLocalIpAddress.
     */
    public static String ENC_UTF_8 = "utf-8";
    public static String SHRD_PREF_GAMES_AND_APPS = "gamesandapps";
    /**
     * Key of the Back-press counter that BaseActivity reads with a default of 1 and cycles through
     * 1, 2 and 3.
     */
    public static String SHRD_PREF_GAMES_AND_APPS_VISIT_NUMBER = "gamesandapps_visitnum";

    public static String CUSTOM_AD_URL = "http://ads-host.example/uprisepublic/getdialogad";
    public static String GET_UP_RISE_CONFIRMATION_DIALOG_DETAILS_URL = "http://ads-host.example/uprisepublic/gp_language/";
    
    /**
     * Names of query parameters for requests.
     */
    public static String PARAM_AFFILIATE_ID  = "aff_id";
    public static String PARAM_MOBILE_IP = "mobile_ip";
    public static String PARAM_COUNTRY_CODE = "country_code";
    public static String PARAM_CATEGORY = "category";
    public static String PARAM_DEVICE_ID = "device_id";
    public static String PARAM_CARRIER = "carrier";
    public static String PARAM_TABLET = "tablet";
    public static String PARAM_OS_VER = "os_ver";
    public static String PARAM_FAMILY_FRIENDLY = "family_friendly";
    public static String PARAM_SOURCE = "source";
    public static String PARAM_ADF = "adf";
    public static String PARAM_AFF_SUB = "aff_sub";
    public static String PARAM_AFF_SUB2 = "aff_sub2";
    public static String PARAM_AFF_SUB3 = "aff_sub3";
    
    
    /**
     * Keys looked up in JSON responses. They must match the response exactly, including the
     * camelCase dialog keys next to the snake_case ones.
     */
    public static String JSON_DATA = "data";
    public static String JSON_OFFER = "offer";
    public static String JSON_OFFER_URL = "offer_url";
    public static String JSON_THUMBNAIL_URL = "thumbnail_url";
    public static String JSON_PUBLIC_NAME = "public_name";
    public static String JSON_LANGUAGE_BUTTON_CONFIRM = "language_button_confirm";
    public static String JSON_LANGUAGE_BUTTON_DISMISS = "language_button_dismiss";
    public static String JSON_LANGUAGE = "language";
    public static String JSON_ANSWER_YES = "answer_yes";
    public static String JSON_ANSWER_NO = "answer_no";
    public static String JSON_DIALOG_MESSAGE = "dialogMessage";
    public static String JSON_DIALOGTITLE = "dialogTitle";
    
    /**
     * Extra key holding the page URL that WebViewActivity loads.
     */
    public static String INTENT_DATA_URL = "URL";
}
