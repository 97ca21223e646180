// The start command. Android is the app's host; here Robolectric stands in for it. This starts the
// station screen named by -Dstation (Radio132989 by default) through its launcher entry, with the
// station server stand-in running, lets the screen's services answer, and prints what it shows.
// Run: mvn -B -q test -Dtest=StartStation -Dstation=Radio132992 -Dsurefire.failIfNoSpecifiedTests=false
package com.synetix.ssinter.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.synetix.ssinter.AudioService;
import com.synetix.ssinter.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartStation {

	@Test
	public void start() throws Exception {
		StationServer server = StationServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: the player is told what the data sources hold, and binding reaches the service.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audio.get().onBind(null));
		String name = "com.synetix.ssinter." + System.getProperty("station", "Radio132989");
		Intent launcher = null;
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
			if (info.activityInfo.name.equals(name)) {
				launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, name);
			}
		}
		if (launcher == null) {
			throw new IllegalArgumentException("no launcher entry " + name);
		}
		SherlockListActivity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(SherlockListActivity.class),
				launcher).setup().get();
		for (Intent intent; (intent = next(app)) != null; ) {
			String service = intent.getComponent().getClassName();
			if (service.equals(AudioService.class.getName())) {
				// Every start of AudioService goes to the one service instance with flags 0 and
				// start ID 1 each time, whereas Android gives each start a new, rising ID.
				audio.get().onStartCommand(intent, 0, 1);
			} else {
				// Each other service intent gets a newly created instance, and its onHandleIntent
				// runs on the test thread and returns before the next intent is fetched, whereas
				// an Android IntentService handles its intents one by one on its own worker
				// thread.
				Class<? extends Service> type = Class.forName(service).asSubclass(Service.class);
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(type, intent).create().get(), intent);
			}
		}
		System.out.println("== " + screen.getSupportActionBar().getTitle());
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + (i + 1) + ". " + ((TextView) row.findViewById(android.R.id.text1)).getText());
		}
		System.out.println("Now playing: " + ((TextView) screen.findViewById(R.id.track_title)).getText()
				+ "  [" + ((TextView) screen.findViewById(R.id.time_current)).getText() + "]");
		StringBuilder buttons = new StringBuilder("Buttons:");
		for (int id : new int[] { R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next,
				R.id.indicator_shuffle_box, R.id.indicator_repeat_box }) {
			View button = screen.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) {
				buttons.append(' ').append(screen.getResources().getResourceEntryName(id));
			}
		}
		System.out.println(buttons);
		server.stop();
	}

	private static Intent next(Application app) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}
}
