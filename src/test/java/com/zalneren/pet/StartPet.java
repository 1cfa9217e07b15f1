/*
 * Boots HomeActivity under Robolectric with StandInServer already listening, then prints the
 * visible texts of each window, the pet animation where one shows, and the number of alarms in the
 * list. It then creates each service the app asked to start and prints the alarm count stored in
 * the database.
 */
package com.zalneren.pet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.pet.activity.HomeActivity;
import com.zalneren.pet.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/**
 * The start command (see README): launches HomeActivity in Robolectric as Android does, with the
 * stand-in server running, and prints what shows.
 */
public class StartPet extends PetTestBase {

	@Test
	public void start() throws Exception {
		// The server must be listening before the activity is built so that requests made during
		// setup reach it; start() returns at once if it already runs in this class loader.
		StandInServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		System.out.println("== started " + app.getPackageName() + " (" + app.getClass().getSimpleName() + ")");
		for (View window : windows()) {
			StringBuilder texts = new StringBuilder();
			collect(window, texts);
			System.out.println("window: " + window.getClass().getSimpleName() + texts);
			if (window.findViewById(R.id.anim_view) != null) {
				System.out.println("  pet animation: " + app.getResources().getResourceEntryName(anim(window)));
			}
		}
		ListView alarms = home.findViewById(R.id.lv_alarm);
		System.out.println("alarms listed: " + alarms.getCount());
		// Robolectric only records started services; run each once, as Android would
		Set<String> running = new HashSet<String>();
		Intent service;
		// The loop drains the queue of started services, so a service that starts another one
		// while it is being created adds to the queue and is run in a later pass.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			String name = service.getComponent().getClassName();
			System.out.println("service started: " + name);
			// A class started more than once is printed each time but created only once.
			if (running.add(name)) {
				Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
			}
		}
		// This count is taken after the services have run, so it can differ from the number of
		// rows listed above.
		System.out.println("alarms stored: " + DatabaseHelper.getDatabaseHelper().getAlarmDao().countOf());
	}

	/**
	 * Walks the tree depth first, appending each visible TextView as " [text]"; for example, two
	 * labels "Hi" and "Pet" give " [Hi] [Pet]". A ViewGroup that is INVISIBLE or GONE hides its
	 * whole subtree.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
