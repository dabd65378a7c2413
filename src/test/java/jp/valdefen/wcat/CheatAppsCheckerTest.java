package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;

public class CheatAppsCheckerTest extends WcatTestCase {
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void cleanDeviceHasNothing() {
		launch();
		assertEquals(0, CheatAppsChecker.checkRooted());
		assertEquals("", CheatAppsChecker.getDetectedList());
	}

	@Test
	public void toolsAndSuperuserAppsAreMaskedAndListed() {
		launch();
		install("com.cih.game_cih");
		install("jp.kbc.ma34.devicefaker");
		install("eu.chainfire.supersu");
		assertEquals(CheatAppsChecker.MASK_ROOTED | CheatAppsChecker.MASK_HAS_GAMECIH | CheatAppsChecker.MASK_HAS_DEVICEFAKER,
		    CheatAppsChecker.checkRooted());
		assertEquals("SuperSU,", CheatAppsChecker.getDetectedList().substring(0, 8));
		assertEquals(3, CheatAppsChecker.getDetectedList().split(",").length);
	}
}
