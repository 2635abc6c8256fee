/*
 * Shows the exchange screen, where a user spends silver or gold coins on a treasure box and sees
 * an award list. onCreate wires the views, may show a one-time intro dialog and fetches the home
 * info. bindHomeInfo then picks the silver and gold boxes, enables each box only when the balance
 * covers its price, and refills the award list. Tapping an enabled box opens a confirm dialog
 * whose OK calls exchangeBox, which posts the draw request, shakes the coin icon and then swaps in
 * a reward or tip dialog. A single dialog field tracks the current dialog, and closing the reward
 * dialog posts an event that this activity receives to reload the home info.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavio.user.R;

import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.ExchangeHomeInfoData;
import com.bralavio.user.Parent.Data.ExchangeSuccessData;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.EventBusUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.ExchangeAwardAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自    述：兑换中心
 */

public class PExchangeCenterActivity extends BaseActivity {

    /**
     * Tag passed to Logger by both network calls in this activity.
     */
    private String logTag = "ExchangeCenterActivity";
    /**
     * Same object as this; kept so the anonymous listeners and callbacks can pass the activity as
     * a Context without the outer-class qualifier.
     */
    private Activity activity;

    private ImageView myGoodsButton, backButton;//我的物品；返回
    private TextView myGoodsText, awardHistoryText;
    private TextView silverCoinCountText, goldCoinCountText, mySilverCoinText, myGoldCoinText;//银币数量；金币数量；我的银币数量；我的金币数量
    private LinearLayout goldBoxLayout, silverBoxLayout;//金币宝箱；银币宝箱
    private RecyclerView awardRecyclerView;

    /**
     * Last successfully parsed home info; bindHomeInfo does nothing while it is null.
     */
    private ExchangeHomeInfoData exchangeHomeInfo;
    private ExchangeAwardAdapter awardAdapter;
    /**
     * The one list instance handed to the adapter in initViews; bindHomeInfo refills it in place
     * rather than assigning a new list, so the adapter keeps the same reference.
     */
    private List<ExchangeHomeInfoData.AwardListBean> awardList = new ArrayList<>();
    /**
     * Box entries picked by bindHomeInfo. They stay null until the first successful load, and
     * showExchangeConfirmDialog returns early on null, so box taps before then have no effect. A
     * later load without a box of one type leaves the old entry in place.
     */
    ExchangeHomeInfoData.BoxListBean silverBox, goldBox;

    /**
     * Whichever dialog is current: intro, confirm, reward or tip. Each new dialog replaces the
     * reference, and the click handlers read this field at click time, so they dismiss the dialog
     * held at that moment.
     */
    private Dialog dialog;
    /**
     * True from a confirm OK tap until the draw request finishes: after the shake on success, on a
     * failure status, or on a network error. While it is true, further OK taps are ignored.
     */
    private boolean exchanging = false;

    private void initEmpty() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_exchange_center);
        activity = this;
        // Registered here and unregistered in onDestroy so that onBusEvent receives the refresh
        // event posted by the reward dialog.
        EventBusUtils.register(this);
        initEmpty();
        // Views must be looked up before setClickListeners attaches handlers, and the adapter must
        // exist before the loaded data is bound.
        initViews();
        setClickListeners();
        showIntroDialog();
        loadHomeInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Dismissing the current dialog before the activity goes away keeps Android from reporting
        // a leaked window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        awardAdapter.dismissDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(final BaseEvent event) {
        // The reward dialog's OK posts this name; reloading refreshes the balances, box enablement
        // and award list after an exchange. ThreadMode.MAIN starts the reload on the UI thread.
        if ("EXCHANGE_INFI_UPFATE_DATE".equals(event.getName())) {
            loadHomeInfo();
        }
    }

    private void initViews() {
        myGoodsButton = findViewById(R.id.ib_home_my_goods);
        backButton = findViewById(R.id.img_back);
        myGoodsText = findViewById(R.id.ib_home_my_goods_text);
        awardHistoryText = findViewById(R.id.tx_award_history);
        silverBoxLayout = findViewById(R.id.layout_silver_box);
        goldBoxLayout = findViewById(R.id.layout_gold_box);
        awardRecyclerView = findViewById(R.id.recycler_exchange_home);

        silverCoinCountText = findViewById(R.id.tx_silver_box_coins);
        goldCoinCountText = findViewById(R.id.tx_gold_box_coins);
        mySilverCoinText = findViewById(R.id.tx_my_silver);
        myGoldCoinText = findViewById(R.id.tx_my_gold);

        awardAdapter = new ExchangeAwardAdapter(activity, awardList);
        awardRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        awardRecyclerView.setAdapter(awardAdapter);
    }

    //设置按钮监听
    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish leads to onDestroy, which closes any dialog still showing.
                finish();
            }
        });
        myGoodsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, PMyGoodsActivity.class));
            }
        });
        myGoodsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, PMyGoodsActivity.class));
            }
        });
        awardHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, PAwardHistoryActivity.class));
            }
        });
        silverBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each box handler reads the field when clicked, so it gets whatever bindHomeInfo
                // assigned last rather than the value at registration.
                showExchangeConfirmDialog(silverBox);
            }
        });
        goldBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExchangeConfirmDialog(goldBox);
            }
        });
    }

    //获取兑换二级界面信息
    private void loadHomeInfo() {
        // The loading indicator is dismissed in both the response and the error callbacks.
        showLoading("");
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        // vipId and token come from UserPrefs; the map is sent as a JSON body.
        RetrofitClient.getInstance().getApiService().getExchangeHomeInfo(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse bean) throws Exception {
                        Logger.log(logTag, "getExchangeHomeInfo data=" + bean);
                        dismissLoading();
                        // Comparing from the constant side sends a null status to the else branch
                        // instead of throwing.
                        if ("success".equals(bean.getStatus())) {
                            // The parsed data replaces the previous home info and is bound at
                            // once.
                            exchangeHomeInfo = gson.fromJson(bean.getData(), ExchangeHomeInfoData.class);
                            bindHomeInfo();
                        } else {
                            ToastUtils.showToast(activity, bean.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        Logger.log(logTag, "getExchangeHomeInfo throwable=" + t.getMessage());
                        dismissLoading();
                        ToastUtils.showToast(activity, getString(R.string.server_didnt_respond));
                    }
                });
    }

    //绑定兑换二级界面数据
    private void bindHomeInfo() {
        if (exchangeHomeInfo != null) {
            //宝箱数量
            if (exchangeHomeInfo.getBoxList() != null && exchangeHomeInfo.getBoxList().size() > 0) {
                // Type 1 is taken as silver and any other type as gold; if the list holds two
                // entries of one type, the later one wins.
                for (ExchangeHomeInfoData.BoxListBean boxList : exchangeHomeInfo.getBoxList()) {
                    if (boxList.getType() == 1) {//银币
                        silverBox = boxList;
                    } else {//金币
                        goldBox = boxList;
                    }
                }
            }
            if (silverBox != null) {
                // The box is enabled when the balance covers the box price. Otherwise it stays
                // disabled and uses box_bg01. A disabled layout does not deliver clicks, so the
                // confirm dialog cannot open.
                if (exchangeHomeInfo.getMySilverCoin() >= silverBox.getNum()) {
                    silverBoxLayout.setBackgroundResource(R.drawable.box_bg);
                    silverBoxLayout.setEnabled(true);
                } else {
                    silverBoxLayout.setBackgroundResource(R.drawable.box_bg01);
                    silverBoxLayout.setEnabled(false);
                }
                // Appending "" turns the number into a string; an int passed straight to setText
                // would be read as a string resource id.
                silverCoinCountText.setText(silverBox.getNum() + "");//银币个数
            }
            if (goldBox != null) {
                // Same rule as the silver box: a gold balance of 120 against a num of 100 enables
                // the layout, 80 disables it, and equal values also enable it.
                if (exchangeHomeInfo.getMyGoldCoin() >= goldBox.getNum()) {
                    goldBoxLayout.setBackgroundResource(R.drawable.box_bg);
                    goldBoxLayout.setEnabled(true);
                } else {
                    goldBoxLayout.setBackgroundResource(R.drawable.box_bg01);
                    goldBoxLayout.setEnabled(false);
                }
                goldCoinCountText.setText(goldBox.getNum() + "");
            }
            //我的银币、金币数量
            mySilverCoinText.setText(exchangeHomeInfo.getMySilverCoin() + "");
            myGoldCoinText.setText(exchangeHomeInfo.getMyGoldCoin() + "");

            // Clearing first means a null or empty award list from the server empties the screen
            // instead of keeping stale rows.
            awardList.clear();
            if (exchangeHomeInfo.getAwardList() != null && exchangeHomeInfo.getAwardList().size() > 0) {
                awardList.addAll(exchangeHomeInfo.getAwardList());
            }
            awardAdapter.notifyDataSetChanged();
        }
    }

    private void showIntroDialog() {
        // The dialog shows only while the preference is false, and the flag is set before showing,
        // so it appears on the first visit that reads it as false.
        boolean showIntro = UserPrefs.isShowInternalEx();
        if (!showIntro) {
            UserPrefs.setShowInternalEx(true);
            dialog = DialogUtils.showTitledDialog(activity, getString(R.string.exchage_introduce),
                    getString(R.string.i_know_it), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Restores full window opacity, then closes the dialog held in the
                            // field.
                            Window rentDoorWindow = getWindow();
                            WindowManager.LayoutParams lp = rentDoorWindow.getAttributes();
                            lp.alpha = 1.0f;
                            rentDoorWindow.setAttributes(lp);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    private void showExchangeConfirmDialog(final ExchangeHomeInfoData.BoxListBean boxListBean) {
        // Null means that box has not been loaded; no dialog opens.
        if (boxListBean == null) {
            return;
        }
        String exchageText;
        int coinIcon;
        // The count and the silver or gold character fill the placeholders of the formatted
        // string; type 1 also selects the s_gold_coin icon, any other type gold_coin.
        if (boxListBean.getType() == 1) {//银币
            exchageText = String.format(getString(R.string.spend_to_exchage), boxListBean.getNum() + "", "银", "银");
            coinIcon = R.drawable.s_gold_coin;
        } else {
            exchageText = String.format(getString(R.string.spend_to_exchage), boxListBean.getNum() + "", "金", "金");
            coinIcon = R.drawable.gold_coin;
        }
        // The listener passed here becomes the cancel action: it undoes the dimming that
        // createExchangeDialog applies and closes the current dialog.
        dialog = createExchangeDialog(activity, coinIcon, exchageText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Window rentDoorWindow = getWindow();
                WindowManager.LayoutParams lp = rentDoorWindow.getAttributes();
                lp.alpha = 1.0f;
                rentDoorWindow.setAttributes(lp);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, boxListBean);
        if (dialog != null) {
            dialog.show();
        }
    }

    //兑换
    private void exchangeBox(final ExchangeHomeInfoData.BoxListBean boxListBean,
                             final ImageView coinImageView) {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        // Sending the box's own type and num tells the request which box is bought.
        map.put("type", boxListBean.getType()); //类型 1：银币；其他：金币
        map.put("num", boxListBean.getNum()); //数量
        RetrofitClient.getInstance().getApiService().lotteryDraw(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse bean) throws Exception {
                        Logger.log(logTag, "useIntegral data=" + bean);
                        if ("success".equals(bean.getStatus())) {
                            //data
                            final ExchangeSuccessData successData = new Gson().fromJson(bean.getData(), ExchangeSuccessData.class);

                            // With repeat count 2 and REVERSE mode, the icon swings from -10 to 10
                            // degrees about its centre, back, and forward again: three passes of
                            // 250 ms, so about 750 ms before onAnimationEnd runs.
                            int treasureCount = 2;//震动次数
                            final RotateAnimation shakeAnimation = new RotateAnimation(-10, 10,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            shakeAnimation.setDuration(250);//设置动画持续时间
                            shakeAnimation.setRepeatCount(treasureCount);//设置重复次数
                            shakeAnimation.setRepeatMode(Animation.REVERSE);
                            coinImageView.startAnimation(shakeAnimation);
                            // The listener is attached after startAnimation; the animation only
                            // begins on the view's next drawn frame, so the end callback is still
                            // delivered.
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The flag clears only once the shake ends, so OK stays
                                    // blocked through the animation.
                                    exchanging = false;
                                    // This closes the confirm dialog without restoring window
                                    // opacity; the reward dialog's OK does that.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss(); //关闭原来的弹窗,兑换成功弹窗
                                    }
                                    String awardImageSrcUrl = "";//兑换图片网络地址
                                    int awardPicResId = 0;//兑换本地图片
                                    boolean showPic = false;//true显示本地图片；false显示网络图片
                                    // Silver rewards use the image URL from the response. Gold
                                    // rewards map jigsawNo to one of eight bundled drawables, and
                                    // any other value leaves the id at 0 while showPic is still
                                    // true.
                                    if (boxListBean.getType() == 1) {//银币
                                        awardImageSrcUrl = successData.getImg();
                                        showPic = false;
                                    } else {
                                        switch (successData.getJigsawNo()) {//兑换成功弹窗本地图片
                                            case "camera_1":
                                                awardPicResId = R.drawable.camera01;
                                                break;
                                            case "camera_2":
                                                awardPicResId = R.drawable.camera02;
                                                break;
                                            case "camera_3":
                                                awardPicResId = R.drawable.camera03;
                                                break;
                                            case "camera_4":
                                                awardPicResId = R.drawable.camera04;
                                                break;
                                            case "lamp_1":
                                                awardPicResId = R.drawable.lamp01;
                                                break;
                                            case "lamp_2":
                                                awardPicResId = R.drawable.lamp02;
                                                break;
                                            case "lamp_3":
                                                awardPicResId = R.drawable.lamp03;
                                                break;
                                            case "lamp_4":
                                                awardPicResId = R.drawable.lamp04;
                                                break;
                                        }
                                        showPic = true;
                                    }
                                    // For example, a name of A and a num of 3 give "Ax3".
                                    String exchangeResultString = successData.getName() + "x" + successData.getNum();
                                    dialog = DialogUtils.showRewardDialog(activity, successData.getTitle(), awardImageSrcUrl, awardPicResId,
                                            exchangeResultString, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Window rentDoorWindow = activity.getWindow();
                                                    WindowManager.LayoutParams lp = rentDoorWindow.getAttributes();
                                                    lp.alpha = 1.0f;
                                                    rentDoorWindow.setAttributes(lp);
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();//关闭兑换成功弹窗,刷新兑换界面
                                                    }
                                                    // Posting the event makes onBusEvent reload the home
                                                    // info, so the new balances and box states appear.
                                                    EventBus.getDefault().post(new BaseEvent("EXCHANGE_INFI_UPFATE_DATE"));
                                                }
                                            }, showPic);
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        } else {//兑换失败
                            // Any non-success status ends the exchange and replaces the confirm
                            // dialog with a tip dialog, whose OK restores the window opacity.
                            exchanging = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss(); //关闭原来的弹窗
                            }
                            dialog = DialogUtils.showTipDialog(activity, getString(R.string.now_is_testing),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Window rentDoorWindow = activity.getWindow();
                                            WindowManager.LayoutParams lp = rentDoorWindow.getAttributes();
                                            lp.alpha = 1.0f;
                                            rentDoorWindow.setAttributes(lp);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();//关闭兑换失败弹窗
                                            }
                                        }
                                    });
                            if (dialog != null) {
                                dialog.show();
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        Logger.log(logTag, "useIntegral throwable=" + t.getMessage());
                        // On a network error the flag clears but the confirm dialog stays open, so
                        // the user can press OK again or close it.
                        exchanging = false;
                        ToastUtils.showToast(activity, getString(R.string.server_didnt_respond));
                    }
                });
    }

    //创建兑换弹窗
    public Dialog createExchangeDialog(final Activity activity,
                                       int coinIcon,
                                       String exchangeText,
                                       View.OnClickListener listener,
                                       final ExchangeHomeInfoData.BoxListBean boxListBean) {
        Dialog dialog;
        // A new confirm dialog may exchange again, even if an earlier one was closed mid-shake.
        exchanging = false;
        // The dialog is shown before its size and content are set, so those changes are applied to
        // the window of a dialog that is already showing.
        final AlertDialog exchangeDialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        exchangeDialog.show();

        //设置弹窗大小
        WindowManager.LayoutParams params = exchangeDialog.getWindow().getAttributes();
        // 322 dp is converted to pixels for the screen density, giving a square dialog.
        params.width = DisplayUtils.dp2px(activity, 322);
        params.height = DisplayUtils.dp2px(activity, 322);
        exchangeDialog.getWindow().setAttributes(params);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_exchage_to_buy_goods, null);

        // With both cancel options off, back presses and outside touches do nothing; the back
        // image, the cancel text or an exchange outcome are the only ways this dialog closes.
        exchangeDialog.setCanceledOnTouchOutside(false);//是否点击窗口外消失
        exchangeDialog.setCancelable(false);
        exchangeDialog.setContentView(contentView);
        ImageView exchangeDialogBack = contentView.findViewById(R.id.img_back);
        final ImageView exchangeDialogIcon = contentView.findViewById(R.id.iv_img);
        TextView exchangeTxt = contentView.findViewById(R.id.tv_exchage_txt);
        TextView exchangeCancel = contentView.findViewById(R.id.tv_exchage_cancel);
        TextView exchangeOk = contentView.findViewById(R.id.tv_exchage_ok);
        dialog = exchangeDialog;

        exchangeDialogIcon.setImageResource(coinIcon);
        exchangeTxt.setText(exchangeText + "");

        //背景亮度
        Window rentDoorWindow = activity.getWindow();
        WindowManager.LayoutParams lp = rentDoorWindow.getAttributes();
        // Alpha 0.2 dims the activity window behind the dialog. The back and cancel handlers, and
        // the reward and tip dialogs, set it back to 1.0.
        lp.alpha = 0.2f;
        rentDoorWindow.setAttributes(lp);

        //监听
        exchangeDialogBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Window rentDoorWindow = activity.getWindow();
                WindowManager.LayoutParams lp = rentDoorWindow.getAttributes();
                lp.alpha = 1.0f;
                rentDoorWindow.setAttributes(lp);
                // This dismisses exchangeDialog directly, whatever the activity's dialog field holds at
                // that moment.
                AlertDialog dialog = exchangeDialog;
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Cancel uses the caller's listener, which closes the dialog in the activity field; after
        // showExchangeConfirmDialog stores the result, that is this same dialog.
        exchangeCancel.setOnClickListener(listener);//取消
        exchangeOk.setOnClickListener(new View.OnClickListener() {//兑换
            @Override
            public void onClick(View v) {
                // The guard drops repeat taps while a request or its shake is running;
                // exchangeDialogIcon is passed on so exchangeBox can shake it.
                if (exchanging) {
                    return;
                }
                exchanging = true;
                exchangeBox(boxListBean, exchangeDialogIcon);
            }
        });

        // The returned dialog is always exchangeDialog; the caller stores it in the activity
        // field.
        return dialog;
    }
}
