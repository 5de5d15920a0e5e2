package cn.valvoto.mall;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps a stack of the live activities, so they can be finished from one place.
 */
public class AppManager {

	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Pushes an activity, normally from its onCreate.
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity from the stack and finishes it unless it is already finishing.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes every activity on the stack, the newest first, and empties it.
	 */
	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.peek());
		}
	}
}
