/*
 * Detects rooting, listed cheat-tool packages and a BlueStacks host, and reports them as OR-ed
 * bits in an int and as a comma-separated name list. checkRooted clears the shared static name
 * list, then runs the root, tool and BlueStacks checks in turn. Each hit goes through log, which
 * appends its name to that list. All state is static, so init must supply a Context before the
 * installed-package checks can run. Without it, only the build-tag, file and /proc/modules checks
 * apply.
 */
package jp.valdefen.wcat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class CheatAppsChecker {
  public static final int MASK_HAS_SUPERUSER = 0x00000001;
  public static final int MASK_HAS_DEVICEFAKER = 0x00000002;
  public static final int MASK_HAS_MEMSPECTOR = 0x00000004;
  public static final int MASK_HAS_GAMECIH = 0x00000008;
  public static final int MASK_ON_BLUESTACKS = 0x20000000;
  public static final int MASK_JAILBROKEN = 0x40000000;
  /**
   * This is the top bit of an int, so any result carrying it is negative; for example, rooted plus
   * Memspector gives 0x80000004. Test results against the masks rather than for a positive value.
   */
  public static final int MASK_ROOTED = 0x80000000;

  static private Context context;
  static private String TAG = "AppsChecker";
  static private boolean isDebuggable = false;
  /**
   * Grows by one "name," per hit and is cleared only by init or checkRooted.
   */
  static private String detectList = "";

  /**
   * 初期化関数
   * <p>
   * またCheatAppsCheckerの1インスタンスしか使用できないことに注意
   * </p>
   *
   * @param   cont   パッケージ一覧の取得に使う{@link Context}
   */
  public static void init(Context cont) {
    context = cont;
    detectList = "";
  }

  /**
   * root化・チートツール・BlueStacksを調べ、検知結果をビットマスクで返す
   */
  public static int checkRooted() {
    int detectBits = 0;
    // Reset before the checks so the list describes only this call. Calling the single checks
    // directly appends names without any reset.
    detectList = "";
    if (isDeviceRooted()) {
      detectBits |= MASK_ROOTED;
    }
    detectBits |= isInstalledTools();
    if (isRunningOnBlueStacks()) {
      detectBits |= MASK_ON_BLUESTACKS;
    }
    return detectBits;
  }

  /**
   * 検知したチートツールのリストを取得する
   * @return  文字列としてのリスト
   */
  public static String getDetectedList() {
    return detectList;
  }

  /**
   * デバイスがrootedか調べる
   *
   * @return  Rootedならtrue, そうでないならfalse
   */
  public static boolean isDeviceRooted() {
    String tags = Build.TAGS;
    if(tags != null && tags.contains("test-keys")){
      log("build-tag");
      return true;
    }

    // Returns on the first hit, so at most one root reason is recorded per call. An exception from
    // a file check is swallowed, and the installed-package check still runs.
    try{
      {
        File f = new File("/system/app/Superuser.apk");
        if(f.exists()){
          log("Superuser.apk");
          return true;
        }
        f = new File("/system/app/SuperUser.apk");
        if(f.exists()){
          log("SuperUser.apk");
          return true;
        }
      }
      {
        File f = new File("/system/bin/su");
        if(f.exists()){
          log("bin/su");
          return true;
        }
        f = new File("/system/xbin/su");
        if(f.exists()){
          log("xbin/su");
          return true;
        }
      }
    }
    catch(Exception e){
    }

    // Superuser系アプリのインストールチェック
    if (context != null) {
      PackageManager pm = context.getPackageManager();
      List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
      for (ApplicationInfo packageInfo : packages) {
        // システムアプリ除外
        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
          continue;
        }
        if (packageInfo.packageName.startsWith("eu.chainfire.supersu")) {
          log("SuperSU");
          return true;
        }
        else if (packageInfo.packageName.startsWith("com.noshufou.android.su")) {
          log("Superuser");
          return true;
        }
      }
    }
    return false;
  }

  /**
   * チートツールがインストールされているかを調べる
   *
   * @return  検知したツールのビットマスク
   */
  static public int isInstalledTools() {
    int detectBits = 0;
    // チートツールのインストールチェック
    if (context == null) {
      return detectBits;
    }
    {
      PackageManager pm = context.getPackageManager();
      List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
      // Unlike the root check, this loop never stops early, so several tools can each set their
      // bit and add a name, for example "Memspector,DeviceFaker,".
      for (ApplicationInfo packageInfo : packages) {
        // システムアプリ除外
        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
          continue;
        }
        if (packageInfo.packageName.startsWith("com.hexview.android.memspector")) {
          log("Memspector");
          detectBits |= MASK_HAS_MEMSPECTOR;
        }
        if (packageInfo.packageName.startsWith("com.cih.game_cih")) {
          log("GameCIH");
          detectBits |= MASK_HAS_GAMECIH;
        }
        if (packageInfo.packageName.startsWith("jp.kbc.ma34.devicefaker")) {
          log("DeviceFaker");
          detectBits |= MASK_HAS_DEVICEFAKER;
        }
      }
    }
    return detectBits;
  }

  public static boolean isRunningOnBlueStacks() {
    boolean detected = false;
    try {
      BufferedReader br = new BufferedReader(new FileReader("/proc/modules"));
      try {
        String line;
        while ((line = br.readLine()) != null) {
          // Each /proc/modules line starts with the module name followed by a space, and only that
          // name is tested for the "bst" prefix.
          final int pos = line.indexOf(' ');
          if (pos != -1 && line.substring(0, pos).startsWith("bst")) {
            detected = true;
            log("BlueStacks");
            break;
          }
        }
        return detected;
      } finally {
        br.close();
      }
    } catch (IOException e) {
      return detected;
    }
  }

  /**
   * Every detection passes through here, so the name list stays in step with the bits. Logcat
   * output happens only when isDebuggable is true.
   */
  static private void log(String log){
    if(isDebuggable){
      Log.i(TAG, log);
    }
    addList(log);
  }
  static private void addList(String log){
    detectList += log + ",";
  }
}
