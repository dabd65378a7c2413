/*
 * Checks whether the companion package is installed, launches its activity, or opens its store
 * page. `Init` must store a `Context` first; until then every method does nothing, and the check
 * returns false.
 */
package jp.valdefen.wcat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/*
 * インストール済チェック
 */
public class KumaInstallChecker {
	private static Context context = null;
	private static final String ktbPackageName = "jp.valdefen.ktbnews";
	private static final String ktbActivityName = ktbPackageName + ".KtbNewsTabActivity";

	public static void Init(Context appContext) {
		context = appContext;
	}

	// ＜メソッド＞クマホーム
	// 存在確認
	public static boolean checkInstallKumaHome() {
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_META_DATA);

			boolean bInstall = false;
			for (ApplicationInfo ai : list) {
				// System flag is set
				boolean isSystem = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
				if (isSystem) continue; //システムアプリなら対象外

				if (ktbPackageName.equals(ai.packageName)) {
					bInstall = true;
					break;
				}
			}

			Log.e("KumaInstallChecker", "Has KtBHome App = " + bInstall);

			return bInstall;
		}

		return false;
	}

	// 起動
	public static void launchKumaHomeApp() {
		if (context != null) {
			Intent intent = new Intent();
			// An explicit component is set, so only that activity class is started; if the package
			// is absent, `startActivity` throws `ActivityNotFoundException`.
			intent.setClassName(ktbPackageName, ktbActivityName);
			context.startActivity(intent);
		}
	}

	// Market起動
	public static void launchKumaHomeMarket() {
		if (context != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ktbPackageName));
			context.startActivity(intent);
		}
	}
}
