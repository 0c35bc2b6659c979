/*
 * Static helpers for screen scaling, dialog creation, blank-string checks, network status, the
 * device's local IP and the display rotation. The scaling helpers divide the real screen size by a
 * 320x480 baseline. They cache the width and height in static fields shared by every caller.
 * getScreenWidth and getScreenHeight refresh those cached values, and the factor methods read
 * them.
 */
package com.talleria.uprise.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class Utility {

    /**
     * This is the baseline size, and the factors count how many whole baselines fit on the screen.
     */
    private static int baseImageScreenHeight = 480;
    private static int baseImageScreenWidth = 320;
    
    /**
     * 0 means not read yet. The factor methods fill both fields on first use, and the getScreen
     * methods overwrite one field on every call.
     */
    private static int screenHeight = 0;
    private static int screenWidth = 0;
    
    public static int[] getDimensionMultiplicationFactors(Context context){
        if(screenHeight == 0){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        
        // Integer division truncates. A 720x1280 screen gives 1280/480 = 2 and 720/320 = 2, a
        // height of 1000 also gives 2, and heights under 480 give 0.
        int heightFactor = screenHeight/baseImageScreenHeight;
        int widthFactor = screenWidth/baseImageScreenWidth;

        // The array holds the height factor first, then the width factor.
        return new int[]{heightFactor, widthFactor};
    }
    
    public static int getDimensionHeightFactor(Context context){
        if(screenHeight == 0){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        
        return screenHeight/baseImageScreenHeight;
    }
    
    public static int getDimensionWidthFactor(Context context){
        // This checks the cached width rather than the height, but fills both fields the same way.
        if(screenWidth == 0){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        return screenWidth/baseImageScreenWidth;
    }
    
    public static int getScreenWidth(Context context){
         // Always rereads the display and updates the cache, so later factor calls use this width.
         DisplayMetrics dm = context.getResources().getDisplayMetrics();
         screenWidth = dm.widthPixels;
         return screenWidth;
    }
    
    public static int getScreenHeight(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        return screenHeight;
    }
    
    
    public static AlertDialog showAlertDialog(Context context, String title, String message) {
        // The dialog is created with no buttons and is not shown; the caller must call show().
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }
    
    public static boolean testEmpty(String stringVal) {
        // Null, empty and whitespace-only strings all count as empty, because matches() requires
        // the whole string to fit ^\s*$.
        if (stringVal == null || stringVal.matches("^\\s*$"))
            return true;
        return false;
    }
    
    public static boolean checkConnection(Context context) {
        boolean isConnectivity = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. A network that is
        // still connecting counts as connected.
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting())
            isConnectivity = true;
        else {
            Log.e(StringConstants.SDK_NAME, StringConstants.ERR_MSG + "checkConnection - no connection found");
        }
        return isConnectivity;
    }
    
    /**
     * Get IP address from first non-loopback address
     * 
     * @return URL-encoded address or null
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration < NetworkInterface > en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration < InetAddress > enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        String sAddr = inetAddress.getHostAddress();
                        
                        try {
                            Log.d("Local ip address value::", sAddr);

                            return URLEncoder.encode(sAddr, StringConstants.ENC_UTF_8);
                        } catch (UnsupportedEncodingException e) {
                            // utf-8 is a charset every Java platform must support, so this branch
                            // is not expected to run.
                            Log.e(StringConstants.SDK_NAME, StringConstants.ERR_MSG + " - getLocalIpAddress - " + e.getMessage());
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(StringConstants.SDK_NAME, StringConstants.ERR_MSG + " - getLocalIpAddress");
        } // for now eat exceptions
        // null is returned when there are no interfaces, only loopback addresses, or a
        // SocketException.
        return null;
    }

    public static String getRotation(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // getOrientation gives the Surface.ROTATION_* value of the default display.
        int rotation = wm.getDefaultDisplay().getOrientation();
        String rotationString = "";

        switch(rotation){
        case Surface.ROTATION_0:rotationString = "portrait";
        break;
        case Surface.ROTATION_90: rotationString = "landscape";
        break;
        case Surface.ROTATION_180: rotationString = "reverse portrait";
        break;
        // The only remaining Surface value, ROTATION_270, ends up here, as would any other value.
        default: rotationString = "reverse landscape";  
        }
        
        return rotationString;
    }
}
