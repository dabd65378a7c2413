package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TestinCrashHelperWrapperTest extends WcatTestCase {
	@Test
	public void agentIsInitialisedAndStartedOnTheUiThread() {
		launch();
		new TestinCrashHelperWrapper().init("app-key", "qh360");
		shadowOf(activity.getMainLooper()).idle();
		TestinCrashHelperWrapper.SetUserInfo("player-1");
		List<String> calls = ShadowLog.getLogsForTag("TestinAgent").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals(List.of("init app-key qh360", "onStart true", "setUserInfo player-1"), calls);
	}
}
