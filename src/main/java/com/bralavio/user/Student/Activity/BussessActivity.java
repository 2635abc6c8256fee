/*
 * Hosts the student main screen: four tabs whose clicks swap fragments inside R.id.container, a
 * header with the student's name and avatar, and a press-back-twice exit. onCreate inflates the
 * layout, registers with EventBus, binds the views and creates the fragments. It then installs the
 * Handler and simulates a click on the mine tab so one tab is shown at start. onResume fetches the
 * student profile every time the screen comes back, and the request is held in a
 * CompositeDisposable that onDestroy clears. A failed profile request whose message contains 401
 * clears the stored login values.
 */
package com.bralavio.user.Student.Activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.Data.AtyContainer;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.SUserInfo;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.fragment2.ClassmatesFragment;
import com.bralavio.user.fragment2.HomeworkFragment;
import com.bralavio.user.fragment2.ProblemFragment;
import com.bralavio.user.fragment2.ShiguangFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BussessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mineIcon;
    private TextView mineLabel;
    private TextView titleText;
    private LinearLayout orderTab;
    private LinearLayout courseTab;
    private LinearLayout taskTab;
    private LinearLayout mineTab;
    private ImageView courseIcon;
    private ImageView taskIcon;
    private ImageView orderIcon;
    private TextView courseLabel;
    private TextView taskLabel;
    private TextView orderLabel;
    private RoundImageView avatarImage;
    private TextView nameText;
    private FragmentManager fragmentManager;

    //-------  Fragment ------
    private ShiguangFragment mineFragment;
    private ClassmatesFragment orderFragment;
    private HomeworkFragment courseFragment;
    private ProblemFragment taskFragment;

    /**
     * Static, so the flag is shared by every instance and outlives a single one. The first back
     * press sets it and the delayed 4000 message clears it.
     */
    private static boolean exitPending;

    private SUserInfo userInfo;
    /**
     * On the first back press this sets the flag, shows the prompt and posts message 4000 with a
     * 2000 ms delay; the handler clears the flag when it arrives. A second press before then
     * finishes this activity and every activity held by AtyContainer. Example: presses at 0 s and
     * 1.5 s exit, while presses at 0 s and 2.5 s only show the prompt twice. Relies on context and
     * handler, which onCreate sets.
     */
    private void exitOnDoubleBack() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(context, R.string.atyDevelop_exit_prompt, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(4000, 2000);
        } else {
            finish();
            AtyContainer.getInstance().finishAllActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key never reaches super.onKeyDown; only the double-press logic handles it.
            exitOnDoubleBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 加载Fragment
     */
    private void initFragments() {

        // Only constructs the fragments. onClick adds each one to the container the first time its
        // tab is chosen.
        courseFragment = new HomeworkFragment();
        taskFragment = new ProblemFragment();
        orderFragment = new ClassmatesFragment();
        mineFragment = new ShiguangFragment();
    }
    private void loadUserInfo() {
        // Added to disposables so onDestroy can dispose a request still in flight. Because this
        // runs on each onResume, the header is refreshed whenever the screen returns.
        disposables.add(RetrofitClient.getInstance().getApiService()
                .getStudentInfo(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>(){
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.debug("BussessActivity", "data = " + data);
                        JsonObject jsonObject = data.getData();
                        // A response without a data object leaves userInfo and the header
                        // unchanged. With one, userInfo is replaced, and the avatar click later
                        // passes its image URL.
                        if(jsonObject != null){
                            userInfo = (new Gson().fromJson(jsonObject, SUserInfo.class));
                            nameText.setText(userInfo.getName());
                            ImageLoader.load(context, userInfo.getImgUrl(), avatarImage);
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Only errors whose message contains 401 log out; other errors are ignored
                        // here. A null message is checked before contains is called.
                        if(e.getMessage() != null && e.getMessage().contains("401")){
                            logoutOnUnauthorized();
                        }
                    }
                }));
    }



    private void initViews() {
        // Every lookup assumes activity_bussess is already set, so this must run after
        // setContentView.
        mineTab = (LinearLayout) findViewById(R.id.tab_mine);
        orderTab = (LinearLayout) findViewById(R.id.tab_order);
        courseTab = (LinearLayout) findViewById(R.id.tab_course);
        taskTab = (LinearLayout) findViewById(R.id.tab_task);

        mineIcon = (ImageView) findViewById(R.id.icon_mine);
        orderIcon = (ImageView) findViewById(R.id.icon_order);
        courseIcon = (ImageView) findViewById(R.id.icon_course);
        taskIcon = (ImageView) findViewById(R.id.icon_task);

        titleText = (TextView) findViewById(R.id.tv_title);
        orderLabel = (TextView) findViewById(R.id.label_order);
        courseLabel = (TextView) findViewById(R.id.label_course);
        taskLabel = (TextView) findViewById(R.id.label_task);
        mineLabel = (TextView) findViewById(R.id.label_mine);

        avatarImage = (RoundImageView) findViewById(R.id.img_user_avatar);
        nameText = (TextView) findViewById(R.id.user_name);
        // The fragments must exist before any tab click, including the performClick at the end of
        // onCreate.
        initFragments();

        mineTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        courseTab.setOnClickListener(this);
        taskTab.setOnClickListener(this);

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSettingActivity.class);
                // Before the profile has loaded, userInfo is null and the settings screen opens
                // without the image extra.
                if(userInfo != null){
                    intent.putExtra("imageKey", userInfo.getImgUrl());
                }
                startActivity(intent);
            }
        });
    }

    @Subscribe
    public void onEventBackground(BaseEvent event) {
    }

    /**
     * Clears the stored token, vip id, child id and EasemobName and calls
     * CommonUtils.logoutEaseMob. It does not leave this screen.
     */
    private void logoutOnUnauthorized() {
        Logger.debug("MyErrorConsumer", "login fail");
        UserPrefs.setToken("");
        UserPrefs.setVipId("");
        UserPrefs.setChildId("");
        CommonUtils.logoutEaseMob();
        UserPrefs.putString("EasemobName", "");
    }

    /**
     * Puts all four tabs in the unselected state, so onClick only has to style the chosen one.
     */
    private void resetTabs(){
        mineTab.setSelected(false);
        orderTab.setSelected(false);
        courseTab.setSelected(false);
        taskTab.setSelected(false);
        mineIcon.setImageResource(R.drawable.icon_tab_mine);
        orderIcon.setImageResource(R.drawable.icon_tab_order);
        courseIcon.setImageResource(R.drawable.icon_tab_course);
        taskIcon.setImageResource(R.drawable.icon_tab_task);
        // Unselected labels are white.
        orderLabel.setTextColor(Color.WHITE);
        courseLabel.setTextColor(Color.WHITE);
        taskLabel.setTextColor(Color.WHITE);
        mineLabel.setTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View view) {
        // Each click uses one transaction. resetTabs runs first, then the chosen tab is styled and
        // its fragment is added if needed and shown while the other three are hidden; commit
        // applies it all together. A view id outside the four tabs clears every tab's selection
        // and commits an empty transaction.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        resetTabs();
        switch (view.getId()) {
            case R.id.tab_course: {
                titleText.setText(R.string.tab_course);
                courseLabel.setTextColor(getResources().getColor(R.color.theme_color));
                courseIcon.setImageResource(R.drawable.icon_tab_course_selected);
                courseTab.setSelected(true);
                // The isAdded check avoids adding the same fragment twice, which
                // FragmentTransaction rejects with an exception.
                if (!taskFragment.isAdded()) {
                    transaction.add(R.id.container, taskFragment);
                }
                transaction.show(taskFragment);
                transaction.hide(courseFragment);
                transaction.hide(orderFragment);
                transaction.hide(mineFragment);

            }

            break;

            case R.id.tab_order:
                titleText.setText(R.string.tab_order);
                orderLabel.setTextColor(getResources().getColor(R.color.theme_color));
                orderIcon.setImageResource(R.drawable.icon_tab_order_selected);
                orderTab.setSelected(true);
                if (!courseFragment.isAdded()) {
                    transaction.add(R.id.container, courseFragment);
                }
                transaction.show(courseFragment);
                transaction.hide(taskFragment);
                transaction.hide(orderFragment);
                transaction.hide(mineFragment);

                break;
            case R.id.tab_task:
                titleText.setText(R.string.tab_task);
                taskLabel.setTextColor(getResources().getColor(R.color.theme_color));
                taskIcon.setImageResource(R.drawable.icon_tab_task_selected);
                taskTab.setSelected(true);
                if (!orderFragment.isAdded()) {
                    transaction.add(R.id.container, orderFragment);
                }
                transaction.show(orderFragment);
                transaction.hide(courseFragment);
                transaction.hide(taskFragment);
                transaction.hide(mineFragment);
                break;
            case R.id.tab_mine:
                titleText.setText(R.string.tab_mine);
                mineLabel.setTextColor(getResources().getColor(R.color.theme_color));
                mineIcon.setImageResource(R.drawable.icon_tab_mine_selected);
                mineTab.setSelected(true);
                if (!mineFragment.isAdded()) {
                    transaction.add(R.id.container, mineFragment);
                }
                transaction.show(mineFragment);
                transaction.hide(taskFragment);
                transaction.hide(orderFragment);
                transaction.hide(courseFragment);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bussess);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        context = this;
        fragmentManager = getFragmentManager();
        initViews();


        // Created after initViews but before performClick. The only message it handles is 4000,
        // which closes the double-back window.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 4000:
                        exitPending = false;
                        break;
                }
            }
        };
        // A simulated click, so the screen opens on the mine tab with its fragment added. It must
        // come after fragmentManager and the fragments are set.
        mineTab.performClick();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // clear disposes every pending request, so no profile callback updates views after
        // destruction.
        disposables.clear();
    }
    /**
     * Field initialisers run before onCreate, so this exists even though it is declared after its
     * first use.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Handler handler;
    private Context context;

    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }
}
