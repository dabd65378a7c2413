/*
 * Fetches the HTTP Date header from a configured server on a background thread and stores it
 * through Config as the server-side last boot time. init must run first: it keeps the Activity and
 * Config in static fields and copies both stored boot times into volatile fields that other
 * threads can read. runDailyPresentChecker then starts a thread that uses that Config.
 */
package jp.valdefen.wcat;

import android.app.Activity;

import java.io.IOException;

import jp.valdefen.util.Util;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {
  final private static String TAG = "jp.valdefen.wcat.HttpHelper";
  static public  volatile String lastBootTimeLocal;
  static public  volatile String lastBootTimeServer;

  /**
   * Read once when the class loads, so setting the valdefen.server system property later has no
   * effect; without the property, the request goes to the default address.
   */
  final private static String url = System.getProperty("valdefen.server", "https://www.google.com");

  private static long    checkSpan;
  private static Activity activity;
  private static Config   config;

  public static void init(Activity a, Config c){
    activity = a;
    config   = c;

    lastBootTimeLocal   = config.getLastBootTime(true);
    lastBootTimeServer  = config.getLastBootTime(false);
    // One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
    checkSpan = 1000L * 60 * 60 * 24;
  }

  /** サーバのDateヘッダを取得し、サーバ側の最終起動時刻として保存する */
  static public void runDailyPresentChecker(){
    final Thread checker = new Thread(new Runnable(){
      @Override
      public void run() {

        final HttpGet  httpGet  = new HttpGet(url);
        final DefaultHttpClient hc       = new DefaultHttpClient();
        // Sentinel the handler returns for any status other than 200, or for a 200 without a Date
        // header; because it is compared with equals, a Date value of exactly this text would also
        // be skipped.
        final String unknown = "Failed";

        try{
          final ResponseHandler<String> rh = new ResponseHandler<String>(){
            @Override
            public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
              int status = response.getStatusLine().getStatusCode();
              String serverTime;
              switch(status){
                case HttpStatus.SC_OK: {
                  Header[] hs = response.getAllHeaders();
                  serverTime = unknown;
                  for( final Header h : hs ){
                    // The header name is matched case-sensitively, so only a header spelled
                    // exactly Date is used, and the first match wins.
                    if( h.getName().equals("Date") ){
                      serverTime = h.getValue();
                      break;
                    }
                  }
                  break;
                }
                case HttpStatus.SC_NOT_FOUND: {
                  serverTime = unknown;
                  break;
                }
                default:{
                  serverTime = unknown;
                  break;
                }
              }
              return serverTime;
            }
          };

          final String serverTime = hc.execute(httpGet, rh);
          if( serverTime.equals(unknown) ){
            return;
          }

          // Only the stored value is updated; lastBootTimeServer keeps the value it was given in
          // init.
          config.setLastBootTime(false, serverTime);
        }
        catch(ClientProtocolException e){
          Util.dLog(TAG, e.getMessage());
        }
        catch(IOException e){
          Util.dLog(TAG, e.getMessage());
        }
        finally{
          // Runs after success, the early return and caught exceptions alike, releasing the
          // client's connections.
          hc.getConnectionManager().shutdown();
        }
      }
    });
    // Returns at once; the new server time reaches Config only when the thread finishes.
    checker.start();
  }
} // class
