package cn.valvoto.mall.activity;

import android.os.Bundle;

import com.valvoto.fmt_mall_haile.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Auxiliary activity holding Runnables registered as pause and resume
 * callbacks. The pause callbacks run once on the next pause.
 */
public class VideoActivity extends BaseActivity {

	/**
	 * The resume list is only appended to. Nothing in this class runs it.
	 */
	private List<Runnable> onPauseRunnables;
	private List<Runnable> onResumeRunnables;

	public VideoActivity() {
		onPauseRunnables = new ArrayList<Runnable>();
		onResumeRunnables = new ArrayList<Runnable>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause callbacks run once each and are then cleared, so a callback must be registered
		// again for every pause.
		for (Runnable r : onPauseRunnables)
			r.run();
		onPauseRunnables.clear();
	}

	public void addOnPauseCallback(Runnable runnable) {
		onPauseRunnables.add(runnable);
	}

	public void addOnResumeCallback(Runnable runnable) {
		onResumeRunnables.add(runnable);
	}

}
