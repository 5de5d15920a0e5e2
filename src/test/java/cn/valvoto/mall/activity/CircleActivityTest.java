/*
 * Spins the lottery wheel of CircleActivity, started by class name on a device made without a
 * served mall. The test checks that the wheel stops on the place it chose, since the pixel near
 * the top of the drawn wheel has that sector's colour, and that the result screen then shows its
 * auto-close countdown.
 */
package cn.valvoto.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.valvoto.mall.R;
import cn.valvoto.mall.host.Device;
import cn.valvoto.mall.utils.Circleview;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
public class CircleActivityTest {
	/** The colours of share_lottery's sectors, clockwise from the top. */
	private static final int[] SECTORS = { 0xffe53935, 0xfffb8c00, 0xfffdd835, 0xff43a047, 0xff1e88e5, 0xff3949ab, 0xff8e24aa };

	@Test
	public void theWheelSpinsStopsOnTheChosenPlaceAndShowsTheResult() throws Exception {
		Device device = new Device(null);
		Activity circle = device.start(new Intent().setClassName("cn.valvoto.mall", "cn.valvoto.mall.activity.CircleActivity"));
		Circleview wheel = (Circleview) ((FrameLayout) circle.findViewById(R.id.Lottery)).getChildAt(0);
		assertEquals(300, wheel.getHeight());
		circle.findViewById(R.id.begin_btn).performClick();
		assertTrue(device.until(() -> device.foreground() instanceof WiningResultActivity, 15000));

		Bitmap b = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(b));
		// stopPlace indexes SECTORS, which run clockwise from the top, so the pixel at x 540, 15
		// pixels below the top of the 1080-wide view, must have that sector's colour.
		int place = ReflectionHelpers.getField(wheel, "stopPlace");
		assertEquals(SECTORS[place], b.getPixel(540, 15));
		device.run(1500);
		// After another 1.5 s the result screen's second field shows its countdown text.
		String text = ((TextView) device.foreground().findViewById(R.id.second)).getText().toString();
		assertTrue(text, text.endsWith("秒后自动关闭该页面!"));
	}
}
