package net.valdelio.doyou.android.dynamic;

import static net.valdelio.doyou.android.dynamic.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.ListView;

import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.daemon.DaemonService;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

	static void install(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.notes";
		info.versionCode = versionCode;
		info.versionName = versionCode + ".0";
		info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "记事本";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void explore() {
		signUp("dyd");
		install(1);
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DaemonService.class, svc).create().startCommand(0, 1);
		waitUntil("owned", () -> SharedApplication.getInstance().isOwnedResourceUploaded());
		install(2);
		Robolectric.buildService(DaemonService.class, svc).create().startCommand(0, 2);
		menu.findViewById(R.id.menu_happening).performClick();
		final HappeningActivity h = Robolectric.buildActivity(HappeningActivity.class, started(menu, HappeningActivity.class)).setup().get();
		final ListView lv = (ListView) h.findViewById(R.id.list_view);
		waitUntil("rows", () -> contents(lv).size() > 0);
		System.out.println("ROWS " + contents(lv));
	}
}
