/*
 * Shows three image carousels, each a JazzyViewPager filled by its own AsyncTask: two from content
 * rows keyed "H6B" and "H6C", and one from the active "H6D" advertisements for this terminal. Each
 * task finds and styles its pager on the main thread, reads its SparseArray from the database in
 * the background, then builds the adapter, selects the first page and starts auto-scrolling. Arrow
 * buttons step the pagers one page at a time and reset the parent MainActivity's timerToAds.
 * onPause and onResume stop and restart auto-scroll on all three pagers. The adapters load each
 * page image from local files under Setting.SAVE_PATH.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class MemberCenterActivity extends Activity {

    MainActivity main;

    private Context context6B;
    private Context context6C;
    private Context context6D;

    private JazzyViewPager pager6B;
    private JazzyViewPager pager6C;
    private JazzyViewPager pager6D;
    private AdsPagerAdapter6B adapter6B;
    private AdsPagerAdapter6C adapter6C;
    private AdsPagerAdapter6D adapter6D;
    private DisplayTask6B displayTask6B;
    private DisplayTask6C displayTask6C;
    private DisplayTask6D dipslayTask6D;
    private DataSourceContent dsContent;
    private SparseArray<Content> advertisements6B;
    private SparseArray<Content> advertisements6C;
    private SparseArray<Advertisement> advertisements6D;

    FrameLayout fLayout1;
    FrameLayout fLayout2;
    LinearLayout lLayout1;
    LinearLayout lLayout2;

    ImageView btn6A;
    ImageView btn6AVip;
    ImageView left6E;
    ImageView left6G;
    ImageView left6K;
    ImageView left6M;
    ImageView right6F;
    ImageView right6H;
    ImageView right6L;
    ImageView right6N;

    /**
     * Section key passed to the 6B content query; the 6C and 6D tasks pass literal keys instead.
     */
    String contentTop = "H6B";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_member_center_h);

        context6B = getApplicationContext();
        context6C = getApplicationContext();
        context6D = getApplicationContext();
        // The click handlers restart main.timerToAds only while it exists.
        main = (MainActivity)this.getParent();

        // execute runs each task's onPreExecute synchronously on this thread, so pager6B, pager6C
        // and pager6D are assigned before the listeners below and onResume use them. Their
        // adapters arrive only later, in onPostExecute.
        displayTask6B = new DisplayTask6B();
        displayTask6B.execute();

        displayTask6C = new DisplayTask6C();
        displayTask6C.execute();

        dipslayTask6D = new DisplayTask6D();
        dipslayTask6D.execute();


        left6E = (ImageView)findViewById(R.id.leftH6E);
        right6F = (ImageView)findViewById(R.id.rightH6F);
        left6G = (ImageView)findViewById(R.id.leftH6G);
        right6H = (ImageView)findViewById(R.id.rightH6H);
        left6M = (ImageView)findViewById(R.id.leftH6M);
        right6N = (ImageView)findViewById(R.id.rightH6N);

        lLayout1 = (LinearLayout)findViewById(R.id.llayout1);
        fLayout1 = (FrameLayout)findViewById(R.id.flayout1);
        fLayout2 = (FrameLayout)findViewById(R.id.flayout2);


        // Each arrow moves its pager by one page. ViewPager clamps the target into range, so
        // pressing left on page 0 stays on page 0. Every press then cancels and starts
        // main.timerToAds, so that timer's run begins anew on each press.
        left6E.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager6B.setCurrentItem(pager6B.getCurrentItem() -1, true);

                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });

        right6F.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager6B.setCurrentItem(pager6B.getCurrentItem() +1, true);
                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });

        left6G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager6C.setCurrentItem(pager6C.getCurrentItem() - 1, true);
                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });

        right6H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager6C.setCurrentItem(pager6C.getCurrentItem() + 1, true);
                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });

        left6M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager6D.setCurrentItem(pager6D.getCurrentItem() - 1, true);
                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });

        right6N.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager6D.setCurrentItem(pager6D.getCurrentItem() + 1, true);
                if (main.timerToAds != null) {
                    main.timerToAds.cancel();
                    main.timerToAds.start();
                }
            }
        });
    }

    /**
     * Hides the 6B arrows; called when the 6B list has zero or one entry, where there is no other
     * page to step to.
     */
    private void visiableEF() {
        left6E.setVisibility(View.INVISIBLE);
        right6F.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // dsContent holds whichever DataSourceContent the 6B or 6C task created last, and each
        // task closes its own after reading. Until both have finished, the field may still be
        // null or in use by a running query, so it is closed only then.
        if (displayTask6B.getStatus() == AsyncTask.Status.FINISHED
                && displayTask6C.getStatus() == AsyncTask.Status.FINISHED)
            dsContent.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops auto-scrolling while paused; onResume restarts it.
        pager6B.cancelAutoScroll();
        pager6C.cancelAutoScroll();
        pager6D.cancelAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, when the pagers exist but may not have adapters yet.
        pager6B.setAutoScroll();
        pager6C.setAutoScroll();
        pager6D.setAutoScroll();
    }

    class AdsPagerAdapter6B extends PagerAdapter {

        /**
         * Positions are used directly as SparseArray keys, so the loaded data must be keyed 0 to
         * size minus 1 to match getCount; a missing key returns null.
         */
        public Content getItem(int position) {
            return advertisements6B.get(position);
        }

        @Override
        public int getCount() {
            return advertisements6B.size();
        }


        /**
         * JazzyViewPager may wrap each page in an OutlineContainer. In that case the page object
         * is matched against the wrapper's first child; otherwise the view itself must be the
         * object.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == o;
            } else {
                return (view == o);
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Content ads = getItem(position);
            ImageView iv = new ImageView(context6B);
            ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + ads.page_id + "/" + ads.content_file, iv, Setting.getDisplayImageOptions());
            // Keeps the item's duration on the view under tag_content_duration, so it travels with
            // the page.
            iv.setTag(R.string.tag_content_duration, ads.duration);
            container.addView(iv, Screen_h.CONTENT_H6B_WIDTH, Screen_h.CONTENT_H6B_HEIGHT);
            // Registering the view under its position lets destroyItem find it again through
            // findViewFromObject.
            pager6B.setObjectForPosition(iv, position);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the view registered for this position, looked up through the pager rather
            // than taken from obj.
            container.removeView(pager6B.findViewFromObject(position));
        }
    }

    class AdsPagerAdapter6C extends PagerAdapter {
        /**
         * Same position-as-key lookup as the 6B adapter, over the 6C content rows.
         */
        public Content getItem(int position) {
            return advertisements6C.get(position);
        }


        @Override
        public int getCount() {
            return advertisements6C.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == o;
            } else {
                return (view == o);
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Content ads = getItem(position);
            ImageView iv = new ImageView(context6C);
            ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + ads.page_id + "/" + ads.content_file, iv, Setting.getDisplayImageOptions());
            iv.setTag(R.string.tag_content_duration, ads.duration);
            container.addView(iv, Screen_h.CONTENT_H6C_WIDTH, Screen_h.CONTENT_H6C_HEIGHT);
            pager6C.setObjectForPosition(iv, position);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView(pager6C.findViewFromObject(position));
        }
    }

    class AdsPagerAdapter6D extends PagerAdapter {
        public Advertisement getItem(int position) {
            return advertisements6D.get(position);
        }


        @Override
        public int getCount() {
            return advertisements6D.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == o;
            } else {
                return (view == o);
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Advertisement ads = getItem(position);
            ImageView iv = new ImageView(context6D);
            // Advertisement images sit in one shared "advertisement/" folder rather than in
            // per-page folders, so only content_file varies in the path.
            ImageLoader.getInstance().displayImage("file://" + Setting.SAVE_PATH + "advertisement/" + ads.content_file, iv, Setting.getDisplayImageOptions());
            iv.setTag(R.string.tag_content_duration, ads.duration);
            container.addView(iv, Screen_h.CONTENT_H6D_WIDTH, Screen_h.CONTENT_H6D_HEIGHT);
            pager6D.setObjectForPosition(iv, position);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView(pager6D.findViewFromObject(position));
        }
    }

    class DisplayTask6B extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread inside execute. The pager is found and given its CubeOut
            // transition and a 30-pixel page margin before onCreate goes on.
            pager6B = (JazzyViewPager) findViewById(R.id.pagerH6B_ads);
            pager6B.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
            pager6B.setPageMargin(30);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Runs off the main thread. It opens its own data source, reads the rows for
            // contentTop into advertisements6B, and closes the source before returning. The result
            // is always true and is never checked.
            dsContent = new DataSourceContent(context6B);
            advertisements6B = dsContent.getContentMulti(contentTop);
            dsContent.close();
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Built only after the data has arrived, because getCount reads advertisements6B
            // directly.
            adapter6B = new AdsPagerAdapter6B();

            // With one page or none, the arrows have nothing to step to, so they are hidden.
            if (adapter6B.getCount() <= 1) {
                visiableEF();
            }

            pager6B.setAdapter(adapter6B);
            adapter6B.notifyDataSetChanged();
            // Shows the first page without animation before auto-scroll starts.
            pager6B.setCurrentItem(0, false);
            pager6B.setAutoScroll(10);
        }
    }

    class DisplayTask6C extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pager6C = (JazzyViewPager) findViewById(R.id.pagerH6C_ads);
            pager6C.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
            pager6C.setPageMargin(30);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Reads the H6C rows through a new DataSourceContent. It is stored in the same
            // dsContent field the 6B task writes, which is why onDestroy waits on both tasks.
            dsContent = new DataSourceContent(context6C);
            advertisements6C = dsContent.getContentMulti("H6C");
            dsContent.close();
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            adapter6C = new AdsPagerAdapter6C();
            if (adapter6C.getCount() <= 1) {
                visiableGH();
            }
            adapter6C.notifyDataSetChanged();
            pager6C.setAdapter(adapter6C);
            pager6C.setCurrentItem(0, false);
            pager6C.setAutoScroll(10);
        }

        /**
         * Hides the 6C arrows. The 6D arrows have no such step and stay visible whatever the
         * count.
         */
        private void visiableGH() {
            left6G.setVisibility(View.INVISIBLE);
            right6H.setVisibility(View.INVISIBLE);
        }

    }

    class DisplayTask6D extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pager6D = (JazzyViewPager) findViewById(R.id.pagerH6D_ads);
            pager6D.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
            pager6D.setPageMargin(30);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            //Data from DB
            Terminal terminal = Terminal.getTerminal(context6D);
            // The terminal record is loaded first because the active H6D advertisements are
            // filtered by its terminal_id.
            DataSourceAdvertisement dsAds = new DataSourceAdvertisement(context6D);
            advertisements6D = dsAds.getActiveAds("H6D", terminal.terminal_id);
            dsAds.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            adapter6D = new AdsPagerAdapter6D();
            pager6D.setAdapter(adapter6D);

            // Page selection and auto-scroll are guarded separately. An empty list skips both, and
            // a single advertisement is shown but never auto-scrolled.
            if (adapter6D.getCount() > 0) {
                pager6D.setCurrentItem(0, false);
            }

            if (adapter6D.getCount() > 1) {
                pager6D.setAutoScroll();
            }
        }
    }

}
