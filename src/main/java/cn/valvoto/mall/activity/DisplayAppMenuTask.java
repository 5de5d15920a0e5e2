/*
 * Builds a row of image radio buttons from content records for six menu slots. doInBackground
 * fetches the buttons for the slot codes as a map from slot to a SparseArray whose key 1 is the
 * normal image and key 2 the pressed image. onPostExecute then runs on the UI thread and walks the
 * slots in order. For each slot it finds, it decodes the images and adds a button to the supplied
 * group.
 */
package cn.valvoto.mall.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.valvoto.data.Content;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.utils.Screen;
import cn.valvoto.mall.utils.Setting;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.HashMap;

public class DisplayAppMenuTask extends AsyncTask<String, Integer, HashMap<String, SparseArray<Content>>> {

	private String[] slot = { "1CA", "1CB", "1CC",
			"1CD", "1CE", "1CF" };
	private Context context;
	private ViewGroup radios;
	public DisplayAppMenuTask(Context context, RadioGroup radios){
		this.context = context;
		this.radios = radios;
	}
	@Override
	protected HashMap<String, SparseArray<Content>> doInBackground(String... params) {
		DataSourceContent dsContent = new DataSourceContent(context);
		HashMap<String, SparseArray<Content>> menus = dsContent.getButtons(slot);
		dsContent.close();
		return menus;
	}

	@Override
	protected void onPostExecute(HashMap<String, SparseArray<Content>> menus) {
		super.onPostExecute(menus);
		
		int radioId = 0;
		
		for (String s : slot) {
			// Slots absent from the result get no button at all.
			SparseArray<Content> menu = menus.get(s);
			if (menu != null) {
				RadioButton radio = new RadioButton(context);
				// Ids count only the buttons created, so if "1CB" is missing, "1CC" gets id 1
				// rather than 2; the tag keeps the slot code.
				radio.setId(radioId++);
				radio.setTag(s);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Screen.MENU_WIDTH, Screen.MENU_HEIGHT);
				lp.topMargin = 0;
				lp.rightMargin = 0;
				lp.bottomMargin = 0;
				lp.leftMargin = 0;
				radio.setLayoutParams(lp);
				radio.setPadding(0, 0, 0, 0);
				StateListDrawable states = new StateListDrawable();
				// key 1: normal image, key 2: pressed image
				Content normal = menu.get(1);
				Content pressed = menu.get(2);
				if(pressed!=null){
					Log.i("D", "Menu drawable pressed: "+pressed.content_file);
					// Images are decoded synchronously, scaled to the menu size, from
					// SAVE_PATH/page_id/content_file.
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
							"file://" + Setting.SAVE_PATH +
							pressed.page_id +"/"+ 
							pressed.content_file,
							new ImageSize(Screen.MENU_WIDTH, Screen.MENU_HEIGHT),
							Setting.getDisplayImageOptions());
					Drawable drawablePressed = new BitmapDrawable(context.getResources(), bitmap);
					states.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
					// Reusing the pressed image for the checked state keeps the selected button
					// highlighted after release.
					states.addState(new int[]{android.R.attr.state_checked}, drawablePressed);
				}
				if(normal!=null){
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
							"file://" + Setting.SAVE_PATH + 
							normal.page_id +"/"+ 
							normal.content_file,
							new ImageSize(Screen.MENU_WIDTH, Screen.MENU_HEIGHT), 
							Setting.getDisplayImageOptions());
					Drawable drawableNormal = new BitmapDrawable(context.getResources(), bitmap);
					// An empty state set matches every state, and StateListDrawable picks the
					// first match, so this entry must come after the pressed and checked ones or
					// it would hide them.
					states.addState(new int[]{}, drawableNormal);
					Log.i("D", "Menu drawable normal: "+normal.content_file);
				}
				radio.setButtonDrawable(states);
				radios.addView(radio);
			}
		}
	}
}
