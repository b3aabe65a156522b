/*
 * Drives two phones against the server in one run by swapping the app's local device between two
 * LocalDevice records, each holding a server-issued id and session token. On each phone the test
 * installs packages and sets the running task through Robolectric's package and activity managers.
 * It then lets the main menu start the daemon service and waits until the app's local resources
 * show the server's answer. Afterwards the viewer's phone reads the friend's apps from the
 * friends' apps screen as sorted strings of name, version and using count.
 */
package net.valdelio.doyou.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.RegisteredDevice;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.daemon.DaemonService;
import net.valdelio.doyou.android.module.friend.FriendUsingActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background service that the main menu starts: the apps a phone has and uses, and their
 * changes, reach the server, where a friend on another phone sees them on the friends' apps screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonTest {
	/**
	 * The application singleton; its local device, session token and local resources are the state
	 * every step reads and swaps.
	 */
	private final SharedApplication app = SharedApplication.getInstance();
	/**
	 * A clock-based suffix of at most five digits (1234567890 % 100000 gives 67890), so package
	 * names, labels and user names differ between runs against the same server.
	 */
	private final String tag = "" + System.nanoTime() % 100000;
	/**
	 * Package names carry the tag, so the expected rows name only this run's apps.
	 */
	private final String notes = "net.example.notes" + tag, clock = "net.example.clock" + tag,
			maps = "net.example.maps" + tag;

	@Test
	public void theFriendsAppsInUseAndTheirChangesReachTheFriendsScreen() {
		TestSupport.startApp();
		// The viewer's phone is the device the app registered at start, kept with its token so it
		// can be put back after acting as the friend.
		LocalDevice viewersPhone = phone(app.getLocalDevice().id, app.getSessionToken());
		// A second registration gives the friend's phone its own device id and session token.
		RegisteredDevice other = DeviceService.registerDevice(app,
				(WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getResultObject(RegisteredDevice.class);
		LocalDevice friendsPhone = phone(other.id, other.sessionToken);

		// the friend's phone has notes 1.0 and clock 1.0, and uses clock
		app.setLocalDevice(friendsPhone);
		// The friend signs up while the friend's phone is the local device; the returned id is
		// what the viewer follows later.
		Long friend = Users.signUp("dmf" + tag);
		install(notes, "Notes", 1);
		install(clock, "Clock", 1);
		// Clock becomes the top task, which the expected row reads as "using 1" while notes reads
		// "using 0".
		using(clock);
		// Nothing has been removed on this first run, so removed is null and only notes' server id
		// is awaited.
		menuStartsTheService(notes, null);

		app.setLocalDevice(viewersPhone);
		Users.signUp("dmv" + tag);
		Users.follow(friend);
		// Rows are sorted strings, so Clock comes before Notes; a version code of 1 shows as
		// "1.0".
		assertEquals(Arrays.asList("Clock" + tag + " 1.0 using 1", "Notes" + tag + " 1.0 using 0"), friendsApps());

		// notes removed, clock updated to 2.0 and closed, maps added and used
		app.setLocalDevice(friendsPhone);
		// Notes leaves the shadow package manager, and the wait below passes only once notes'
		// local resource is gone.
		shadowOf(app.getPackageManager()).deletePackage(notes);
		// Installing clock again with version code 2 replaces its entry, so its version name
		// becomes "2.0".
		install(clock, "Clock", 2);
		install(maps, "Maps", 1);
		// Only one task is set at a time, so maps replaces clock as the app in use and clock's
		// count drops to 0.
		using(maps);
		menuStartsTheService(maps, notes);

		app.setLocalDevice(viewersPhone);
		assertEquals(Arrays.asList("Clock" + tag + " 2.0 using 0", "Maps" + tag + " 1.0 using 1"), friendsApps());
	}

	/** A phone known to the server, as the app keeps it. */
	private static LocalDevice phone(Long id, String sessionToken) {
		LocalDevice device = new LocalDevice();
		device.id = id;
		device.sessionToken = sessionToken;
		return device;
	}

	/**
	 * The version name is derived from the code (2 gives "2.0"), and the label set as
	 * nonLocalizedLabel is returned without resources, with the tag appended.
	 */
	private void install(String pkg, String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionCode + ".0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label + tag;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Replaces all running tasks with one whose top activity is in the package, so any package set
	 * as in use before stops being in use.
	 */
	private void using(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The main menu comes up and starts the service, which tells the server of the added and removed apps. */
	private void menuStartsTheService(String added, String removed) {
		// Cleared first so the service read next is the one this menu starts.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(LoadingMenuActivity.class).setup();
		TestSupport.waitUntil("the service to start", () -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DaemonService.class.getName(), start.getComponent().getClassName());
		// Robolectric does not run a started service by itself; building it with the intent and
		// calling startCommand (flags 0, start id 1) runs it.
		Robolectric.buildService(DaemonService.class, start).create().startCommand(0, 1);
		// Done when the added package has a server id in the local store and, if one was removed,
		// its record is gone.
		TestSupport.waitUntil("the server's answer", () -> {
			LocalResource resource = app.getLocalResource(added);
			return resource != null && resource.resourceId != null && (removed == null || app.getLocalResource(removed) == null);
		});
	}

	/** The apps the friends' apps screen of the main menu lists: name, version and users using it. */
	private List<String> friendsApps() {
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		// Cleared so the activity read after the tap is the friends' apps screen.
		shadowOf(app).clearNextStartedActivities();
		menu.findViewById(R.id.menu_using).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ListView list = (ListView) Robolectric.buildActivity(FriendUsingActivity.class, intent).setup().get()
				.findViewById(R.id.list_view);
		// The list is shown only once loaded.
		TestSupport.waitUntil("the friends' apps", () -> list.getVisibility() == View.VISIBLE);
		// Unwrapping the header adapter makes index 0 the first app.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// This local ResourceSummary named app hides the field of that name inside the loop.
			ResourceSummary app = (ResourceSummary) adapter.getItem(i);
			rows.add(app.name + " " + app.versionName + " using " + app.usingCount);
		}
		// Sorted so the check does not depend on the order the server returns.
		Collections.sort(rows);
		return rows;
	}
}
