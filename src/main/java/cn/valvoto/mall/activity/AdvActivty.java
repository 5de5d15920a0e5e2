/*
 * Shows an advertisement image that closes when tapped or when a background timer fires.
 */
package cn.valvoto.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.valvoto.mall.R;

public class AdvActivty extends Activity {
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adv_activity);
		ImageView imgDetail = (ImageView) findViewById(R.id.adv_detail);
		context=this.getApplicationContext();
		imgDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Timerding();
	}

	// Closes the ad screen after 30 seconds.
	private void Timerding() {
		new Thread() {
			public void run() {
				// The loop only repeats when sleep throws, for example on interrupt, and then a
				// fresh 30-second wait starts. A normal wake finishes the activity and returns.
				while (true) {
					try {
						sleep(1000 * 30);
						AdvActivty.this.finish();
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

}
