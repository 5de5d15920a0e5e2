/*
 * Loads the button records for six fixed slot codes from the local content source on a worker
 * thread and keeps them in the menus field. Then, on the UI thread, it restyles the existing check
 * box for each slot that has a record. The nested grid adapter reads the same menus field, indexed
 * by the slot array, so it only has data once doInBackground has run. Both paths build the same
 * state-list pattern, in which the pressed image also serves the checked state and the normal
 * image is the fallback.
 */
package cn.valvoto.mall.h.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.valvoto.data.Content;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.HashMap;

/**
 * Loads the per-slot menu records on a worker thread and binds their images to the activity's slot
 * check boxes on the UI thread; the grid adapter is a separate path drawing the same slots as radio
 * buttons.
 */
public class DisplayAppMenuTask extends AsyncTask<String, Integer, HashMap<String, SparseArray<Content>>>  {
    private Context context;
    private ViewGroup radios;
    private HashMap<String, SparseArray<Content>> menus;
    private MenuGridAdapter menuGridAdapter;
    private MainActivity activity;
    private GridView gv;
    /**
     * The order of this array fixes both the ids given out in onPostExecute and which slot each
     * adapter position shows, since getItem reads slot[position].
     */
    private String [] slot = {"H1CA", "H1CB", "H1CC", "H1CD", "H1CE", "H1CF"};
    /**
     * Listener attached to every slot check box that has a record.
     */
    private MainActivity.CheckChanged cc;
    public DisplayAppMenuTask(MainActivity activity, MainActivity.CheckChanged cc) {
        this.activity = activity;
        this.cc = cc;
        this.context = activity.getApplicationContext();
    }

    @Override
    protected HashMap<String, SparseArray<Content>> doInBackground(String... arg0) {
        // The data source is opened and closed entirely on the worker thread. The result also goes
        // into the menus field so that the grid adapter can read it.
        DataSourceContent dsContent = new DataSourceContent(context);
        menus = dsContent.getButtons(slot);
        dsContent.close();
        return menus;
    }

    /**
     * Maps a slot code to its check box through a fixed chain of comparisons, giving null for any
     * code outside the six. onPostExecute only passes codes taken from the slot array.
     */
    private CheckBox getCBByCode(String slot_code) {
        CheckBox cb = null;
        if (slot_code.equals("H1CA")) {
            cb = (CheckBox)activity.findViewById((R.id.H1CA));
        } else if (slot_code.equals("H1CB")) {
            cb = (CheckBox)activity.findViewById((R.id.H1CB));
        } else if (slot_code.equals("H1CC")) {
            cb = (CheckBox)activity.findViewById((R.id.H1CC));
        } else if (slot_code.equals("H1CD")) {
            cb = (CheckBox)activity.findViewById((R.id.H1CD));
        } else if (slot_code.equals("H1CE")) {
            cb = (CheckBox)activity.findViewById((R.id.H1CE));
        } else if (slot_code.equals("H1CF")) {
            cb = (CheckBox)activity.findViewById((R.id.H1CF));
        }
        return cb;
    }

    @Override
    protected void onPostExecute(HashMap<String, SparseArray<Content>> menus) {
        // Counts only the slots that have a record: if H1CB has none, H1CA gets id 0, H1CC gets id
        // 1, and so on.
        int i = 0;
        super.onPostExecute(menus);
        for (String s : slot) {
            final SparseArray<Content> menu = menus.get(s);

            if (menu != null) {
                // Key 1 holds the normal image and key 2 the pressed one; either may be missing.
                final Content normal = menu.get(1);
                Content pressed = menu.get(2);
                System.out.println("slot_code=" + s);
                CheckBox cb = getCBByCode(s);
                // ids are numbered only over the slots that have a menu
                cb.setId(i);
                i = i + 1;
                // The tag keeps the slot code, because after the renumbering above the id no
                // longer matches the layout's resource id.
                cb.setTag(s);
                // A StateListDrawable uses the first entry whose states match, so the pressed and
                // checked entries must be added before the empty-state entry, which matches
                // everything.
                StateListDrawable states = new StateListDrawable();

                if (pressed != null) {
                    Log.i("D", "Menu drawable pressed: " + pressed.content_file);
                    // onPostExecute runs on the UI thread, so each synchronous load blocks it
                    // while the file under SAVE_PATH/page_id/ is decoded at the H1 menu size.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + Setting.SAVE_PATH + pressed.page_id + "/" + pressed.content_file,
                            new ImageSize(Screen_h.H1_MENU_WIDTH, Screen_h.H1_MENU_HEIGHT), Setting.getDisplayImageOptions());
                    Drawable drawablePressed = new BitmapDrawable(context.getResources(), bitmap);
                    states.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
                    // The same image is reused for the checked state, so a selected slot keeps its
                    // highlighted look after release.
                    states.addState(new int[]{android.R.attr.state_checked}, drawablePressed);
                }

                if (normal != null) {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + Setting.SAVE_PATH + normal.page_id + "/" + normal.content_file,
                            new ImageSize(Screen_h.H1_MENU_WIDTH, Screen_h.H1_MENU_HEIGHT), Setting.getDisplayImageOptions());
                    Drawable drawableNormal = new BitmapDrawable(context.getResources(), bitmap);
                    // The empty state set acts as the fallback for every other state only because
                    // it is added last.
                    states.addState(new int[]{}, drawableNormal);
                    Log.i("D", "Menu drawable normal: " + normal.content_file);
                }
                // If a slot has neither image, the check box gets an empty state list.
                cb.setButtonDrawable(states);
                cb.setOnCheckedChangeListener(this.cc);
            }
        }

    }

    /**
     * Positions follow the slot array order, while the count comes from the number of entries in
     * the map.
     */
    class MenuGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public SparseArray<Content> getItem(int position) {
            return menus.get(slot[position]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(alp);
            // Even positions get margins of 20 left and 5 right, and odd positions get the
            // reverse.
            if (position % 2 == 0) {
                llp.setMargins(20, 10, 5, 10);
            } else {
                llp.setMargins(5,10, 20, 10);
            }
            RadioButton radio = new RadioButton(context);
            radio.setLayoutParams(llp);
            ll.addView(radio);

            // The id equals the position, and the click handler below checks the group by this id.
            radio.setId(position);
            radio.setTag(slot[position]);
            Log.i("D", "Menu drawable position: " + position);
            StateListDrawable states = new StateListDrawable();
            Content normal = getItem(position).get(1);
            Content pressed = getItem(position).get(2);
            if (pressed != null) {
                Log.i("D", "Menu drawable pressed: " + pressed.content_file);
                // Grid buttons are decoded at the H1C menu size, not the H1 size used for the
                // check boxes.
                Bitmap bitmapPress = ImageLoader.getInstance().loadImageSync("file://" + Setting.SAVE_PATH + pressed.page_id + "/" + pressed.content_file,
                        new ImageSize(Screen_h.H1C_MENU_WIDTH, Screen_h.H1C_MENU_HEIGHT), Setting.getDisplayImageOptions());
                Drawable drawablePressed = new BitmapDrawable(context.getResources(), bitmapPress);
                states.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
                states.addState(new int[]{android.R.attr.state_checked}, drawablePressed);
            }
            if (normal != null) {
                Bitmap bitmapNormal = ImageLoader.getInstance().loadImageSync("file://" + Setting.SAVE_PATH + normal.page_id + "/" + normal.content_file,
                        new ImageSize(Screen_h.H1C_MENU_WIDTH, Screen_h.H1C_MENU_HEIGHT), Setting.getDisplayImageOptions());
                Drawable drawableNormal = new BitmapDrawable(context.getResources(), bitmapNormal);
                states.addState(new int[]{}, drawableNormal);
                Log.i("D", "Menu drawable normal: " + normal.content_file);
            }
            radio.setButtonDrawable(states);
            // The button sits inside a layout inside the grid, not directly in the RadioGroup. The
            // group therefore does not make it exclusive by itself, and the click checks it
            // explicitly.
            radio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("LOG", "Clicked " + v.getTag());
                    RadioButton b = (RadioButton) v;
                    // button -> item layout -> grid -> enclosing radio group
                    RadioGroup rg = (RadioGroup) b.getParent().getParent().getParent();
                    rg.check(b.getId());
                }
            });

            // convertView is ignored, so each call builds a new layout and loads its images again.
            return ll;
        }
    }
}
