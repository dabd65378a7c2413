/*
 * Stand-in for the Qihoo 360 game SDK (a sign-in and payment service that can't be had here):
 * only what QH360 calls. See Matrix for what it answers.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/** The SDK's screen for login and pay; the stand-in shows nothing. */
public class ContainerActivity extends Activity {
}
