/*
 * Shows the winning result layout with a 30-second countdown that refreshes a seconds label once
 * per second and finishes the activity when time runs out.
 */
package cn.valvoto.mall.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.valvoto.mall.R;

import com.valvoto.fmt_mall_haile.BaseActivity;

public class WiningResultActivity extends BaseActivity {

	private TextView sec;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winingresult);
		sec = (TextView)findViewById(R.id.second);
		TimeCount time = new TimeCount(30000, 1000);
		time.start();
	}
	
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			WiningResultActivity.this.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so at 29,500 ms remaining the label shows 29.
			sec.setText(millisUntilFinished / 1000 + "秒后自动关闭该页面!");
		}
	} 
}
