/*
 * Shows one shop's detail screen: a facility map drawn by MySurfaceView, a paged strip of the
 * shop's pictures and a row of facility check boxes. onCreate loads the Shop by the "shop_id"
 * extra, builds the picture list and pager, and schedules a timer that closes the screen. The
 * surface view calls back through handleListener to show or hide the detail panel, resize itself,
 * scroll, and swap in another shop's pictures. advPics is the one list shared by the pager
 * adapter, the arrow buttons and the lifecycle methods: onPause empties it and onResume refills it
 * from curShop. Most user actions also restart MainActivity's ad countdown.
 */
package com.valvoto.fmt_mall_haile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.valvoto.data.Shop;
import cn.valvoto.data.source.DataSourceShop;
import cn.valvoto.mall.R;
import cn.valvoto.mall.activity.MainActivity;
import cn.valvoto.mall.utils.BitmapHelper;
import cn.valvoto.mall.utils.Setting;
import cn.valvoto.mall.utils.Syspara;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Handler is a non-static inner class created on the main thread, so timer messages reach
 * handleMessage on the UI thread.
 */
@SuppressLint("HandlerLeak")
public class MapActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ViewPager SDImage;
    private ImageAdapter pAdapter;
    private MySurfaceView sf;
    private ScrollView mapScroll;
    private Shop shop;
    private View view;
    /**
     * Index of the page the arrow buttons move to; each click first resets it from the pager's
     * current item.
     */
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * The same list object is handed to ImageAdapter, so any clear or add here changes what the
     * pager shows once notifyDataSetChanged runs.
     */
    private List<View> advPics = new ArrayList<View>();
    private Shop curShop;
    /**
     * Tag value of the checked facility box, or -1 when none is checked; at most one box is kept
     * checked.
     */
    private int curType = -1;
    private String fromid;
    private Context context;
    /**
     * May be null, so every call on it is guarded.
     */
    private MainActivity main;
    /**
     * Receives the timer's what==1 message on the UI thread and finishes the activity, since
     * finish must not be called from the Timer's own thread.
     */
    Handler handler = new Handler(){
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                MapActivity.this.finish();
            }
            super.handleMessage(msg);
        }
    };
    Timer timer = new Timer();
    /**
     * Runs on the Timer thread and only posts a message, leaving the actual close to the handler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        sf         = (MySurfaceView)findViewById(R.id.map_surfaceview);
        view       = findViewById(R.id.map_shopdetail);
        // The surface view keeps this listener and uses it to drive the detail panel and picture
        // pager below.
        sf.addListener(new handleListener());
        context    = getApplicationContext();
        main       = Syspara.screen;
        Intent it  = getIntent();
        Bundle bd  = it.getExtras();
        // Bundle.getLong returns 0 when the key is absent, so a missing extra looks up shop id 0.
        Long shop_id = bd.getLong("shop_id");
        fromid = bd.getString("fromid");
        DataSourceShop ds = new DataSourceShop(context);
        shop       = ds.getById(shop_id);
        // The shop is fully read before the data source is closed; nothing else in this screen
        // queries it.
        ds.close();
        InitFacilityCheckBoxes();
        initViewPager(shop);
        mapScroll  = (ScrollView)findViewById(R.id.mapscroll);
        // Posting defers the scroll until after layout, so fullScroll sees the real content height
        // and lands at the bottom.
        mapScroll.post(new Runnable() {  
            public void run() {  
                mapScroll.fullScroll(View.FOCUS_DOWN);  
            }  
         });
        // First close attempt after 20000 ms, then again every 10000 ms until onDestroy cancels
        // the timer.
        timer.schedule(task, 20000, 10000);
    }
    /**
     *   Implemented interface abstract methods
     */
    public interface Listener{
        /**
         * Callbacks the surface view uses to reach this screen's views; handleListener is the
         * implementation passed in onCreate.
         */
        public void showShopDetail();
        public void updateAdapterData(Shop shop);
        public void hideShopDetail();
        public void scrollFoucusDown();
        public void scrollFoucusUp();
        public void setScorllHight(int h);
        public Boolean isVisibility();
        public void autoComeBack();
    } 
    
    /**
     * Each method works on the activity's fields, so calls must come on the UI thread and after
     * onCreate has bound the views.
     */
    class handleListener implements Listener{
        public void showShopDetail() {
            view.setVisibility(View.VISIBLE);
        }
        public void hideShopDetail() {
            view.setVisibility(View.INVISIBLE);
        }
        public Boolean isVisibility() {
            // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
            if (view.getVisibility() == View.VISIBLE) 
                return true;
             else if(View.GONE == view.getVisibility())
                return false;
            return false;
        }
        public void scrollFoucusUp() {
            mapScroll.fullScroll(View.FOCUS_UP);
        }
        /**
         * Rebuilds the picture list for another shop: up to five files, then a default image if
         * none exist, then the pager is refreshed and reset to page 0. The lock on advPics keeps
         * two rebuilds from interleaving their clear and add steps.
         */
        public void updateAdapterData(Shop shop) {
            curShop = shop;
            synchronized (advPics) {
                try {
                    advPics.clear();
                    // A name is skipped when null, blank or the literal text "null"; a file that
                    // is named but absent from disk is also skipped.
                    if(shop.image1_file!=null&&!shop.image1_file.trim().equals("")&&!shop.image1_file.trim().equals("null")){     
                        String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image1_file;
                        File f = new File(filePath); 
                        if (f.exists()) {
                            ImageView img = new ImageView(context);
                            ImageLoader.getInstance().displayImage("file://"+filePath, img,Setting.getDisplayImageOptions());
                            advPics.add(img);      
                        }    
                    }
                    if(shop.image2_file!=null&&!shop.image2_file.trim().equals("")&&!shop.image2_file.trim().equals("null")){
                        String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image2_file;
                        File f = new File(filePath); 
                        if (f.exists()) {
                            ImageView img = new ImageView(context);
                            ImageLoader.getInstance().displayImage("file://"+filePath, img,Setting.getDisplayImageOptions());
                            advPics.add(img);
                        }    
                    }
                    if(shop.image3_file!=null&&!shop.image3_file.trim().equals("")&&!shop.image3_file.trim().equals("null")){
                        String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image3_file;
                        File f = new File(filePath); 
                        if (f.exists()) {
                            ImageView img3 = new ImageView(context);     
                            ImageLoader.getInstance().displayImage("file://"+filePath, img3,Setting.getDisplayImageOptions());
                            advPics.add(img3);
                        }    
                    }
                    if(shop.image4_file!=null&&!shop.image4_file.trim().equals("")&&!shop.image4_file.trim().equals("null")){
                        String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image4_file;
                        File f = new File(filePath); 
                        if (f.exists()) {
                            ImageView img4 = new ImageView(context);
                            ImageLoader.getInstance().displayImage("file://"+filePath, img4,Setting.getDisplayImageOptions());
                            advPics.add(img4);
                        }    
                    }
                    if(shop.image5_file!=null&&!shop.image5_file.trim().equals("")&&!shop.image5_file.trim().equals("null")){
                        String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image5_file;
                        File f = new File(filePath); 
                        if (f.exists()) {
                            ImageView img5 = new ImageView(context);
                            ImageLoader.getInstance().displayImage("file://"+filePath, img5,Setting.getDisplayImageOptions());
                            advPics.add(img5);
                        }    
                    }
                    // No usable picture gives one default page, and the arrows are hidden because
                    // there is nothing to page through.
                    if (advPics.size() == 0) {
                        ImageView img = new ImageView(context);
                        img.setImageBitmap(BitmapHelper.readBitMap(context, R.drawable.shopdef));
                        advPics.add(img);
                        setBtuVisiable(false);
                    } else {
                        setBtuVisiable(true);
                    }
                } catch (OutOfMemoryError e){
                    CrashHandler c = CrashHandler.getInstance();
                    c.saveCrashInfo2File(e); 
                    advPics.clear();
                    System.gc();
                    ImageView img = new ImageView(context);
                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves each dimension, so a 400x300 drawable decodes
                        // as 200x150, a quarter of the pixels.
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shopdef, options);//注意此处的R文件
                    } catch(Exception e0) {
                        e.printStackTrace();
                        c.saveCrashInfo2File(e);
                    }
                    img.setImageBitmap(bitmap);
                    advPics.add(img);
                } 
                // Needed because the list was changed in place; with POSITION_NONE in the adapter
                // every page is rebuilt from the new views.
                pAdapter.notifyDataSetChanged();
                SDImage.setCurrentItem(0);
            }
        }
        
        public void setScorllHight(int h) {
            // The cast assumes the surface view sits directly inside a LinearLayout; only the
            // height changes.
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)sf.getLayoutParams();
            linearParams.height = h;
            sf.setLayoutParams(linearParams);
        }
        public void scrollFoucusDown() {
            mapScroll.fullScroll(View.FOCUS_DOWN);  
        }
        /**
         * Restarts the main screen's ad countdown; a failure there is printed and does not affect
         * this screen.
         */
        public void autoComeBack() {
            try {
                if(main!=null){
                    main.restartAdsCoundown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * facility check boxes initials;
    */
    private void InitFacilityCheckBoxes(){
        
        // Each box's tag holds its facility type as a numeric string, which onCheckedChanged
        // parses.
        CheckBox cbback     = (CheckBox)findViewById(R.id.cbback);
        CheckBox cbmoney    = (CheckBox)findViewById(R.id.cbMoney);
        CheckBox cbWC       = (CheckBox)findViewById(R.id.cbWC);
        CheckBox cbleft     = (CheckBox)findViewById(R.id.cbleft);
        CheckBox cbZxt      = (CheckBox)findViewById(R.id.cbzxt);
        
        cbback.setOnCheckedChangeListener(this);
        cbmoney.setOnCheckedChangeListener(this);                           
        cbWC.setOnCheckedChangeListener(this);
        cbleft.setOnCheckedChangeListener(this);
        cbZxt.setOnCheckedChangeListener(this);
    }
    /**
     * viewpage initial
     * @param shop   shop class
     */
       private void initViewPager(Shop shop) {
        // Fills advPics the same way updateAdapterData does, but without clearing first or
        // locking, since it runs once from onCreate while the list is still empty.
        curShop = shop;
        try {
            if(shop.image1_file!=null&&!shop.image1_file.trim().equals("")&&!shop.image1_file.trim().equals("null")){     
                String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image1_file;
                File f = new File(filePath); 
                if (f.exists()) {
                    ImageView img = new ImageView(context);
                    ImageLoader.getInstance().displayImage("file://"+filePath, img,Setting.getDisplayImageOptions());
                    advPics.add(img);      
                }    
            }
            if(shop.image2_file!=null&&!shop.image2_file.trim().equals("")&&!shop.image2_file.trim().equals("null")){
                String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image2_file;
                File f = new File(filePath); 
                if (f.exists()) {
                    ImageView img = new ImageView(context);
                    ImageLoader.getInstance().displayImage("file://"+filePath, img,Setting.getDisplayImageOptions());
                    advPics.add(img);
                }    
            }
            if(shop.image3_file!=null&&!shop.image3_file.trim().equals("")&&!shop.image3_file.trim().equals("null")){
                String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image3_file;
                File f = new File(filePath); 
                if (f.exists()) {
                    ImageView img3 = new ImageView(context);     
                    ImageLoader.getInstance().displayImage("file://"+filePath, img3,Setting.getDisplayImageOptions());
                    advPics.add(img3);
                }    
            }
            if(shop.image4_file!=null&&!shop.image4_file.trim().equals("")&&!shop.image4_file.trim().equals("null")){
                String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image4_file;
                File f = new File(filePath); 
                if (f.exists()) {
                    ImageView img4 = new ImageView(context);
                    ImageLoader.getInstance().displayImage("file://"+filePath, img4,Setting.getDisplayImageOptions());
                    advPics.add(img4);
                }    
            }
            if(shop.image5_file!=null&&!shop.image5_file.trim().equals("")&&!shop.image5_file.trim().equals("null")){
                String filePath = Setting.SAVE_PATH+"shop/"+shop.lot_no+"/" + shop.image5_file;
                File f = new File(filePath); 
                if (f.exists()) {
                    ImageView img5 = new ImageView(context);
                    ImageLoader.getInstance().displayImage("file://"+filePath, img5,Setting.getDisplayImageOptions());
                    advPics.add(img5);
                }    
            }
            // No existing picture leaves one default page and hidden arrows, as in
            // updateAdapterData.
            if (advPics.size() == 0) {
                ImageView img = new ImageView(context);
                img.setImageBitmap(BitmapHelper.readBitMap(context, R.drawable.shopdef));
                advPics.add(img);
                setBtuVisiable(false);
            } else {
                setBtuVisiable(true);
            }
        } catch (OutOfMemoryError e){
            CrashHandler c = CrashHandler.getInstance();
            c.saveCrashInfo2File(e); 
            advPics.clear();
            System.gc();
            ImageView img = new ImageView(context);
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shopdef, options);//注意此处的R文件
            } catch(Exception e1) {
                e.printStackTrace();
                if (null != bitmap) {
                    bitmap.recycle();
                }
                c.saveCrashInfo2File(e);
            }
            img.setImageBitmap(bitmap);
            advPics.add(img);
        } 
        
        SDImage=(ViewPager)findViewById(R.id.shopDetailImage);
        // The adapter wraps advPics itself rather than a copy.
        pAdapter=new ImageAdapter(advPics);
        SDImage.setAdapter(pAdapter);
        // Returning false leaves the event unconsumed, so the pager still handles swipes normally.
        SDImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        
                    }
                    return false;
                }
            });
        
        Button leftBtn = (Button)findViewById(R.id.lefebtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button moves forward one page and wraps past the last page back to the
                // first.
                if(main!=null){
                    main.restartAdsCoundown();
                }
                // The counter starts from the pager's own page, so a swipe or a rebuilt list
                // counts.
                what.set(SDImage.getCurrentItem());
                what.incrementAndGet();
                // With 3 pictures on page 2: 2+1 = 3, which exceeds 2, so 3-3 gives page 0.
                if (what.get()>advPics.size()-1) {
                    what.getAndAdd(-advPics.size());   
                }
                SDImage.setCurrentItem(what.get()); 
            }
        });
        
        Button rightBtn = (Button)findViewById(R.id.rightbtn);
        // This button moves back one page and wraps from the first page to the last.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(main!=null){
                    main.restartAdsCoundown();
                }
                what.set(SDImage.getCurrentItem());
                what.decrementAndGet();
                // With 3 pictures on page 0: 0-1 = -1, and -1+3 gives page 2.
                if (what.get()<0) {
                    what.getAndAdd(advPics.size());
                }
                SDImage.setCurrentItem(what.get()); 
            }
        });

    }
       /**
        * INVISIBLE hides both arrow buttons but keeps their layout space, so the rest of the
        * screen does not shift.
        */
       private void setBtuVisiable(boolean b){
            Button leftBtn = (Button)findViewById(R.id.lefebtn);
            Button rightBtn = (Button)findViewById(R.id.rightbtn);
            if(b){
                leftBtn.setVisibility(View.VISIBLE); 
                rightBtn.setVisibility(View.VISIBLE);
            }else{
                leftBtn.setVisibility(View.INVISIBLE);
                rightBtn.setVisibility(View.INVISIBLE);
            }
        }
    /**
     * viewpage adapter;
     *
     */
    class ImageAdapter extends PagerAdapter {
        /**
         * Pages are the views themselves, so each view also serves as the key object the pager
         * tracks.
         */
        List<View> pics;

        public ImageAdapter(List<View> pics) {
            this.pics = pics;
        }
        
        public int getCount() {      
            return pics==null?0:pics.size();
        }
        
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }
        
        /**
         * The view is added to the container and returned as its own key, which isViewFromObject
         * then matches.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pics.get(position),0);
            return pics.get(position);
        }
        
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Reporting every page as gone forces the pager to drop and recreate all pages on
         * notifyDataSetChanged, which the rebuilt list of new views requires.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hands the shop loaded in onCreate to the surface view on each start, including after
        // returning from the background.
        sf.surfaceCreatedInit(shop);
    }
    /**
     * Keeps at most one facility box checked: checking a box shows its facility on the map and
     * unchecks the previous one, unchecking clears it, and tag 4 closes the screen.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if(main!=null){
                main.restartAdsCoundown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout checkboxsLayout = (LinearLayout)findViewById(R.id.llFacilityBarCheckBoxes);
        if (isChecked) {
            // No box was checked before, so the new tag becomes the current type directly.
            if(curType < 0){
                 curType  =  Integer.parseInt((String)buttonView.getTag());
                System.out.println("curType="+curType);
               // Type 4 stops drawing and closes the screen instead of showing a facility.
               if (curType == 4) {
                    sf.stopDrawThread();
                    this.finish();
               }else{
                    sf.showFacitly(curType);
               }
               if(main!=null){
                   main.restartAdsCoundown();
               }
           }else{
               ((CheckBox)checkboxsLayout.findViewWithTag(String.valueOf(curType))).setChecked(false);
               // The unchecking above re-enters this method with isChecked false, which clears the
               // old type from the map and sets curType to -1; only then is the new type stored,
               // so the order of these two steps matters.
               curType = Integer.parseInt((String)buttonView.getTag());

               System.out.println("curType="+curType);
               if (curType == 4) {
                   sf.stopDrawThread();
                   this.finish();
               }else{
                   sf.showFacitly(curType);
                   if(main!=null){
                       main.restartAdsCoundown();
                   }
               }
           }         
       }else {
           // Clears the facility that was shown, then marks none as selected.
           sf.clearFacitly(curType);
          curType = -1;
          if(main!=null){
              main.restartAdsCoundown();  
          }
       }
    }
    /**
     * Drawing is stopped here as well, in case the screen is destroyed without this call having
     * run first; the close timer stops with the screen.
     */
    @Override
    protected void onDestroy() {
         sf.stopDrawThread();
        timer.cancel();
        super.onDestroy();
    }

    /**
     * On pause, drawing stops and the picture views are released; the pager is told the list is
     * empty. onResume loads the pictures of the shop shown again.
     */
    @Override
    protected void onPause() {
        System.out.println("MapActivity onPauser!~~");
        sf.stopDrawThread();
        advPics.clear();
        pAdapter.notifyDataSetChanged();
        System.gc();
        super.onPause();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the pictures emptied in onPause. curShop may have been changed by the surface
        // view, so the last shop selected is shown; on first start this replaces the list built by
        // initViewPager.
        new handleListener().updateAdapterData(curShop);
    }
    

}
