/*
 * Shows the about-us pages as a swipeable image pager plus one fixed tech image, all read from
 * locally saved content files. onCreate wires the arrow buttons, loads the content, and then
 * builds the pager. ShopAdapter makes one ImageView per stored content entry and keeps the arrows'
 * visibility in step with the current page. Each arrow tap also restarts the hosting
 * MainActivity's ad countdown.
 */
package cn.valvoto.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.valvoto.data.Content;
import cn.valvoto.data.source.DataSourceContent;
import cn.valvoto.mall.R;
import cn.valvoto.mall.utils.Setting;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.valvoto.fmt_mall_haile.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AboutUsActivity extends BaseActivity {
	private JazzyViewPager jzPagerAboutUs;
	private ImageView iv_left, iv_right, iv_tech;
	private MainActivity main;
	private SparseArray<Content> saContent_aboutus;
	private Context context;
	private Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		// This activity must be hosted inside a MainActivity, because both arrow handlers call
		// back into it.
		main=(MainActivity) this.getParent();
		context=this.getApplicationContext();
		activity=AboutUsActivity.this;
		iv_tech = (ImageView) findViewById(R.id.iv_tech);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The pager field is assigned later in onCreate, but it is only read when a click
				// happens, and by then it is set.
				jzPagerAboutUs.arrowScroll(View.FOCUS_LEFT);
				main.restartAdsCoundown();

			}
		});
		// The left arrow starts hidden because the pager opens on page 0, which matches what
		// setPrimaryItem enforces later.
		iv_left.setVisibility(View.GONE);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jzPagerAboutUs.arrowScroll(View.FOCUS_RIGHT);
				main.restartAdsCoundown();

			}
		});
		// This must run after iv_tech is looked up, since it loads the tech image into it, and
		// before the adapter is set, since getCount reads the list it fills.
		loadData();
		jzPagerAboutUs = (JazzyViewPager) findViewById(R.id.jzPagerAboutUs);
		jzPagerAboutUs.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		jzPagerAboutUs.setAdapter(new ShopAdapter(jzPagerAboutUs));
	}

	private void loadData() {
		DataSourceContent dsContent = new DataSourceContent(this);
		 saContent_aboutus=dsContent.getContentMulti("8A");
		Content saContent_tech=dsContent.getContentSingle("8B");
		ImageLoader.getInstance().displayImage("file://" +Setting.SAVE_PATH + saContent_tech.page_id +"/"+saContent_tech.content_file, iv_tech, Setting.getDisplayImageOptions());
		dsContent.close();
	}

	class ShopAdapter extends PagerAdapter {
		private JazzyViewPager jazzyViewPager;
		private com.valvoto.fmt_mall_haile.lazylist.ImageLoader lazyLoad;

		public ShopAdapter(JazzyViewPager jazznewsViewPager) {
			jazzyViewPager = jazznewsViewPager;
			lazyLoad = new com.valvoto.fmt_mall_haile.lazylist.ImageLoader(context, R.drawable.def_imagemain);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			 ImageView img=new ImageView(AboutUsActivity.this);
			 // SparseArray.get returns null for a key with no entry, and that page is then added
			 // as an empty ImageView.
			 if (null != saContent_aboutus.get(position)) {  
				 String path = Setting.SAVE_PATH + saContent_aboutus.get(position).page_id +"/"+saContent_aboutus.get(position).content_file;
			 System.out.println("about path=" + path);
			lazyLoad.DisplayImage(path, activity, img);
			 // The page's duration is stored on the view under a tag key, so code holding only the
			 // view can read it.
			 img.setTag(R.string.tag_content_duration, saContent_aboutus.get(position).duration);
			 }
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Registering the view for its position lets destroyItem find it again.
			jazzyViewPager.setObjectForPosition(img, position);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed by position lookup rather than the passed object.
			container.removeView(jazzyViewPager.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return saContent_aboutus.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages may sit inside an OutlineContainer, so the match is made against its first
			// child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == object;
			} else {
				return view == object;
			}
		}


		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// With three pages, position 0 hides the left arrow, position 2 hides the right one,
			// and position 1 shows both. A single page hides both arrows.
			if (position == 0) {
				iv_left.setVisibility(View.GONE);
			} else {
				iv_left.setVisibility(View.VISIBLE);
			}

			if (position == saContent_aboutus.size() - 1) {
				iv_right.setVisibility(View.GONE);
			} else {
				iv_right.setVisibility(View.VISIBLE);
			}
			super.setPrimaryItem(container, position, object);
		}
	}

}
