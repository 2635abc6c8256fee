/*
 * Process-wide application object. It installs MultiDex before anything else. onCreate then stores
 * the singleton and initialises the WeChat API, crash handler, UserPrefs, EventBus, LitePal and
 * the ApplicationHelper services. Screens share static state through it: the current child, the
 * recommend list, homework data, the WeChat API and a map from names to Activities. It also
 * forwards two named EventBus events to ApplicationHelper on the main thread.
 */
package com.bralavio.user;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.RecommendData;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.SelectImageData;
import com.bralavio.user.Parent.Data.ZuoyeData;
import com.bralavio.user.Utils.CrashHandler;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class SSApplication extends MultiDexApplication {
    private static String logTag = "SSApplication";
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static SSApplication instance;
    private static PChildInfo currentChild;
    /**
     * An instance field rather than a static one, so callers reach it through getInstance().
     */
    private ArrayList<SelectImageData> selectedImages;
    private ApplicationHelper messageManager;
    public static List<RecommendData> recommendList;
    public static ZuoyeData homeworkData;
    public static IWXAPI wxApi;
    /**
     * Keyed by name: registering the same name again replaces the entry. Each entry holds its
     * Activity until destroyActivity removes it.
     */
    private static Map<String, Activity> activityMap = new HashMap<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can load before
        // onCreate runs.
        MultiDex.install(base);
    }

    public ArrayList<SelectImageData> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(ArrayList<SelectImageData> selectedImages) {
        this.selectedImages = selectedImages;
    }

    /**
     * 接收事件总线的消息，在主线程接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent object) {
        Logger.log(logTag, "onBusEvent: object = " + object);
        // Null events are ignored; names other than "set_msg_read" and "send_talk_msg" are only
        // logged.
        if (null != object) {
            if ("set_msg_read".equals(object.getName())) {
                messageManager.setMessageRead(object);
            } else if ("send_talk_msg".equals(object.getName())) {
                messageManager.sendMessage(object);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = SSApplication.this;
        initWxApi();
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(getApplicationContext());
        // UserPrefs must be initialised before the putString on the next line.
        UserPrefs.init(this);
        // Overwrites the stored XINGE_TOKEN on every process start.
        UserPrefs.putString("XINGE_TOKEN", "");
        // Registration relies on the @Subscribe method onBusEvent above; EventBus delivers
        // BaseEvent posts to it from then on.
        EventBus.getDefault().register(this);

        LitePal.initialize(this);
        messageManager = new ApplicationHelper(SSApplication.this);
        messageManager.initBugly();
        messageManager.initEasemob();
        messageManager.registerNetworkReceiver();
        messageManager.initJPush();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.log(logTag, "onTerminate: ");
        // onTerminate runs only in emulated processes, so on devices the registration lasts for
        // the life of the process.
        EventBus.getDefault().unregister(this);
    }

    public static PChildInfo getCurrentChild() {
        return currentChild;
    }

    public static void setCurrentChild(PChildInfo currentChild) {
        SSApplication.currentChild = currentChild;
    }

    public static SSApplication getInstance() {
        return instance;
    }

    public static void registerActivity(Activity activity,String activityName){
        activityMap.put(activityName,activity);
    }

    /**
     * Finishes the named activity and drops it from the map. An unknown name does nothing. Any
     * exception is caught and ignored, and if finish throws, the entry stays in the map.
     */
    public static void destroyActivity(String activityName){
        Logger.log(logTag, "destoryActivity:"+activityName);
        try {
            if (activityMap.containsKey(activityName)){
                activityMap.get(activityName).finish();
                activityMap.remove(activityName);
            }
        }catch (Exception e){

        }
    }

    public static List<RecommendData> getRecommendList() {
        return recommendList;
    }

    private void initWxApi(){
        // The third argument true turns on the SDK's signature check. The static wxApi stays
        // available to other classes for the life of the process.
        wxApi = WXAPIFactory.createWXAPI(SSApplication.this, "YOUR_WECHAT_APP_ID", true);
        // App_ID
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
