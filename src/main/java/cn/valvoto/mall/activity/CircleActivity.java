/*
 * Shows a lottery wheel: a Circleview 300dp tall is added to the Lottery frame, built with a fixed
 * width of 1080 whatever the display reports. Each press of the begin button picks a random stop
 * slot and passes it to the view.
 */
package cn.valvoto.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Circleview;
import cn.valvoto.mall.utils.DensityUtil;

import com.valvoto.fmt_mall_haile.BaseActivity;

import java.util.Random;

public class CircleActivity extends BaseActivity{
	Circleview view;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cricle);

		FrameLayout layout = (FrameLayout)findViewById(R.id.Lottery);
		int screnWidth = getWindowManager().getDefaultDisplay().getWidth();
		screnWidth =1080;
		final Random random = new Random();
		final Circleview circleView = new Circleview(this, screnWidth);
		layout.addView(circleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 300)));
		
		findViewById(R.id.begin_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nextInt(7) yields 0 to 6, so the wheel can stop at seven places.
				int place = random.nextInt(7);
				circleView.setStopPlace(place);
				circleView.setStopRoter(false);
			}
		});
	}
	
}
