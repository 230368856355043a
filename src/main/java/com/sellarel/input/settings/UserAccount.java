/*
 * Wraps the calls to the input web service, each a ksoap2 SOAP request with the dotNet envelope
 * flag: login, registration, user-phrase sync, install reporting and the hot-list fetch. The
 * static calls block on the network and catch exceptions around the call, returning an empty
 * string or null instead, so they need a background thread. The single instance keeps the first
 * Context and its preferences and decides when to act: reportInstallIfDue passes device fields to
 * UserCheckTask once a new calendar day has begun, and fetchHotListIfDue starts HotListTask, which
 * fills cachedHotList.
 */
package com.sellarel.input.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.sellarel.input.R;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.theme.Utils;

import java.util.Calendar;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public final class UserAccount {
  private Context context = null;

  /**
   * Default shared preferences of the first context; reportInstallIfDue reads its last report time
   * from here.
   */
  SharedPreferences preferences;


  private UserAccount () {
  }

  private UserAccount (Context context) {
    this.context = context;
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Only the first call's context is stored; later arguments are ignored.
   */
  public static UserAccount getInstance(Context context) {
    if ( null == instance ) {
      instance = new UserAccount(context);
    }

    return instance;
  }

  //synchronize user phrases with the server
  public static String syncUserPhrases() {
    String originData = "";
    String result = "";
    byte[] data = null;

    //no user account found, return
    if ( 0 == InputSettings.userName.length() ||
         0 == InputSettings.password.length() ) {
      // Empty credentials mean no account, so this returns "" without any network call.
      return result;
    }

    final String serviceURL = "http://www.inputservice.example/";
    final String sourceURL = "https://www.inputservice.example/UserOP/WebService1.asmx";
    
    try {
      // Download, merge, upload in that order: the server copy feeds the native merge and the
      // merged result replaces it on the server.
      final SoapObject downloadRequest = new SoapObject(serviceURL, "DownFile");
      downloadRequest.addProperty("UserName", InputSettings.userName);
      downloadRequest.addProperty("Password", InputSettings.password);
      downloadRequest.addProperty("Type", "UserPhrases");
      
      SoapSerializationEnvelope downloadEnvelope = new SoapSerializationEnvelope();
      downloadEnvelope.dotNet = true;
      downloadEnvelope.bodyOut = downloadRequest;
      
      HttpTransportSE downloadService = new HttpTransportSE(sourceURL);
      downloadService.call(serviceURL + "DownFile", downloadEnvelope);
      
      // With no server copy, data stays null and is still passed to the native merge.
      if (null != downloadEnvelope.getResponse()) {
        //get old user phrases on server
        originData = downloadEnvelope.getResponse().toString();

        // convert data to byte array
        data = Base64.decode(originData);
      }

      //merge old phrases and new one
      final byte[] mergedData = ImeController.getInstance().getJni().SyncUserPhrases(data);

      //upload merged user phrases to server
      final SoapObject uploadRequest = new SoapObject(serviceURL, "UpFile");
      // The merged bytes upload even when nothing was downloaded; MarshalBase64 is registered on
      // this envelope so ksoap2 can serialize the byte array as base64.
      uploadRequest.addProperty("FileStream", mergedData);
      uploadRequest.addProperty("UserName", InputSettings.userName);
      uploadRequest.addProperty("Password", InputSettings.password);
      uploadRequest.addProperty("type", "UserPhrases");
      
      SoapSerializationEnvelope uploadEnvelope = new SoapSerializationEnvelope();
      uploadEnvelope.dotNet = true;
      uploadEnvelope.bodyOut = uploadRequest;
      
      HttpTransportSE uploadServer = new HttpTransportSE(sourceURL);
      (new MarshalBase64()).register(uploadEnvelope);
      uploadServer.call(serviceURL + "UpFile", uploadEnvelope);
      
      // Only a response to the upload sets the result; a failed download skips the upload and
      // returns "".
      if (null != uploadEnvelope.getResponse()) {
        result = uploadEnvelope.getResponse().toString();
      }       
    } catch ( Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Uses the given credentials, not InputSettings'; returns the trimmed response text, or "" when
   * the call fails or returns nothing.
   */
  public static String login(String userName, String password) {
    String result = "";
    final String serviceURL = "http://www.inputservice.example/";
    final String sourceURL = "https://www.inputservice.example/UserOP/WebService1.asmx";
    
    final SoapObject request = new SoapObject(serviceURL, "Login");
    request.addProperty("UserName", userName);
    request.addProperty("Password", password);
    
    final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
    envelope.dotNet = true;
    envelope.bodyOut = request;
    
    final HttpTransportSE service = new HttpTransportSE(sourceURL);
    try {
      service.call(serviceURL + "Login", envelope);
      
      if (null != envelope.getResponse()) {
        result = envelope.getResponse().toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return result.trim();
  }
  
  /**
   * Reads param[0] to param[2] as user name, password and email before the try, so fewer than
   * three strings throws ArrayIndexOutOfBoundsException instead of returning "".
   */
  public static String register(String ... param) {
    String result = "";
    final String serviceURL = "http://www.inputservice.example/";
    final String targetURL = "https://www.inputservice.example/UserOP/WebService1.asmx";
    
    final SoapObject request = new SoapObject(serviceURL, "Register");
    request.addProperty("UserName", param[0]);
    request.addProperty("Password", param[1]);
    request.addProperty("Email", param[2]);
    
    final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
    envelope.dotNet = true;
    envelope.bodyOut = request;
    
    final HttpTransportSE service = new HttpTransportSE(targetURL);
    
    try {
      service.call(serviceURL + "Register", envelope);
      
      if (null != envelope.getResponse()) {
        result = envelope.getResponse().toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return result;
  }

  // send the install/device information to the server
  static void sendInstallInfo(String[] info) {
    final String serviceURL = "http://www.inputservice.example/";
    final String targetURL = "https://www.inputservice.example/UserOP/WebService1.asmx";

    // Reads info[0] to info[7] by slot; with the array reportInstallIfDue builds, the device id
    // goes out as Content and the MAC text as Description. The response is not read.
    final SoapObject request = new SoapObject(serviceURL, "updateInfoEx2");
    request.addProperty("id", info[0]);
    request.addProperty("Content", info[1]);
    request.addProperty("Vendor", info[2]);
    request.addProperty("Model", info[3]);
    request.addProperty("Description", info[4]);
    request.addProperty("Version", info[5]);
    request.addProperty("Type", info[6]);
    request.addProperty("Systeminfo", info[7]);

    final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
    envelope.dotNet = true;
    envelope.bodyOut = request;

    final HttpTransportSE service = new HttpTransportSE(targetURL);

    try {
      service.call(serviceURL + "updateInfoEx2", envelope);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Requests entries after lastSyncHotTime, in seconds, and returns the base64-decoded response,
   * or null when nothing came back or anything failed.
   */
  public static byte[] fetchHotList() {
    byte[] data = null;

    try {
      final String serviceURL = "http://www.inputservice.example/";
      final String targetURL = "https://www.inputservice.example/UserOP/WebService1.asmx";
      final SoapObject request = new SoapObject(serviceURL, "getRecentSimpleHotList");
      request.addProperty("afterTimeIntervals", InputSettings.lastSyncHotTime);

      final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
      envelope.dotNet = true;
      envelope.bodyOut = request;

      final HttpTransportSE service = new HttpTransportSE(targetURL);
      service.call(serviceURL + "getRecentSimpleHotList", envelope);

      if (null != envelope.getResponse()) {
        final String rawData = envelope.getResponse().toString();
        data = Base64.decode(rawData);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return data;
  }

  public final void reportInstallIfDue() {
    // Requires the instance made with a Context.
    if (null == this.context || null == this.preferences) {
      return;
    }

    // A missing key yields 0, the epoch, so the first run reports.
    long lastCheckTime = preferences.getLong("check_user_info", 0);

    Calendar lastTimeCalendar = Calendar.getInstance();
    lastTimeCalendar.setTimeInMillis(lastCheckTime);

    // Both instants are truncated to local midnight so distance counts calendar days, e.g. 23:59
    // yesterday against 00:01 today gives 1.
    lastTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
    lastTimeCalendar.set(Calendar.MINUTE, 0);
    lastTimeCalendar.set(Calendar.SECOND, 0);
    lastTimeCalendar.set(Calendar.MILLISECOND, 0);
    
    Calendar now = Calendar.getInstance();
    now.set(Calendar.HOUR_OF_DAY, 0);
    now.set(Calendar.MINUTE, 0);
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MILLISECOND, 0);

    // 86,400,000 ms fits in an int before the widening to long in the division below.
    final long oneDay = 1 * 24 * 3600 * 1000;
    
    int distance = (int)((now.getTimeInMillis() - lastTimeCalendar.getTimeInMillis()) / oneDay);
    
    //report once a new day has started
    if (distance > 0) {
      final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      String deviceId = tm.getDeviceId();
      
      final String vendor = context.getString(R.string.vendor);

      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
      String macAddress = wifiManager.getConnectionInfo().getMacAddress();
      
      // With no telephony id the MAC address becomes the id with a MAC_ prefix, and the
      // description slot gets a fixed placeholder.
      if (null == deviceId || 0 == deviceId.length()) {
        deviceId = "MAC_" + macAddress;
        macAddress = "MAC ADDRESS";
      }
      
      final String versionName = Utils.getVersionName(context);
      // versionName must contain an underscore, since substring(0, -1) would throw; e.g.
      // "2.1_beta" with version code 37 gives clientId "2.1_37_beta".
      final int posLine = versionName.indexOf("_");
            
      final String versionMain = versionName.substring(0, posLine);
      final String versionBeta = versionName.substring(posLine + 1);
      final int version = Utils.getVersionCode(context);
      final String clientId = versionMain + "_" + version + "_" + versionBeta;
      
      // Hands the eight report fields to UserCheckTask as one array.
      final UserCheckTask checkTask = new UserCheckTask(this);
      checkTask.execute(new String[] {"install_android_phone", 
                        deviceId, 
                        vendor, 
                        Build.MODEL, 
                        macAddress, 
                        clientId, 
                        "Phone", 
                        "Android_" + Build.VERSION.RELEASE});
    }
  }
  
  public final void fetchHotListIfDue() {
    final boolean isNetworkAvailable = Utils.isNetworkConnected(this.context);
    // get current timestamp
    int now = (int)(System.currentTimeMillis() / 1000L);
    // lastSyncHotTime is in seconds, so the threshold is 86,400; with its initial 0 a sync is due
    // as soon as the network is up.
    final int oneDay = 1 * 24 * 3600;

    int distance = now - InputSettings.lastSyncHotTime;

    //daily sync hot list
    if (isNetworkAvailable && distance > oneDay) {
      final HotListTask hotListTask = new HotListTask(this);
      // Runs asynchronously and leaves its bytes in cachedHotList.
      hotListTask.execute();
    }
  }
  
  /**
   * Decoded hot-list bytes from the last HotListTask; null while one runs or after a failed fetch.
   */
  public static byte[] cachedHotList = null;
  /**
   * Start time, in seconds, of the most recent HotListTask.
   */
  public static int lastCheckTime = 0;

  private static UserAccount instance = null;
}
