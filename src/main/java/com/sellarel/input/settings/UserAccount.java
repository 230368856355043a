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

public final class UserAccount {
  private Context context = null;

  SharedPreferences preferences;


  private UserAccount () {
  }

  private UserAccount (Context context) {
    this.context = context;
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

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
      return result;
    }

    final String serviceURL = "http://www.inputservice.example/";
    final String sourceURL = "https://www.inputservice.example/UserOP/WebService1.asmx";
    
    try {
      final a.b.a.i downloadRequest = new a.b.a.i(serviceURL, "DownFile");
      downloadRequest.b("UserName", InputSettings.userName);
      downloadRequest.b("Password", InputSettings.password);
      downloadRequest.b("Type", "UserPhrases");
      
      a.b.a.k downloadEnvelope = new a.b.a.k();
      downloadEnvelope.p = true;
      downloadEnvelope.b = downloadRequest;
      
      a.b.b.a_2 downloadService = new a.b.b.a_2(sourceURL);
      downloadService.a(serviceURL + "DownFile", downloadEnvelope);
      
      if (null != downloadEnvelope.a()) {
        //get old user phrases on server
        originData = downloadEnvelope.a().toString();

        // convert data to byte array
        data = a.a.a.a_2.a(originData);
      }

      //merge old phrases and new one
      final byte[] mergedData = ImeController.getInstance().getJni().SyncUserPhrases(data);

      //upload merged user phrases to server
      final a.b.a.i uploadRequest = new a.b.a.i(serviceURL, "UpFile");
      uploadRequest.b("FileStream", mergedData);
      uploadRequest.b("UserName", InputSettings.userName);
      uploadRequest.b("Password", InputSettings.password);
      uploadRequest.b("type", "UserPhrases");
      
      a.b.a.k uploadEnvelope = new a.b.a.k();
      uploadEnvelope.p = true;
      uploadEnvelope.b = uploadRequest;
      
      a.b.b.a_2 uploadServer = new a.b.b.a_2(sourceURL);
      (new a.b.a.g()).a(uploadEnvelope);
      uploadServer.a(serviceURL + "UpFile", uploadEnvelope);
      
      if (null != uploadEnvelope.a()) {
        result = ((a.b.a.j)uploadEnvelope.a()).toString();
      }       
    } catch ( Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  public static String login(String userName, String password) {
    String result = "";
    final String serviceURL = "http://www.inputservice.example/";
    final String sourceURL = "https://www.inputservice.example/UserOP/WebService1.asmx";
    
    final a.b.a.i request = new a.b.a.i(serviceURL, "Login");
    request.b("UserName", userName);
    request.b("Password", password);
    
    final a.b.a.k envelope = new a.b.a.k();
    envelope.p = true;
    envelope.b = request;
    
    final a.b.b.a_2 service = new a.b.b.a_2(sourceURL);
    try {
      service.a(serviceURL + "Login", envelope);
      
      if (null != envelope.a()) {
        result = envelope.a().toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return result.trim();
  }
  
  public static String register(String ... param) {
    String result = "";
    final String serviceURL = "http://www.inputservice.example/";
    final String targetURL = "https://www.inputservice.example/UserOP/WebService1.asmx";
    
    final a.b.a.i request = new a.b.a.i(serviceURL, "Register");
    request.b("UserName", param[0]);
    request.b("Password", param[1]);
    request.b("Email", param[2]);
    
    final a.b.a.k envelope = new a.b.a.k();
    envelope.p = true;
    envelope.b = request;
    
    final a.b.b.a_2 service = new a.b.b.a_2(targetURL);
    
    try {
      service.a(serviceURL + "Register", envelope);
      
      if (null != envelope.a()) {
        result = envelope.a().toString();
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

    final a.b.a.i request = new a.b.a.i(serviceURL, "updateInfoEx2");
    request.b("id", info[0]);
    request.b("Content", info[1]);
    request.b("Vendor", info[2]);
    request.b("Model", info[3]);
    request.b("Description", info[4]);
    request.b("Version", info[5]);
    request.b("Type", info[6]);
    request.b("Systeminfo", info[7]);

    final a.b.a.k envelope = new a.b.a.k();
    envelope.p = true;
    envelope.b = request;

    final a.b.b.a_2 service = new a.b.b.a_2(targetURL);

    try {
      service.a(serviceURL + "updateInfoEx2", envelope);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static byte[] fetchHotList() {
    byte[] data = null;

    try {
      final String serviceURL = "http://www.inputservice.example/";
      final String targetURL = "https://www.inputservice.example/UserOP/WebService1.asmx";
      final a.b.a.i request = new a.b.a.i(serviceURL, "getRecentSimpleHotList");
      request.b("afterTimeIntervals", InputSettings.lastSyncHotTime);

      final a.b.a.k envelope = new a.b.a.k();
      envelope.p = true;
      envelope.b = request;

      final a.b.b.a_2 service = new a.b.b.a_2(targetURL);
      service.a(serviceURL + "getRecentSimpleHotList", envelope);

      if (null != envelope.a()) {
        final String rawData = envelope.a().toString();
        data = a.a.a.a_2.a(rawData);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return data;
  }

  public final void reportInstallIfDue() {
    if (null == this.context || null == this.preferences) {
      return;
    }

    long lastCheckTime = preferences.getLong("check_user_info", 0);

    Calendar lastTimeCalendar = Calendar.getInstance();
    lastTimeCalendar.setTimeInMillis(lastCheckTime);

    lastTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
    lastTimeCalendar.set(Calendar.MINUTE, 0);
    lastTimeCalendar.set(Calendar.SECOND, 0);
    lastTimeCalendar.set(Calendar.MILLISECOND, 0);
    
    Calendar now = Calendar.getInstance();
    now.set(Calendar.HOUR_OF_DAY, 0);
    now.set(Calendar.MINUTE, 0);
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MILLISECOND, 0);

    final long oneDay = 1 * 24 * 3600 * 1000;
    
    int distance = (int)((now.getTimeInMillis() - lastTimeCalendar.getTimeInMillis()) / oneDay);
    
    //report once a new day has started
    if (distance > 0) {
      final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      String deviceId = tm.getDeviceId();
      
      final String vendor = context.getString(R.string.vendor);

      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
      String macAddress = wifiManager.getConnectionInfo().getMacAddress();
      
      if (null == deviceId || 0 == deviceId.length()) {
        deviceId = "MAC_" + macAddress;
        macAddress = "MAC ADDRESS";
      }
      
      final String versionName = Utils.getVersionName(context);
      final int posLine = versionName.indexOf("_");
            
      final String versionMain = versionName.substring(0, posLine);
      final String versionBeta = versionName.substring(posLine + 1);
      final int version = Utils.getVersionCode(context);
      final String clientId = versionMain + "_" + version + "_" + versionBeta;
      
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
    final int oneDay = 1 * 24 * 3600;

    int distance = now - InputSettings.lastSyncHotTime;

    //daily sync hot list
    if (isNetworkAvailable && distance > oneDay) {
      final HotListTask hotListTask = new HotListTask(this);
      hotListTask.execute();
    }
  }
  
  public static byte[] cachedHotList = null;
  public static int lastCheckTime = 0;

  private static UserAccount instance = null;
}
