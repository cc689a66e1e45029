/*
 * Splash screen that runs timed image changes while it fetches the user's nearby area and global
 * settings, then opens HomeFruitActivity. Location results arrive in locationCallBack, which posts
 * to the nearby-communities endpoint until an area has been parsed and to the global-configs
 * endpoint after that; processData sets the two ready flags. A chain of handler callbacks swaps
 * images at 1.5 s and 5 s and, at 8.5 s, opens the home screen if both requests have succeeded;
 * tapping vEnter does the same once they are ready. From 1.5 s on, the location is requested again
 * every second, paused in onStop and resumed in onStart.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.LocationCallBack;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.utils.LocationUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**启动界面
 *
 */
public class LoadingActivity extends Activity implements View.OnClickListener, DataCallBack, LocationCallBack
{

    private Animation loadOne;
    private Animation loadTwo;
    private ImageView ivOne;
    private ImageView ivTwo;
    private LocationUtil locationUtil;
    private AreaModel model;
    /**
     * Set only in onDestroy; every timed callback checks it, so callbacks that fire after the
     * activity is destroyed do nothing.
     */
    private boolean isFinish = false;
    /**
     * Set once the nearby-area response has been parsed and stored; it also switches
     * locationCallBack to the global-configs request.
     */
    private boolean isGetLocationFinished = false;
    /**
     * Set once the global-configs response has been stored; navigation requires both flags.
     */
    private boolean isGetGlobal = false;
    private Handler handler = new Handler();
    private View vEnter;
    /**
     * Holds the latest scheduled poll so onStart and onStop can remove it; it stays null until the
     * first timer starts polling, which keeps onStart from starting polls too early.
     */
    private Runnable locationPoll;
    private boolean isStopped = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        locationUtil = new LocationUtil(this);
        // Results come back through locationCallBack, which issues the HTTP requests.
        locationUtil.startGetLocation();

        init();
    }

    private void init()
    {
        ivOne = (ImageView) findViewById(R.id.ivOne);
        ivTwo = (ImageView) findViewById(R.id.ivTwo);
        
        vEnter=findViewById(R.id.vEnter);
        vEnter.setOnClickListener(this);
        
        loadOne = AnimationUtils.loadAnimation(this, R.anim.loading_in_one);
        loadTwo = AnimationUtils.loadAnimation(this, R.anim.loading_in_two);

        // Overrides the durations from the animation resources so each swap animates for 1.5 s.
        loadOne.setDuration(1500);
        loadTwo.setDuration(1500);

        ivOne.setImageResource(R.drawable.load_one);
        
        // Timing chain: at 1.5 s show the second image and start polling, at 5 s the third image,
        // at 8.5 s navigate if ready; if not ready at that point no further timer runs, and a tap
        // on vEnter is the only way on.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    if (!isFinish)
                    {
                        ivOne.setVisibility(View.GONE);
                        ivTwo.setImageResource(R.drawable.load_two);
                        ivTwo.setVisibility(View.VISIBLE);

                        ivOne.startAnimation(loadOne);
                        ivTwo.startAnimation(loadTwo);

                        // Starts the one-second location poll.
                        postDelay();

                        handler.postDelayed(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                try
                                {
                                    if (!isFinish)
                                    {
                                        ivTwo.setVisibility(View.GONE);
                                        ivOne.setImageResource(R.drawable.load_three);
                                        ivOne.setVisibility(View.VISIBLE);

                                        ivTwo.startAnimation(loadOne);
                                        ivOne.startAnimation(loadTwo);

                                        handler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                try
                                                {
                                                    // model is still null until the first area response
                                                    // is parsed; the exception getAddObj then raises is
                                                    // caught below and the screen stays as it is.
                                                    if (!isFinish && model.getAddObj() != null
                                                                    && isGetLocationFinished && isGetGlobal)
                                                    {
                                                        Intent intent = new Intent(LoadingActivity.this,
                                                                        HomeFruitActivity.class);
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.loading_in,
                                                                        R.anim.loading_out);
                                                        finish();
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }, 3500);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }, 3500);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    @Override
    public void onClick(View v)
    {
        // A tap does nothing until the area list and global settings have both arrived.
        if (model == null || model.getAddObj() == null || !isGetLocationFinished || !isGetGlobal)
        {
            return;
        }
        Intent intent = new Intent(LoadingActivity.this, HomeFruitActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.loading_in, R.anim.loading_out);
        finish();
    }

    private void postDelay()
    {
        handler.postDelayed(locationPoll = new Runnable()
        {
            @Override
            public void run()
            {
                // The poll reschedules itself every 1000 ms. It ends once the activity is
                // finishing, and while it is stopped (onStart starts it again).
                if (isFinishing() || isStopped)
                {
                    return;
                }

                try
                {
                    // Each poll unregisters and requests a fresh location, so each new fix calls
                    // locationCallBack and sends another request.
                    locationUtil.unRegisterListener();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                locationUtil.startGetLocation();
                // Reschedules itself through the handler rather than calling itself directly, so
                // the call stack does not grow.
                postDelay();
            }
        }, 1000);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        isStopped = false;
        // Nothing happens on the first start because polling has not begun; after a stop, any
        // pending copy is removed before a new one is scheduled so only one chain runs.
        if (locationPoll != null)
        {
            handler.removeCallbacks(locationPoll);
            postDelay();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        isStopped = true;
        handler.removeCallbacks(locationPoll);
        // Stops location updates while the screen is not visible.
        locationUtil.unRegisterListener();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isFinish = true;
    }

    @Override
    public void onHttpStart()
    {
    }

    @Override
    public <T> void processData(T obj, boolean success, int type)
    {
        // A null result from Utils.toJson skips both cases, leaving the flags unchanged.
        JSONObject json = Utils.toJson(obj);
        switch (type)
        {
            case 0:// 获取附近小区
                if (json != null)
                {
                    try
                    {
                        model = new Gson().fromJson(json.toString(), AreaModel.class);

                        // The first community in the list becomes the default area; an empty list
                        // throws inside the try, which is swallowed, so isGetLocationFinished
                        // stays false and the next fix asks for nearby communities again.
                        model.setDefault(model.getAddObj().get(0));
                        PrefController.storageArea(model);

                        isGetLocationFinished = true;
                    }
                    catch (Exception e)
                    {

                    }
                }
                break;

            case 1:// 获取全局变量
                if (json != null)
                {
                    try
                    {
                        // Stores the settings JSON under the default area's shop_id, so it depends
                        // on the type-0 response having been parsed first.
                        Utils.globalDBManager.add(json.toString(), model.getDefaultArea().shop_id);
                        isGetGlobal = true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFinish(int type)
    {
    }

    @Override
    public void onFailed(int type)
    {
    }

    @Override
    public void locationCallBack(double longitude, double latitude)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // Both requests send the same coordinates; only the endpoint and the type code passed back
        // to processData differ.
        if (!isGetLocationFinished)
        {
            HttpRequestClient.doPost(this, "https://www.shop.example/10013/api/1.4/communities/near", params, this, 0);
        }
        else
        {
            HttpRequestClient.doPost(this, "https://www.shop.example/10013/api/1.4/global-configs", params, this, 1);
        }
    }
}
