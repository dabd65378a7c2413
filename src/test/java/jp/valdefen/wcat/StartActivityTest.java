package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;

public class StartActivityTest extends WcatTestCase {
	@Test
	public void startShowsUnityInItsLayout() {
		launch();
		FrameLayout unityLayout = activity.findViewById(R.id.UnityLayout);
		assertNotNull(unityLayout);
		assertEquals(activity.mUnityPlayer.getView(), unityLayout.getChildAt(0));
	}
}
