/*
 * Shows three image carousels on a traffic guide screen: 7A at the top, 7B in the middle and 7C at
 * the bottom. Each carousel is filled by its own AsyncTask, whose onPreExecute finds and styles
 * the pager and whose doInBackground reads that zone's rows into a SparseArray field. Its
 * onPostExecute then wraps that array in an adapter, attaches it and starts auto-scrolling.
 * Adapters load each page's image from a file under Setting.SAVE_PATH and register the view with
 * the pager by position. Arrow buttons step a pager by one page and restart the parent
 * MainActivity's timerToAds, while onPause and onResume stop and restart auto-scrolling.
 */
package cn.valvoto.mall.h.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.valvoto.data.Advertisement;
import cn.valvoto.data.Content;
import cn.valvoto.data.Terminal;
import cn.valvoto.data.source.DataSourceAdvertisement;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Screen_h;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TrafficGuideActivity extends Activity {
    // 交通指南
    private JazzyViewPager pager7A; // 7区上部轮播器
    private JazzyViewPager pager7B; // 7区中部轮播器
    private JazzyViewPager pager7C; // 7区下部轮播器

    private AdsPagerAdapter7A adapter7A; // 7区上部适配器
    private AdsPagerAdapter7B adapter7B; // 7区中部适配器
    private AdsPagerAdapter7C adapter7C; // 7区下部适配器

    private Context context7A; // 7区上部Context
    private Context context7B; // 7区中部Context
    private Context context7C; // 7区下部Context

    private DataSourceContent dsContent; // 数据源
    /**
     * Filled on a background thread by DisplayAdsTask7A and read by AdsPagerAdapter7A only after
     * that task's onPostExecute creates the adapter, so it is never read while still unassigned.
     */
    private SparseArray<Content> advertisements7A; // 7区上部广告数组
    private SparseArray<Content> advertisements7B; // 7区中部广告数组
    private SparseArray<Advertisement> advertisements7C; // 7区下部广告数组

    private DisplayAdsTask7A displayTask7A;
    private DisplayAdsTask7B displayTask7B;
    private DisplayAdsTask7C displayTask7C;

    /**
     * Host activity taken from getParent(); this screen must be embedded in a MainActivity for the
     * cast and the arrow handlers to work.
     */
    MainActivity main;

    ImageView left7D;
    ImageView right7E;
    ImageView left7G;
    ImageView right7H;
    ImageView left7I;
    ImageView right7J;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_traffic_guide_h);

        // The same application context is used for the data sources and for every ImageView the
        // adapters create.
        context7A = this.getApplicationContext();
        context7B = this.getApplicationContext();
        context7C = this.getApplicationContext();

        main = (MainActivity) getParent();

        // 广告取得
        displayTask7A = new DisplayAdsTask7A();
        // execute() runs onPreExecute synchronously on this thread, so pager7A is found here.
        // onPostExecute is only posted to the main thread and runs after onCreate returns, by
        // which time the arrow views below are assigned for hideDE and hideGH.
        displayTask7A.execute();

        displayTask7B = new DisplayAdsTask7B();
        displayTask7B.execute();

        displayTask7C = new DisplayAdsTask7C();
        displayTask7C.execute();

        left7D = (ImageView) findViewById(R.id.leftH7D);
        right7E = (ImageView) findViewById(R.id.rightH7E);
        left7G = (ImageView) findViewById(R.id.leftH7G);
        right7H = (ImageView) findViewById(R.id.rightH7H);
        left7I = (ImageView) findViewById(R.id.leftH7I);
        right7J = (ImageView) findViewById(R.id.rightH7J);

        left7D.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stepping below page 0 gives -1, which ViewPager clamps to 0, so the first page
                // just stays put; the right arrows likewise clamp at the last page.
                pager7A.setCurrentItem(pager7A.getCurrentItem() - 1, true);

                // Each arrow click cancels and restarts the parent's timer so that it counts again
                // from the moment of the click.
                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });
        right7E.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pager7A.setCurrentItem(pager7A.getCurrentItem() + 1, true);

                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });
        left7G.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pager7B.setCurrentItem(pager7B.getCurrentItem() - 1, true);

                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });
        right7H.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pager7B.setCurrentItem(pager7B.getCurrentItem() + 1, true);

                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });
        left7I.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pager7C.setCurrentItem(pager7C.getCurrentItem() - 1, true);

                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });
        right7J.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pager7C.setCurrentItem(pager7C.getCurrentItem() + 1, true);

                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });
    }

    // 销毁时调用的方法
    public void onDestroy() {
        super.onDestroy();
        // dsContent holds whichever data source the 7A or 7B task created last; each task closes
        // its own after reading. Until both have finished, it may still be null or in use by a
        // running query, so it is closed only then.
        if (displayTask7A.getStatus() == AsyncTask.Status.FINISHED
                && displayTask7B.getStatus() == AsyncTask.Status.FINISHED)
            dsContent.close();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timed page changes of all three carousels while the screen is not in the
        // foreground.
        pager7A.cancelAutoScroll();
        pager7B.cancelAutoScroll();
        pager7C.cancelAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the adapters usually do not exist yet; each task's onPostExecute
        // starts auto-scrolling again once its adapter is set.
        if (pager7A != null)
            pager7A.setAutoScroll();
        if (pager7B != null)
            pager7B.setAutoScroll();
        if (pager7C != null)
            pager7C.setAutoScroll();
    }

    // ---------------------------
    // 广告显示
    // ---------------------------
    class AdsPagerAdapter7A extends PagerAdapter {

        /**
         * Positions map directly to SparseArray keys, so pages are expected to be keyed 0 to
         * size-1 by the data source.
         */
        public Content getItem(int pos) {
            return advertisements7A.get(pos);
        }

        @Override
        public int getCount() {
            return advertisements7A.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // When the pager wraps a page in an OutlineContainer, the page view is its first
            // child, so that child is what instantiateItem returned and what is compared here.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Content ads = getItem(position);

            ImageView iv = new ImageView(context7A);
            ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + ads.page_id + "/" + ads.content_file, iv, Setting.getDisplayImageOptions());
            // Keeps the item's duration on the view under the tag_content_duration key, next to
            // the image it belongs to.
            iv.setTag(R.string.tag_content_duration, ads.duration);

            container.addView(iv, Screen_h.CONTENT_H7A_WIDTH, Screen_h.CONTENT_H7A_HEIGHT);

            // Records the view under its position so that destroyItem can find it again through
            // findViewFromObject.
            pager7A.setObjectForPosition(iv, position);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal looks the view up by position in the pager rather than using the object
            // argument, relying on the setObjectForPosition call in instantiateItem.
            container.removeView(pager7A.findViewFromObject(position));
        }
    }

    class AdsPagerAdapter7B extends PagerAdapter {

        public Content getItem(int pos) {
            return advertisements7B.get(pos);
        }

        @Override
        public int getCount() {
            return advertisements7B.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Content ads = getItem(position);

            ImageView iv = new ImageView(context7B);
            ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + ads.page_id + "/" + ads.content_file, iv, Setting.getDisplayImageOptions());
            iv.setTag(R.string.tag_content_duration, ads.duration);

            container.addView(iv, Screen_h.CONTENT_H7B_WIDTH, Screen_h.CONTENT_H7B_HEIGHT);

            pager7B.setObjectForPosition(iv, position);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pager7B.findViewFromObject(position));
        }
    }

    class AdsPagerAdapter7C extends PagerAdapter {

        public Advertisement getItem(int pos) {
            return advertisements7C.get(pos);
        }

        @Override
        public int getCount() {
            return advertisements7C.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Advertisement ads = getItem(position);

            ImageView iv = new ImageView(context7C);
            // Advertisement images all come from one fixed "advertisement/" folder under SAVE_PATH
            // rather than a per-page folder.
            ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + "advertisement/" + ads.content_file, iv, Setting.getDisplayImageOptions());
            iv.setTag(R.string.tag_content_duration, ads.duration);

            container.addView(iv, Screen_h.CONTENT_H7C_WIDTH, Screen_h.CONTENT_H7C_HEIGHT);

            pager7C.setObjectForPosition(iv, position);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pager7C.findViewFromObject(position));
        }
    }

    /**
     * Loads zone H7A content off the UI thread and then builds and attaches the carousel on the UI
     * thread.
     */
    class DisplayAdsTask7A extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 7A区上部轮播广告设置
            pager7A = (JazzyViewPager) findViewById(R.id.pagerH7A_ads);
            pager7A.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
            pager7A.setPageMargin(30);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // 数据库操作对象
            dsContent = new DataSourceContent(context7A);
            // Zone key "H7A" selects the top carousel's content rows.
            advertisements7A = dsContent.getContentMulti("H7A");
            dsContent.close();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            adapter7A = new AdsPagerAdapter7A();


            // 设置广告轮播数据
            if(adapter7A.getCount()<=1){
                hideDE();
            }
            adapter7A.notifyDataSetChanged();
            // The adapter reads advertisements7A, which doInBackground has set before this method
            // runs.
            pager7A.setAdapter(adapter7A);
            pager7A.setCurrentItem(0, false);

            // 自动循环轮播
            pager7A.setAutoScroll();
        }

        private void hideDE(){
            left7D.setVisibility(View.INVISIBLE);
            right7E.setVisibility(View.INVISIBLE);
        }
    }

    class DisplayAdsTask7B extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 7B区中部轮播广告设置
            pager7B = (JazzyViewPager) findViewById(R.id.pagerH7B_ads);
            pager7B.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
            pager7B.setPageMargin(30);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // 数据库操作对象
            dsContent = new DataSourceContent(context7B);
            // Zone key "H7B" selects the middle carousel's content rows, read the same way as for
            // 7A.
            advertisements7B = dsContent.getContentMulti("H7B");
            dsContent.close();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            adapter7B = new AdsPagerAdapter7B();


            // 设置广告轮播数据
            if(adapter7B.getCount()<=1){
                hideGH();
            }
            adapter7B.notifyDataSetChanged();
            pager7B.setAdapter(adapter7B);
            pager7B.setCurrentItem(0, false);

            // 自动循环轮播
            pager7B.setAutoScroll();
        }

        private void hideGH(){
            left7G.setVisibility(View.INVISIBLE);
            right7H.setVisibility(View.INVISIBLE);
        }
    }

    class DisplayAdsTask7C extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 7C区下部轮播广告设置
            pager7C = (JazzyViewPager) findViewById(R.id.pagerH7C_ads);
            pager7C.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
            pager7C.setPageMargin(30);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // 终端信息取得
            Terminal terminal = Terminal.getTerminal(context7C);

            // 数据库操作对象
            DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context7C);
            // Only active advertisements for zone "H7C" and this terminal are returned; unlike 7A
            // and 7B this uses a local data source that is closed right away.
            advertisements7C = dsAds.getActiveAds("H7C", terminal.terminal_id);
            dsAds.close();


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            adapter7C = new AdsPagerAdapter7C();
            // 设置广告轮播数据
            pager7C.setAdapter(adapter7C);
            // Selecting page 0 is skipped when there are no advertisements.
            if (adapter7C.getCount() > 0) {
                pager7C.setCurrentItem(0, false);
            }
            // Auto-scrolling needs at least two pages; the 7I and 7J arrows are not hidden here,
            // whatever the count.
            if (adapter7C.getCount() > 1) {
                // 自动循环轮播
                pager7C.setAutoScroll();
            }
        }
    }

}
