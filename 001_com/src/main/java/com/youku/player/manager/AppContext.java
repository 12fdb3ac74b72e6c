/*
 * Process-wide singleton that holds the app context and play parameters, tracks whether the app is
 * in the foreground, and refetches player config when the network changes. init must run before
 * getInstance, getContext, getSystemService or startService, because they read the static
 * instance. Activity notifications count foreground activities and set start parameters on the
 * first one, then post updateAppState to the instance's handler. Screen broadcasts keep the lock
 * and screen flags and feed the same path. Network changes reach update through the observable and
 * schedule a config fetch five seconds later.
 */
package com.youku.player.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.PowerManager;

import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.task.AsyncTask;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.TimerUtil;
import com.youku.player.common.DeviceConstants;
import com.youku.player.common.PlayerNetwork;
import com.youku.player.entity.PlayAuthrConfig;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.utils.DeviceInfo;
import com.youku.player.utils.PackageUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AppContext implements Observer {
    private static final String TAG = "AppContext";

    /**
     * Stays null until the first init call, so the static accessors throw if they are used
     * earlier.
     */
    private static AppContext _instance = null;
    private Context _context = null;
    public static final String YOUKU_VIDEO_PLAYER_PACKAGE_NAME = "com.youku.player";
    public PlayDataParams playParams;

    public PlayAuthrConfig config = new PlayAuthrConfig(0);
    public int isSupportH265Device = 0;

    private boolean isRunningForeground = false;
    private boolean isAppNormalStart = false;
    /**
     * Incremented for each foreground notification and reset to 0 only by
     * resetForegroundActivityCountWhenNeed. The step to 1 triggers the start parameters, and a
     * value of 0 makes the screen receiver ignore broadcasts.
     */
    private int mForegroundActivityCount = 0;
    /**
     * Counts transitions into the foreground. Only the first, when it comes with a non-null
     * activity, logs the activity class.
     */
    private int mActiveTime = 0;
    private boolean mIsNewUser = false;
    private String mStartId = "";
    private String mEnterId = "";
    /**
     * Keeps resetParamsWhenAppStart to one run until resetForegroundActivityCountWhenNeed clears
     * this flag.
     */
    private boolean hasSetAppStartParams = false;

    private AppContext() {
    }

    /**
     * Only the first call stores the context and params, starts the runtime timer, fetches
     * player config and starts following the screen state. Later calls rerun _init only, and
     * their context and params are ignored.
     */
    public static synchronized void init(Context context, PlayDataParams params) {
        LG.d(TAG, "App init context : " + context + " ,instance : " + _instance);
        if (_instance == null) {
            LG.d(TAG, "App init success");
            _instance = new AppContext();
            _instance._context = context;
            _instance.playParams = params;
            // The runtime timer starts at first init. enterBackground pauses it and
            // enterForeground restarts it, and getAppRunTime reads its duration.
            TimerUtil.getTimerByTag("com.youku.app.tag.app_runtime").start();
            _instance._init();
            _instance.fetchPlayerConfig();
            _instance.initScreenState();
            _instance.registerScreenStateReceiver();
        } else {
            LG.d(TAG, "App init failed");
            // A repeat call refreshes common params, device info and DeviceConstants. The network
            // receiver is not registered again while mNetworkObserver is set.
            _instance._init();
        }
    }

    /**
     * 获取必要手机信息
     */
    private void initCommonParams() {
        LG.d(TAG, "initCommonParams");
        PackageInfo info = PackageUtils.getPackageInfo();
        // When package info is unavailable, an empty version name is passed.
        URLContainer.initCommonParams(info != null ? info.versionName : "");
    }

    /**
     * Each setup step has its own try block, so a failure in one is printed and the later steps
     * still run.
     */
    private void _init() {
        initCommonParams();

        try {
            // Goes through _instance, which init assigns before calling _init.
            DeviceInfo.getInfo(_instance._context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            URLContainer.initServer(
                    ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN,
                    ReleaseConfig.PLAYER_SDK_HOST_CIBN);
            // Registration happens only while no observer is held. release clears the field, so a
            // later _init can register again.
            if (mNetworkObserver == null) {
                mNetworkObserver = new PlayerNetwork.NetworkObserver();
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                _context.registerReceiver(mNetworkObserver, filter);
                // Adding this object as an observer routes connectivity changes to update().
                PlayerNetwork.NetworkObservable.getInstance().addObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DeviceConstants.initInstance(_context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchPlayerConfig() {
        LG.d(TAG, "fetchPlayerConfig");
        // A fetch starts, on a separate thread from ThreadTools, only when the saved UA check
        // fails. Otherwise the method does nothing.
        if (!PlayerUACheckUtils.checkSaveUAIsValid(_context)) {
            ThreadTools
                    .getInstance()
                    .startNormalThread(new PlayerDecodeInitTask(), "fetchPlayerConfig");
        }
    }

    private void initScreenState() {
        // Reads the initial screen state once. From then on, the SCREEN_ON and SCREEN_OFF
        // broadcasts keep mIsScreenOn current.
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mIsScreenOn = powerManager.isScreenOn();
    }

    public static AppContext getInstance() {
        return _instance;
    }

    public static Context getContext() {
        return _instance._context;
    }

    public String getDataDir() {
        return _context.getApplicationInfo().dataDir;
    }

    public void setNewUser(boolean isNewUser) {
        this.mIsNewUser = isNewUser;
    }

    public boolean isNewUser() {
        return this.mIsNewUser;
    }

    public void setEnterId(String id) {
        mEnterId = id;
    }

    public String getEnterId() {
        return mEnterId;
    }

    public void setStartId(String id) {
        mStartId = id;
    }

    public String getStartId() {
        return mStartId;
    }

    /**
     * Checks the top task from getRunningTasks(1). Returns true only when that task's top activity
     * belongs to this package and the broadcast flags say the screen is not locked. An empty task
     * list gives false.
     */
    private boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) _context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
                .getRunningTasks(1);
        if (runningTasks.size() > 0) {
            LG.d(TAG, "topActivity:" + runningTasks.get(0).topActivity);
            if (_context.getPackageName().equals(
                    runningTasks.get(0).topActivity.getPackageName())) {
                return !isScreenLocked();
            }
        }
        return false;
    }

    /**
     * Moves to the background only when currently foreground, not the top activity, and the
     * notification is a background one. Moves to the foreground on any foreground notification
     * while in the background. Other cases keep the state; for example, a background notification
     * while still top leaves the app in the foreground. The method is synchronized, so the check
     * and the change happen as one step.
     */
    private synchronized void updateAppState(final Activity activity,
            boolean isForeground) {
        boolean isTop = isTopActivity();
        LG.d(
                TAG,
                "updateAppState, isTop:" + isTop + ", foreground:"
                        + isForeground
                        + (activity == null ? "" : activity.getClass().getName()));
        if (isRunningForeground && !isTop && !isForeground) {
            enterBackground();
        } else if (!isRunningForeground && isForeground) {
            enterForeground(activity);
        }
    }

    private void enterBackground() { // 切换到后台的处理
        isRunningForeground = false;
        // 更改APP 停留时间的时间
        TimerUtil.getTimerByTag("com.youku.app.tag.app_runtime").pause();
        // Leaving the foreground clears the enter id to an empty string.
        resetEnterIdWhenEnterBackgroud();

        LG.d(TAG, "duration:" + TimerUtil.getTimerByTag("com.youku.app.tag.app_runtime").getDuration());

    }

    private void enterForeground(Activity activity) { // 切换到前台的处理
        LG.d(TAG, "enterForeground");
        isRunningForeground = true;
        // 更改APP 停留时间的时间
        TimerUtil.getTimerByTag("com.youku.app.tag.app_runtime").restart();

        mActiveTime++;
        if (mActiveTime == 1 && activity != null) {

            LG.d(TAG, "activity:" + activity.getClass().getName());
        }
        if (mForegroundActivityCount != 1) {
        }

    }

    public static Object getSystemService(String name) {
        return _instance._context.getSystemService(name);
    }

    public static void startService(Intent intent) {
        _instance._context.startService(intent);
    }

    public void onActivityStateChanged(final Activity activity,
            final boolean foreground) {
        onActivityStateChanged(activity, foreground, false);
    }

    /**
     * The start-log check runs at once on the calling thread, while the state update is posted. A
     * destroy delays the update by 500 ms, so a foreground notification posted within that window
     * with no delay runs before it.
     */
    private void onActivityStateChanged(final Activity activity,
            final boolean foreground, boolean destroy) {
        checkToSendAppStartLog(foreground, activity);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAppState(activity, foreground);
                LG.i(TAG, "App is running foreground?"
                        + isRunningForeground);
                if (!isRunningForeground) {
                    LG.i(TAG, "App has run "
                            + (getAppRunTime() / 1000)
                            + " second(s)");
                }
            }
        }, destroy ? 500 : 0);

    }

    /**
     * Created during construction, so it is bound to the Looper of the thread that calls init, and
     * that thread must have a Looper or the constructor throws.
     */
    Handler mHandler = new Handler();

    private void checkToSendAppStartLog(boolean isForeground, Activity activity) {
        // Background notifications do not change the count.
        if (!isForeground) {
            return;
        }

        mForegroundActivityCount++;
        LG.d(TAG, "mForegroundActivityCount:"
                + mForegroundActivityCount);
        // Only the first counted foreground notification sets the start parameters. The log line
        // records nothing else.
        if (mForegroundActivityCount == 1) {
            resetParamsWhenAppStart(activity);
            LG.d(TAG, "App start log, url = 1002, memo = 1");
        }
    }

    private void resetParamsWhenAppStart(Activity activity) {
        if (hasSetAppStartParams) {
            return;
        }
        // Any gen type other than UID_GEN_TYPE_LOCAL_SAVED marks a new user.
        setNewUser(DeviceConstants.getInstance().getGenType() != DeviceConstants.UID_GEN_TYPE_LOCAL_SAVED);
        setStartId(StringUtil.toString(System.currentTimeMillis()));
        hasSetAppStartParams = true;
    }

    /**
     * Value comes from the shared runtime timer. The log divides it by 1000 to show seconds.
     */
    public long getAppRunTime() {
        return TimerUtil.getTimerByTag("com.youku.app.tag.app_runtime").getDuration();
    }

    /**
     * Registered on the stored context for screen on, screen off and user-present broadcasts, and
     * handled by ScreenStateReceiver.
     */
    private void registerScreenStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        _context.registerReceiver(new ScreenStateReceiver(), filter);
    }

    /**
     * True after SCREEN_OFF and false after SCREEN_ON or USER_PRESENT. isTopActivity reads it, so
     * a locked screen never counts as the top activity.
     */
    private boolean isScreenLocked = false;
    public static final int SCREEN_STATE_IDLE = -1;
    public static final int SCREEN_STATE_OFF = 0;
    public static final int SCREEN_STATE_ON = 1;
    public static final int SCREEN_STATE_USER_PRESENT = 2;

    public boolean isScreenLocked() {
        return isScreenLocked;
    }

    private OnScreenStateNotifyListener mOnScreenStateNotifyListener;

    public void setOnScreenStateChangedListener(
            OnScreenStateNotifyListener listener) {
        mOnScreenStateNotifyListener = listener;
    }

    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int screenState = SCREEN_STATE_OFF;
            boolean isUnlocked = false;
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenState = SCREEN_STATE_OFF;
                isScreenLocked = true;

                mIsScreenOn = false;
                mIsUserPresent = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenState = SCREEN_STATE_ON;
                isScreenLocked = false;

                mIsScreenOn = true;

            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                screenState = SCREEN_STATE_USER_PRESENT;
                isScreenLocked = false;
                isUnlocked = true;

                mIsUserPresent = true;

            }

            // Stored before the early returns, so isUserPresent tracks every broadcast even when
            // no activity is counted or the process name differs.
            mScreenState = screenState;

            if (mForegroundActivityCount <= 0) {
                return;
            }

            String processName = getCurProcessName(context);
            // Continues only in the process whose name equals the package constant. A null process
            // name fails equals and returns here.
            if (!YOUKU_VIDEO_PLAYER_PACKAGE_NAME.equals(processName)) {
                return;
            }

            // Only USER_PRESENT reports foreground; SCREEN_ON and SCREEN_OFF report background.
            // Example: SCREEN_OFF sets isScreenLocked, so isTopActivity returns false and a
            // foreground app enters the background. A USER_PRESENT also passes through
            // checkToSendAppStartLog and raises mForegroundActivityCount.
            onActivityStateChanged(null, !isScreenLocked && isUnlocked);
            if (null != mOnScreenStateNotifyListener) {
                mOnScreenStateNotifyListener
                        .onScreenStateNotify(screenState);
            }
        }
    }

    public interface OnScreenStateNotifyListener {
        public void onScreenStateNotify(int screenState);
    }

    /**
     * Starts as USER_PRESENT, so isUserPresent is true before any broadcast arrives.
     */
    private int mScreenState = SCREEN_STATE_USER_PRESENT;

    public void updateEnterIdIfNeed(int source) {
        if (isRunningForeground) {
            return;
        }

    }

    private void resetEnterIdWhenEnterBackgroud() {
        setEnterId("");
    }

    /**
     * Clears the count, the start-parameter guard and the normal-start flag, so the next
     * foreground notification is handled as an app start.
     */
    public void resetForegroundActivityCountWhenNeed() {
        mForegroundActivityCount = 0;
        hasSetAppStartParams = false;
        isAppNormalStart = false;
    }

    /**
     * Read from the power manager at init, then kept by SCREEN_ON and SCREEN_OFF broadcasts.
     */
    private boolean mIsScreenOn = false;
    /**
     * Starts true. SCREEN_OFF clears it and only USER_PRESENT sets it again, so after off then on,
     * isScreenEnable stays false until USER_PRESENT arrives.
     */
    private boolean mIsUserPresent = true;

    /**
     * Depends only on the last broadcast. For example, a SCREEN_ON after USER_PRESENT makes this
     * false while mIsUserPresent stays true.
     */
    public boolean isUserPresent() {
        return mScreenState == SCREEN_STATE_USER_PRESENT;
    }

    /**
     * 是否屏幕处于可用状态
     */
    public boolean isScreenEnable() {
        return mIsScreenOn && mIsUserPresent;
    }

    public void onActivityDestory(final Activity activity,
            boolean isAppNormalStart) {
        // Reports the activity as leaving, with the destroy flag, so the state update runs 500 ms
        // later. The parameter isAppNormalStart hides the field of the same name.
        onActivityStateChanged(activity, false, true);
        if (this.isAppNormalStart && !isAppNormalStart) {
        }

    }

    public boolean isAppNormalStart() {
        return isAppNormalStart;
    }

    private YoukuPlayerClient playerClient;

    /**
     * getPlayerClient checks for null without the lock, and this synchronized method checks again,
     * so concurrent first calls build one client. The client is built from the versions held by
     * DeviceConstants, which _init initializes.
     */
    private synchronized void initPlayerClient() {
        if (null == playerClient)
            playerClient = new YoukuPlayerClient(
                    DeviceConstants.getInstance().mAppVersion,
                    DeviceConstants.getInstance().mSystemVersion);
    }

    public YoukuPlayerClient getPlayerClient() {
        if (null == playerClient)
            initPlayerClient();
        return playerClient;
    }

    /**
     * Unregisters the network receiver and observer, and nulls the field so a later _init can
     * register them again. Any exception is printed.
     */
    public void release() {
        try {
            if (mNetworkObserver != null) {
                _context.unregisterReceiver(mNetworkObserver);
                mNetworkObserver = null;
                PlayerNetwork.NetworkObservable.getInstance().deleteObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelTask(AsyncTask<?, ?, ?> task) {
        // Tasks that are null or already finished are left alone. Any other task is cancelled with
        // interruption allowed.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    private PlayerNetwork.NetworkObserver mNetworkObserver;

    @Override
    public void update(Observable o, Object arg) {
        int netType = PlayerNetwork.NetworkObservable.getInstance().getCurrentNettype();
        LG.d(TAG, "network changed. update player config. currentNetType : " + netType);
        // Net types -1 and 0 skip all work.
        if (netType == -1 || netType == 0) {
            return;
        }

        // The config fetch is deferred five seconds on mHandler, while device info and common
        // params refresh right away on the notifying thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePlayerConfig();
            }
        }, 5 * 1000);

        DeviceInfo.getInfo(_instance._context);
        initCommonParams();
    }

    public  void updatePlayerConfig() {
        LG.d(TAG, "updatePlayerConfig");
        // Goes through fetchPlayerConfig, so a fetch still happens only when the saved UA check
        // fails.
        fetchPlayerConfig();
    }

    /**
     * Finds the process whose pid matches this one among the running processes and returns its
     * name, or null if none matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;

    }

}
