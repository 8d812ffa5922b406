/*
 * Shows a list of image URLs as swipeable pages that advance on their own. setHotData copies the
 * URLs, builds one ImageView per URL, refreshes the adapter and restarts the timer. The adapter
 * takes its page count from hotList and its pages from imageViews, and setHotData fills both side
 * by side. A timer thread bumps currentItem every few seconds and posts a message, and the handler
 * then moves the pager on the thread that built the view. Swipes feed back through onPageSelected,
 * which updates currentItem and the dot highlight, and onStopExecService halts the timer.
 */
package com.zalvotra.transaction.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvotra.transaction.R;
import com.zalvotra.transaction.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * 图片轮播
 */
@SuppressLint("NewApi")
public class HotViewPagerView extends LinearLayout {
	private ViewPager viewPager;
	private TextView tv_title;
	private OnHotImageClickListener listener;
	private List<View> dots;
	/**
	 * Index of the next page to show. The timer thread and onPageSelected both write it, always
	 * under the viewPager lock.
	 */
	private int currentItem = 0;
	private MyAdapter adapter = null;
	private ScheduledExecutorService scheduledExecutorService; 
	/**
	 * The view's own copy of the URLs, so later changes to the caller's list don't alter the
	 * adapter's page count.
	 */
	private List<String> hotList = new ArrayList<String>();
	private List<ImageView> imageViews;// 展示的图片集合
	
	public HotViewPagerView(Context context) {
		super(context);
		init();
	}

	public HotViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public HotViewPagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		inflate(getContext(), R.layout.hot_view_page, this);
		dots = new ArrayList<View>();
		tv_title = (TextView) findViewById(R.id.view_title);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
        // Created here so onStartExecService always has a service to shut down before it makes its
        // own.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	}
	
	/**
	 * 设置热点图
	 */
	public void setHotData(List<String> hotList,final Activity context){
		// These are the four indicator views from the layout; onPageSelected looks them up by page
		// position, and pages past the fourth have no dot.
		dots.clear();
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		imageViews = new ArrayList<ImageView>();
		this.hotList.clear();
		this.hotList.addAll(hotList);	
		// 显示的图片
		for (int i = 0; i < hotList.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			if (context != null) {
				BaseApplication app = (BaseApplication)context.getApplication();
				// Images load only when an Activity is passed; with a null Activity the ImageView
				// is added with no image set.
				app.loadImageByVolley(imageView, hotList.get(i),R.drawable.holder, false);
			}
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			imageViews.add(imageView);
		}
		tv_title.setText("");
		adapter.notifyDataSetChanged();
		onStartExecService();
	}
	
	public void onStartExecService(){
		// The first step comes after one second, then one every three seconds. The running
		// service, or one onStopExecService has shut down, is replaced by a new one.
		scheduledExecutorService.shutdown();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first run comes after one second and later runs every three seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);  
	}
	
	public void onStopExecService(){
		// Shutdown also cancels the periodic ScrollTask, since by default periodic tasks don't
		// continue past shutdown; it stays stopped until onStartExecService makes a fresh service.
		scheduledExecutorService.shutdown();
	}
	
	public void setOnHotImageClickListener(OnHotImageClickListener listener){
		this.listener = listener;
	}
	
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {  
                    // Wraps around to the first page: with 3 images, 2 becomes (2 + 1) % 3 = 0.
                    currentItem = (currentItem + 1) % imageViews.size();  
                    // The pager must not be changed from this executor thread, so the step is
                    // handed to handler.
                    handler.obtainMessage().sendToTarget();           
            } 
		}
	}
	
	/**
	 * Built while the view is constructed, so it binds to the looper of the thread that created
	 * the view, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            viewPager.setCurrentItem(currentItem);
        }
    };
	
	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return hotList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity check is enough to
			// match a view to its page.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			 container.removeView((View) object);  
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {  
	           // Each position reuses the same ImageView every time. destroyItem removes it from
	           // the container, so it can be added again later without having two parents.
	           container.addView(imageViews.get(position));
	           return imageViews.get(position); 
	    }  
		
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Starts at 0, which matches the first page the pager shows.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Lets the timer carry on from a page the user swiped to; the same lock as the
			// timer's step, so neither overwrites the other.
			synchronized (viewPager) {
				currentItem = position;
			}
			if (oldPosition < dots.size()) dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			if (position < dots.size()) dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
			
		}
	}
	
	public interface OnHotImageClickListener{
		public void onHotImageClick(String rid);
	}
}
