/*
 * Base activity for the shop screens: it sets up a shared action bar, tracks itself as the
 * application's current activity while resumed, and plays "fly to cart" animations. initActionBar
 * binds the left, right and second-right image buttons and the title from the current layout, so
 * it must run after setContentView and before the back key or the default-target animation
 * overloads are used. The back key is routed to the left button, whose click finishes the
 * activity. Both animation paths move a view from a start point toward an end view (actionRight by
 * default) and then call the upDateNum hook. The many empty methods are hooks that subclasses
 * override.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Config;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.interfaces.ResponseCallBack;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, ResponseCallBack, DataCallBack
{

    /**
     * Bound by initActionBar and null until it runs; onKeyDown and the two-argument setAnim and
     * startAnimForView overloads dereference these buttons.
     */
    public ImageButton actionLeft;
    public ImageButton actionRight;
    public ImageButton actionRight2;
    public TextView title;
	public ProgressBar actionProgress;
	private LinearLayout actionBar;
    /**
     * Only read and written through setClickAble and getClickAble; nothing in this class checks it
     * before handling a click.
     */
    public boolean canClick = true;
    /**
     * Refers to the layer most recently created by setAnim; earlier layers stay in the decor view
     * until their own animation ends.
     */
    private ViewGroup anim_mask_layout;//动画层

  	/**
  	 * Looked up by the finished AnimationSet in startAnimForView to choose the view passed to
  	 * removeCircleView.
  	 */
  	private Map<AnimationSet, View> map=new HashMap<AnimationSet, View>();
    
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Same as the full overload with useThemeColor = true, which paints the bar in the theme color.
	 */
	public void initActionBar(int ibLeft, boolean isLShow, int ibRight,
			boolean isRShow, int ibRight2, boolean isR2Show, int title)
	{
	    initActionBar(ibLeft,isLShow,ibRight,isRShow,ibRight2,isR2Show,title,true);
	}
	
	/**
	 * When useThemeColor is false the bar gets the drawable background instead, and vActionLine keeps whatever
	 * visibility the layout gives it.
	 */
	public void initActionBar(int ibLeft, boolean isLShow, int ibRight,
            boolean isRShow, int ibRight2, boolean isR2Show, int title,boolean useThemeColor)
    {
	    // These lookups only find views if the layout set with setContentView contains these ids;
	    // otherwise actionBar is null and the next call throws.
	    actionBar=(LinearLayout) findViewById(R.id.actionBar);
	    if(useThemeColor){
	        actionBar.setBackgroundColor(Config.getThemeColor());
	        actionBar.findViewById(R.id.vActionLine).setVisibility(View.VISIBLE);
	    }else{
	        actionBar.setBackgroundResource(R.drawable.action_bg);
	    }
	    actionProgress=(ProgressBar) findViewById(R.id.actionProgress);
        actionLeft = (ImageButton) findViewById(R.id.actionLeft);
        actionRight = (ImageButton) findViewById(R.id.actionRight);
        actionRight2 = (ImageButton) findViewById(R.id.actionRight2);

        this.title = (TextView) findViewById(R.id.title);

        // initIb attaches this activity as click listener only for actionLeft, so the right
        // buttons get an icon and visibility here and subclasses must add their own listeners.
        initIb(actionLeft, isLShow, ibLeft);
        initIb(actionRight, isRShow, ibRight);
        initIb(actionRight2, isR2Show, ibRight2);

        // title is a string resource id, resolved with getString rather than shown as a number.
        this.title.setText(getString(title));
    }

	@Override
    protected void onDestroy()
    {
        super.onDestroy();

    }
	
	protected void onPause()
    {
        super.onPause();
        // Cleared on pause so the application's current activity always refers to one that is
        // resumed.
        BeautyApplication.setCurActivity(null);
    }

	protected void onResume()
    {
        super.onResume();
        BeautyApplication.setCurActivity(this);
    }

	public void HideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
									                	Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when the input method manager reports it active; flag 0
		// asks for no special hide behaviour.
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

    public void upDateCar(){}
    
    public void changeThemeColor(){}
    
    public void refreshableView(int num, double price, OrderListModel.Order order) {}
    
    private void initIb(ImageButton ib, boolean isShow, int id)
    {
        if (isShow)
        {
            ib.setVisibility(View.VISIBLE);
            ib.setImageResource(id);
            if(ib == actionLeft){
                ib.setOnClickListener(this);
            }
        }
        else
        {
            // INVISIBLE rather than GONE keeps the hidden button's space in the bar's layout.
            ib.setVisibility(View.INVISIBLE);
        }
    }
    
    public void refreshList(File file){}
    
	public void showDialog(Object response, Object listener){}
	
    /**
	 * @Description: 创建动画层
	 * @return ViewGroup
	 */
	private ViewGroup createAnimLayout() {
		// Every call adds a new full-screen transparent layer to the decor view, so the animated
		// view is drawn above the activity content; the layer is removed only by setAnim's end
		// listener.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 
	 * @Description: 设置View在动画层中的位置
	 * @param vg
	 * @param view
	 * @param location
	 * @return View
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// The layer fills the decor view, so margins equal to window coordinates place the view at
		// that point; for example location {120, 400} puts it 120 px from the left and 400 px from
		// the top.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x ;
		lp.topMargin = y ;
		view.setLayoutParams(lp);
		return view;
	}
	
	public void startAnim(ImageView imageView ,int[] po,String url){}
	
	
	/**
	 * 下落动画
	 * @param v
	 * @param start_location 起始位置
	 */
	public synchronized void setAnim(final View v, int[] start_location) {
		// Flies toward actionRight, so initActionBar must have run first.
		setAnim(v, start_location,actionRight);
	}
	
	/**
	 * 添加购物车动画
	 * @param v
	 * @param start_location
	 * @param _endView
	 */
	public synchronized void setAnim(final View v, int[] start_location, View _endView) {
		// Every call adds a new layer to the decor view; the end of its animation removes it.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		final ViewGroup layer = anim_mask_layout;
		// v must not already have a parent, because ViewGroup.addView throws if it does; its
		// position is set afterwards through layout params.
		anim_mask_layout.addView(v);
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];
		_endView.getLocationInWindow(end_location);

		// Shrinks to 10% of its size around a pivot at half the view's width and a tenth of its
		// height.
		Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.1f);
		mScaleAnimation.setDuration(500);//动画时间
		mScaleAnimation.setFillAfter(true);

		// The X offset stops Utils.dip2px(50) short of the target: if that returns 100, an end x
		// of 900 and a start x of 100 give endX = 700.
		int endX = end_location[0] - start_location[0]-Utils.dip2px(50);// 动画位移的X坐标
		int endY = end_location[1] - start_location[1] ;// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// X moves linearly while Y accelerates, so the view follows a curve that drops faster near
		// the end; AnimationSet(false) lets each child keep its own interpolator.
		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(mScaleAnimation);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// A duration set on the AnimationSet is applied to all its children, so all three parts
		// run for 500 ms together.
		set.setDuration(500);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				//更新去购物车按钮数量方法
				upDateNum();
				// removed after this frame's drawing, which is still walking the decor view
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(layer);
					}
				});
			}
		});
	}
	
	/**
	 * 播放加入购物车动画
	 */
	public synchronized void startAnimForView(final View view,int[] startPo)
	{
	    // Flies toward actionRight, so initActionBar must have run first.
	    startAnimForView(view, startPo,actionRight);
	}  
	  
	/**
	 * 播放加入购物车动画
	 */
	public synchronized void startAnimForView(final View view,int[] startPo,View _endView)
	{
		int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
				// 在一个屏幕的左上角作为原点
		int[] end_location = new int[2];// 购物车的位置

		// A caller-supplied array is changed in place: {100, 200} becomes {160, 260}, and passing
		// the same array again shifts it another 60 px.
		if (startPo!=null) {
			start_location = startPo;
			start_location[0]+=60;
			start_location[1]+=60;
		} else {
			view.getLocationInWindow(start_location);// 购买按钮的位置
		}
		
		_endView.getLocationInWindow(end_location);// 购物车的位置
		
		// Compares exact class names, so only HomeFruitActivity itself takes this branch, which
		// adds half the end view's height to x and half its width to y; every other class only
		// lifts the end point 60 px.
		if(getClass().getName().equals(HomeFruitActivity.class.getName())){
			end_location[0]+=_endView.getHeight()/2;
			end_location[1]+=_endView.getWidth()/2;
		}else{
			end_location[1]-=60;
		}
		
		// Shrinks to 30% around the view's centre.
		Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setDuration(500);//动画时间
		mScaleAnimation.setFillAfter(true);
		
		System.out.println("StartLocation ==>> "+start_location[0]+", "+start_location[1]);
		System.out.println("EndLocation ==>> "+end_location[0]+", "+end_location[1]);
		
		int endX = end_location[0] - start_location[0] ;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		
		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(mScaleAnimation);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);// 动画的执行时间
		
		// Unlike setAnim, the view is not moved into a separate layer; it is shown and animated
		// where it already sits.
		view.setVisibility(View.VISIBLE);
		
		view.startAnimation(set);
		
		//动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			//动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				//更新去购物车按钮数量方法
				upDateNum();
				
				//去掉布局中的这个view
				removeCircleView(map.get(set));
			}
		});
	}
	
	public void removeCircleView(View view) {}

	public void upDateNum() {}

	public void upDateData(Object response) {}

	public void setEdittextOnKeyListener(EditText ... editText){}

	/**
	 * Consumes only the ENTER key-down, hiding the keyboard; the ENTER key-up and all other keys
	 * return false so the default handling still runs. setEdittextOnKeyListener is the hook for
	 * attaching it.
	 */
	public View.OnKeyListener onKeyListener=new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
				try{
				    InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    if(imm.isActive()){
				        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				    }
				}catch(Exception e){e.printStackTrace();}
				return true;
			}
			return false;
		}
	};

	/**
	 * The back key never reaches the superclass: it simulates a left-button click, which finishes
	 * the activity only if a listener is attached, and initIb attaches one only when isLShow was
	 * true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag=true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				actionLeft.performClick();
				flag=false;
				break;

			default:
				flag=super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}

	public void onClick(View v)
    {
        // Only actionLeft is handled here; subclasses that listen to other views must override
        // onClick.
        switch (v.getId())
        {
            case R.id.actionLeft:
                finish();
                break;

            default:
                break;
        }
    }

	public void resCallBack(int type, JSONObject json)
    {
    }

	public void setClickAble(boolean canClick){
	    this.canClick=canClick;
	}
	
	public boolean getClickAble(){
	    return canClick;
	}

    @Override
    public void onHttpStart() {}

    @Override
    public <T> void processData(T obj, boolean success, int type) {}
    
    @Override
    public void onFinish(int type) {}

    @Override
    public void onFailed(int type) {}
    
    /**
     * Number of keyframes used by startAnimation for each axis.
     */
    final int count = 300;    //关键帧数目
    final float coefficient = -0.0133333333f;

    /**
     * 下落小球
     * @param view
     */
    private void startAnimation(ImageView view) {

	    // Keyframe i sits at fraction (i+1)/300 with X = i+1 px and Y = -getY(i+1); Y is negated
	    // because screen y grows downward, so the view rises before coming back, and the whole
	    // path plays over 1500 ms with a bounce interpolator.
	    Keyframe[] keyframes = new Keyframe[count];
	    float fraction = 1.0f / count;
	    float fractionSlice = 1.0f / count;
	    for (int i = 0; i < count; ++i) {
	        keyframes[i] = Keyframe.ofFloat(fraction, i + 1);    //设置横坐标
	        fraction += fractionSlice;
	    }
	    PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX", keyframes);

	    fraction = 1.0f / count;
	    fractionSlice = 1.0f / count;
	    for (int i = 0; i < count; ++i) {
	        keyframes[i] = Keyframe.ofFloat(fraction, -getY(i + 1));    //设置纵坐标
	        fraction += fractionSlice;
	    }
	    PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", keyframes);
	    ObjectAnimator yxBouncer = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhX).setDuration(1500);
	    yxBouncer.setInterpolator(new BounceInterpolator());
	    yxBouncer.start();
	}

	/**
	 *
	 * @param x    横坐标
	 * @return 通过横坐标获得纵坐标
	 */
	private float getY(float x) {
	    // A downward parabola: getY(150) = -0.0133333333 × 22500 + 600 ≈ 300 and getY(300) ≈ -1200
	    // + 1200 ≈ 0, so the arc peaks halfway and returns to its starting height.
	    return coefficient * x * x + 4.0f * x;
}
}
