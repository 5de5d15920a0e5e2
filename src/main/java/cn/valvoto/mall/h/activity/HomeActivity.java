/*
 * Shows the active advertisements for code "H1E" and the current terminal in an auto-scrolling
 * pager with a cube transition. A task sets up the pager on the UI thread, loads the ads in the
 * background into the shared advertisements field, and then installs the adapter that reads that
 * field. Each page is an image view loaded from the advertisement folder under the save path.
 * Pausing cancels the auto scroll and resuming starts it again.
 */
package cn.valvoto.mall.h.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeActivity extends Activity {
    public static final String LOG_TAG = "HomeActivity";
    private JazzyViewPager pager;
    private Context context;
    private SparseArray<Advertisement> advertisements;
    private DisplayAdsTask displayAdsTask;
    private AdsPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home_h);
        context = this.getApplicationContext();
        new Setting(context);
        displayAdsTask = new DisplayAdsTask();
        // execute runs onPreExecute on this thread before it returns, so pager is already assigned
        // when onPause or onResume first use it.
        displayAdsTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pager.cancelAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restarts the auto scroll that onPause cancelled
        pager.setAutoScroll();
    }

    class DisplayAdsTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pager = (JazzyViewPager) findViewById(R.id.pagerH1E_Ads);
            pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
            pager.setPageMargin(30);
            pager.setAutoScroll(10);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            Terminal terminal = Terminal.getTerminal(context);
            Log.i(LOG_TAG, "Terminal:" + terminal.fmt_id);
            DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context);
            // Runs on the worker thread. The adapter reads this field only after onPostExecute
            // creates it on the UI thread.
            advertisements = dsAds.getActiveAds("H1E", terminal.terminal_id);
            dsAds.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            adapter = new AdsPagerAdapter();
            pager.setAdapter(adapter);
            // With no ads, no current item is set. Auto scroll is started here only when there are
            // at least two pages, so a single ad stays still.
            if (adapter.getCount() > 0) pager.setCurrentItem(0, false);
            if (adapter.getCount() > 1) pager.setAutoScroll();

        }
    }

    class AdsPagerAdapter extends PagerAdapter {
        public Advertisement getItem(int position) {
            return advertisements.get(position);
        }

        @Override
        public int getCount() {
            return advertisements.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // When the page view is an OutlineContainer, the object returned by instantiateItem is
            // its first child, not the container itself.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Advertisement ads = getItem(position);
            ImageView iv = new ImageView(context);
            if (ads != null) {
                Log.i(LOG_TAG, "Displaying ads: " + position + " " + ads.content_file);
                ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + "advertisement/" + ads.content_file, iv, Setting.getDisplayImageOptions());
            }

            // The view is added at a fixed home-ad size and registered with the pager by position,
            // which destroyItem uses later to find it.
            container.addView(iv, Screen_h.HOME_H1E_WIDTH, Screen_h.HOME_H1E_HEIGHT);
            pager.setObjectForPosition(iv, position);
            if (ads != null) {
                // Pages without an advertisement get no duration tag.
                iv.setTag(R.string.tag_content_duration, ads.duration);
            }

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view registered for this position in instantiateItem, not the object
            // argument.
            container.removeView(pager.findViewFromObject(position));
        }
    }

}
