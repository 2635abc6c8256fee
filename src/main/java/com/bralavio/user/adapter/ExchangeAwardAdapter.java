/*
 * Binds award rows for a jigsaw-exchange screen and runs two server requests from them.
 * bindItemData shows each award's piece progress. At four or more piece types it shows an exchange
 * button; below that it shows a row of per-piece icons. bindItemView wires the buttons: exchange
 * sends the award id through exchangeAward, while the jigsaw button opens a picker where the user
 * selects exactly five pieces across three slots, and confirm hands that selection to useJigsaw.
 * Every dialog shown is stored in the single dialog field, so each new one replaces the previous
 * reference, and successful requests post a BaseEvent on EventBus so subscribers can reload.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavio.user.R;

import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PMyGoodsDetailActivity;
import com.bralavio.user.Parent.Data.ExchangeHomeInfoData;
import com.bralavio.user.Parent.Data.ExchangeSuccessData;
import com.bralavio.user.Parent.Data.SelectJigsawListBean;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeAwardAdapter extends BaseAdapter2<ExchangeHomeInfoData.AwardListBean> {
    /**
     * Log tag shared by both network callbacks.
     */
    private String tag = "GoodsListAdapter";
    /**
     * Host activity, used to build dialogs, look up strings and change its window alpha for
     * dimming.
     */
    private Activity activity;
    /**
     * Holds whichever dialog was shown last (reward, tip or jigsaw picker); show paths overwrite
     * it and dismiss paths read it, so callbacks act on the current dialog rather than necessarily
     * the one they created.
     */
    private Dialog dialog;

    public ExchangeAwardAdapter(Activity activity, List<ExchangeHomeInfoData.AwardListBean> awardListBeans) {
        // Each row inflates item_home_exchange_award through the base adapter.
        super(activity, R.layout.item_home_exchange_award, awardListBeans);
        this.activity = activity;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, ExchangeHomeInfoData.AwardListBean data, int position) {

        // The title combines the award name with progress as a count over four, e.g. three piece
        // types collected gives "3/4"; a blank name clears the title instead.
        if (!TextUtils.isEmpty(data.getAwardName())) {
            holder.setText(R.id.tv_goods_name, String.format(getContext().getString(R.string.jigsaw_collection), data.getAwardName(), data.getJigsawTypeNum() + "/4"));
        } else {
            holder.setText(R.id.tv_goods_name, "");
        }


        // Four or more collected piece types count as complete: the exchange button replaces the
        // piece row, and the icon switches to the completed lamp image when the name contains the
        // 台灯 substring, or to the camera image otherwise.
        if (data.getJigsawTypeNum() >= 4) {
            holder.setVisibility(R.id.ll_ex_btn, View.VISIBLE);
            holder.setVisibility(R.id.ll_jigsaw_btn, View.GONE);
            if (data.getAwardName() != null && data.getAwardName().contains("台灯")) {
                holder.setImageResource(R.id.iv_award_icon, R.mipmap.ic_lamp_complete_mipmap);
            } else {
                holder.setImageResource(R.id.iv_award_icon, R.mipmap.ic_camera_complete_mipmap);
            }
        } else {
            holder.setVisibility(R.id.ll_ex_btn, View.GONE);
            holder.setVisibility(R.id.ll_jigsaw_btn, View.VISIBLE);
            // Each piece entry updates only the slot its jigsaw number names, and the name test
            // picks lamp_ or camera_ numbering. A positive count shows the coloured icon with a
            // badge such as "x2"; a zero count shows the gray icon and hides the badge.
            if (!data.getJigsawList().isEmpty()) {
                for (int i = 0; i < data.getJigsawList().size(); i++) {
                    ExchangeHomeInfoData.AwardListBean.JigsawListBean jigsawListBean = data.getJigsawList().get(i);
                    if (data.getAwardName() != null && data.getAwardName().contains("台灯")) {
                        if ("lamp_1".equals(jigsawListBean.getJigsawNo())) {
                            if (jigsawListBean.getJigsawNum() > 0) {
                                holder.setImageResource(R.id.btn_jigsaw_1, R.mipmap.ic_lamp_1_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_1, View.VISIBLE);
                                holder.setText(R.id.tv_jigsaw_1, "x" + jigsawListBean.getJigsawNum());
                            } else {
                                holder.setImageResource(R.id.btn_jigsaw_1, R.mipmap.ic_lamp_1_gray_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_1, View.GONE);
                                holder.setText(R.id.tv_jigsaw_1, "");
                            }
                        }

                        if ("lamp_2".equals(jigsawListBean.getJigsawNo())) {
                            if (jigsawListBean.getJigsawNum() > 0) {
                                holder.setImageResource(R.id.btn_jigsaw_2, R.mipmap.ic_lamp_2_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_2, View.VISIBLE);
                                holder.setText(R.id.tv_jigsaw_2, "x" + jigsawListBean.getJigsawNum());
                            } else {
                                holder.setImageResource(R.id.btn_jigsaw_2, R.mipmap.ic_lamp_2_gray_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_2, View.GONE);
                                holder.setText(R.id.tv_jigsaw_2, "");
                            }
                        }

                        if ("lamp_3".equals(jigsawListBean.getJigsawNo())) {
                            if (jigsawListBean.getJigsawNum() > 0) {
                                holder.setImageResource(R.id.btn_jigsaw_3, R.mipmap.ic_lamp_3_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_3, View.VISIBLE);
                                holder.setText(R.id.tv_jigsaw_3, "x" + jigsawListBean.getJigsawNum());
                            } else {
                                holder.setImageResource(R.id.btn_jigsaw_3, R.mipmap.ic_lamp_3_gray_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_3, View.GONE);
                                holder.setText(R.id.tv_jigsaw_3, "");
                            }
                        }

                        if ("lamp_4".equals(jigsawListBean.getJigsawNo())) {
                            if (jigsawListBean.getJigsawNum() > 0) {
                                holder.setImageResource(R.id.btn_jigsaw_4, R.mipmap.ic_lamp_4_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_4, View.VISIBLE);
                                holder.setText(R.id.tv_jigsaw_4, "x" + jigsawListBean.getJigsawNum());
                            } else {
                                holder.setImageResource(R.id.btn_jigsaw_4, R.mipmap.ic_lamp_4_gray_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_4, View.GONE);
                                holder.setText(R.id.tv_jigsaw_4, "");
                            }
                        }
                    } else {
                        // Camera pieces map onto the same four slot views that lamp pieces use.
                        if ("camera_1".equals(jigsawListBean.getJigsawNo())) {
                            if (jigsawListBean.getJigsawNum() > 0) {
                                holder.setImageResource(R.id.btn_jigsaw_1, R.mipmap.ic_camera_1_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_1, View.VISIBLE);
                                holder.setText(R.id.tv_jigsaw_1, "x" + jigsawListBean.getJigsawNum());
                            } else {
                                holder.setImageResource(R.id.btn_jigsaw_1, R.mipmap.ic_camera_1_gray_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_1, View.GONE);
                                holder.setText(R.id.tv_jigsaw_1, "");
                            }
                        }

                        if ("camera_2".equals(jigsawListBean.getJigsawNo())) {
                            if (jigsawListBean.getJigsawNum() > 0) {
                                holder.setImageResource(R.id.btn_jigsaw_2, R.mipmap.ic_camera_2_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_2, View.VISIBLE);
                                holder.setText(R.id.tv_jigsaw_2, "x" + jigsawListBean.getJigsawNum());
                            } else {
                                holder.setImageResource(R.id.btn_jigsaw_2, R.mipmap.ic_camera_2_gray_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_2, View.GONE);
                                holder.setText(R.id.tv_jigsaw_2, "");
                            }
                        }

                        if ("camera_3".equals(jigsawListBean.getJigsawNo())) {
                            if (jigsawListBean.getJigsawNum() > 0) {
                                holder.setImageResource(R.id.btn_jigsaw_3, R.mipmap.ic_camera_3_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_3, View.VISIBLE);
                                holder.setText(R.id.tv_jigsaw_3, "x" + jigsawListBean.getJigsawNum());
                            } else {
                                holder.setImageResource(R.id.btn_jigsaw_3, R.mipmap.ic_camera_3_gray_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_3, View.GONE);
                                holder.setText(R.id.tv_jigsaw_3, "");
                            }
                        }

                        if ("camera_4".equals(jigsawListBean.getJigsawNo())) {
                            if (jigsawListBean.getJigsawNum() > 0) {
                                holder.setImageResource(R.id.btn_jigsaw_4, R.mipmap.ic_camera_4_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_4, View.VISIBLE);
                                holder.setText(R.id.tv_jigsaw_4, "x" + jigsawListBean.getJigsawNum());
                            } else {
                                holder.setImageResource(R.id.btn_jigsaw_4, R.mipmap.ic_camera_4_gray_mipmap);
                                holder.setVisibility(R.id.tv_jigsaw_4, View.GONE);
                                holder.setText(R.id.tv_jigsaw_4, "");
                            }
                        }
                    }

                }
            }
        }

        // The detail label is underlined so it reads as a link; its click, bound in bindItemView,
        // opens the detail page.
        holder.setText(R.id.tv_goods_label, String.format(getContext().getString(R.string.award_detail), data.getAwardName()));
        TextView textView = (TextView) holder.getView(R.id.tv_goods_label);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Stock is concatenated with an empty string so it fills the resource's placeholder as
        // text.
        holder.setText(R.id.tv_stock, String.format(getContext().getString(R.string.award_stock), data.getStock() + ""));
    }


    @Override
    public void bindItemView(BaseViewHolder holder, ExchangeHomeInfoData.AwardListBean data, int position) {
        // Each listener captures this row's data, so a click acts on the award bound at this
        // position.
        holder.setViewClickListener(R.id.tv_ex_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeAward(data);
            }
        });

        holder.setViewClickListener(R.id.tv_jigsaw_ex_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the piece picker; the merge request is sent only from the picker's confirm
                // button.
                showJigsawDialog(data);
            }
        });

        holder.setViewClickListener(R.id.tv_goods_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PMyGoodsDetailActivity.class);
                // The detail page receives the award's URL under the goods_url extra.
                intent.putExtra("goods_url", data.getDetailUrl() + "");
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Requests exchange of a completed award by sending the member id and award id as a JSON body
     * with the stored token. On success it shows a reward dialog; for any other status it shows a
     * tip dialog.
     */
    private void exchangeAward(ExchangeHomeInfoData.AwardListBean awardListBean) {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        map.put("awardId", awardListBean.getAwardId());

        RetrofitClient.getInstance().getApiService().exchangeAward(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(final ApiResponse response) throws Exception {
                        LogUtils.log(tag, "exchangeAward data=" + response);
                        // Only the literal status "success" counts; any other status, including
                        // null, takes the tip-dialog branch.
                        if ("success".equals(response.getStatus())) {
                            ExchangeSuccessData successData = new Gson().fromJson(response.getData(), ExchangeSuccessData.class);
                            // Reward text joins name and count, e.g. name "A" and num 2 give
                            // "Ax2". Here the response's image URL is passed with 0 in the
                            // resource-id position, the reverse of what useJigsaw passes.
                            dialog = DialogUtils.showRewardDialog(activity, successData.getTitle(), successData.getImg(),
                                    0, successData.getName() + "x" + successData.getNum(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }, false);
                            if (dialog != null) {
                                dialog.show();
                            }
                            // Tells subscribers that the exchange data changed so the award list
                            // can be reloaded.
                            EventBus.getDefault().post(new BaseEvent("EXCHANGE_INFI_UPFATE_DATE"));
                        } else {
                            // The tip dialog's button restores the activity to full opacity before
                            // closing it.
                            dialog = DialogUtils.showTipDialog(activity, activity.getString(R.string.pls_loterry_jigsaw), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Window window = activity.getWindow();
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    params.alpha = 1f;
                                    window.setAttributes(params);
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
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures only log and show a toast; no dialog is shown and the field is
                        // left unchanged.
                        LogUtils.log(tag, "exchangeAward throwable=" + throwable.getMessage());
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.data_request_fail));
                    }
                });
    }

    /**
     * Builds the picker for this award's pieces and stores it in the shared field so the cancel
     * listener and later callbacks can close it. Cancel restores the activity's opacity, which
     * createJigsawDialog dims to 0.2, then dismisses the dialog.
     */
    private void showJigsawDialog(ExchangeHomeInfoData.AwardListBean awardListBean) {

        dialog = createJigsawDialog(activity, awardListBean.getJigsawList(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, new DialogUtils.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The callback receives the picker's three-entry selection list, which
                // createJigsawDialog passes to onResult.
                List<SelectJigsawListBean> list = (List<SelectJigsawListBean>) result;
                useJigsaw(list);
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Builds a three-slot picker, each slot with plus, minus and a count, and returns it already
     * showing. Slot one takes lamp_1 or camera_1, slot two takes lamp_2 or camera_2, and slot
     * three takes lamp_3 or camera_4; when several entries match one slot, the last wins. The list
     * must hold an entry for every slot, because all three are read directly.
     */
    public Dialog createJigsawDialog(final Activity activity, List<ExchangeHomeInfoData.AwardListBean.JigsawListBean> jigsawListBeans, View.OnClickListener onClickListener, DialogUtils.ResultCallback resultCallback) {
        // selected holds the three slot objects in slot order 0, 1, 2; the handlers change them in
        // place, and this list becomes the merge request's payload.
        final List<SelectJigsawListBean> selected = new ArrayList<>();
        final SelectJigsawListBean firstSelected = new SelectJigsawListBean();
        final SelectJigsawListBean secondSelected = new SelectJigsawListBean();
        final SelectJigsawListBean thirdSelected = new SelectJigsawListBean();
        ExchangeHomeInfoData.AwardListBean.JigsawListBean firstJigsawlistBean = null;
        ExchangeHomeInfoData.AwardListBean.JigsawListBean secondJigsawListBean = null;
        ExchangeHomeInfoData.AwardListBean.JigsawListBean thirdJigsawListBean = null;
        for (int i = 0; i < jigsawListBeans.size(); i++) {
            ExchangeHomeInfoData.AwardListBean.JigsawListBean jigsawListBean = jigsawListBeans.get(i);
            if ("lamp_1".equals(jigsawListBean.getJigsawNo())) {
                firstJigsawlistBean = jigsawListBean;
            }
            if ("lamp_2".equals(jigsawListBean.getJigsawNo())) {
                secondJigsawListBean = jigsawListBean;
            }
            if ("lamp_3".equals(jigsawListBean.getJigsawNo())) {
                thirdJigsawListBean = jigsawListBean;
            }

            if ("camera_1".equals(jigsawListBean.getJigsawNo())) {
                firstJigsawlistBean = jigsawListBean;
            }
            if ("camera_2".equals(jigsawListBean.getJigsawNo())) {
                secondJigsawListBean = jigsawListBean;
            }
            if ("camera_4".equals(jigsawListBean.getJigsawNo())) {
                thirdJigsawListBean = jigsawListBean;
            }
        }


        // Only each slot's jigsaw number is copied; counts start at the bean's initial num and
        // change only through plus and minus.
        firstSelected.setJigsawNo(firstJigsawlistBean.getJigsawNo());
        secondSelected.setJigsawNo(secondJigsawListBean.getJigsawNo());
        thirdSelected.setJigsawNo(thirdJigsawListBean.getJigsawNo());
        selected.add(firstSelected);
        selected.add(secondSelected);
        selected.add(thirdSelected);

        // These final copies let the anonymous click handlers capture the matched entries.
        final ExchangeHomeInfoData.AwardListBean.JigsawListBean firstJigsawlistBeanF = firstJigsawlistBean;
        final ExchangeHomeInfoData.AwardListBean.JigsawListBean secondJigsawListBeanF = secondJigsawListBean;
        final ExchangeHomeInfoData.AwardListBean.JigsawListBean thirdJigsawListBeanF = thirdJigsawListBean;

        final Dialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).
                create();
        // The dialog is shown before its size and content view are set, so the 320 by 370 dp size
        // and the custom layout apply to a window that already exists.
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = DisplayUtils.dp2px(activity, 320f);
        layoutParams.height = DisplayUtils.dp2px(activity, 370f);
        dialog.getWindow().setAttributes(layoutParams);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_jigsaw, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);//dialog外部不可点击
        dialog.setCanceledOnTouchOutside(false);

        final ImageView ivFirstIcon = view.findViewById(R.id.iv_first_icon);
        final ImageView ivSecondIcon = view.findViewById(R.id.iv_second_icon);
        final ImageView ivThirdIcon = view.findViewById(R.id.iv_third_icon);

        final TextView tvFirstCount = view.findViewById(R.id.tv_first_count);
        final TextView tvSecondCount = view.findViewById(R.id.tv_second_count);
        final TextView tvThirdCount = view.findViewById(R.id.tv_third_count);

        final ImageView btnFirtMinus = view.findViewById(R.id.btn_first_minus);
        final ImageView btnSecondMinus = view.findViewById(R.id.btn_second_minus);
        final ImageView btnThirdMinus = view.findViewById(R.id.btn_third_minus);
        final TextView tvFirstNum = view.findViewById(R.id.tv_first_num);
        final TextView tvSecondNum = view.findViewById(R.id.tv_second_num);
        final TextView tvThirdNum = view.findViewById(R.id.tv_third_num);
        final ImageView btnFirtPlus = view.findViewById(R.id.btn_first_plus);
        final ImageView btnSecondPlus = view.findViewById(R.id.btn_second_plus);
        final ImageView btnThirdPlus = view.findViewById(R.id.btn_third_plus);
        final TextView tvCancel = view.findViewById(R.id.tv_cancel);
        final TextView btnConfirm = view.findViewById(R.id.btn_confirm);

        // Confirm starts disabled on the gray background; it turns red and enabled only when the
        // total selection reaches five.
        btnConfirm.setEnabled(false);
        btnConfirm.setBackgroundResource(R.mipmap.ic_btn_gray_bg_mipmap);


        //点击事件
        btnFirtPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus works only while the total across all slots is under five and this slot's
                // pick is below its owned count, so the total cannot pass five and no slot can
                // exceed what the user owns. E.g. with picks 2, 2 and 1 the total is 5, so any
                // plus shows the exchange_tips toast.
                if (countSelectedJigsaw(selected) < 5) {
                    if (firstSelected.getNum() < firstJigsawlistBeanF.getJigsawNum()) {
                        firstSelected.setNum((firstSelected.getNum() + 1));
                        selected.set(0, firstSelected);
                        tvFirstNum.setText(firstSelected.getNum() + "");
                    } else {
                        ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exceed_max_caonsume));
                    }

                } else {
                    ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exchange_tips));
                }

                // The confirm state is recomputed after every change: below five it is gray and
                // disabled, at five it is red and enabled.
                if (countSelectedJigsaw(selected) < 5) {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_gray_bg_mipmap);
                } else {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_red_bg_mipmap);
                }
            }
        });

        btnFirtMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Minus stops at zero and shows the exceed_min toast there. Dropping the total
                // from 5 to 4 disables confirm again.
                if (firstSelected.getNum() > 0) {
                    firstSelected.setNum((firstSelected.getNum() - 1));
                    selected.set(0, firstSelected);
                    tvFirstNum.setText(firstSelected.getNum() + "");
                } else {
                    ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exceed_min_caonsume));
                }

                if (countSelectedJigsaw(selected) < 5) {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_gray_bg_mipmap);
                } else {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_red_bg_mipmap);
                }
            }
        });

        btnSecondPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countSelectedJigsaw(selected) < 5) {
                    // Same limits as slot one, applied to index 1 of the selection.
                    if (secondSelected.getNum() < secondJigsawListBeanF.getJigsawNum()) {
                        secondSelected.setNum(((secondSelected.getNum() + 1)));
                        selected.set(1, secondSelected);
                        tvSecondNum.setText(secondSelected.getNum() + "");
                    } else {
                        ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exceed_max_caonsume));
                    }

                } else {
                    ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exchange_tips));
                }

                if (countSelectedJigsaw(selected) < 5) {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_gray_bg_mipmap);
                } else {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_red_bg_mipmap);
                }
            }
        });

        btnSecondMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondSelected.getNum() > 0) {
                    secondSelected.setNum(secondSelected.getNum() - 1);
                    selected.set(1, secondSelected);
                    tvSecondNum.setText(secondSelected.getNum() + "");
                } else {
                    ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exceed_min_caonsume));
                }

                if (countSelectedJigsaw(selected) < 5) {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_gray_bg_mipmap);
                } else {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_red_bg_mipmap);
                }
            }
        });

        btnThirdPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countSelectedJigsaw(selected) < 5) {
                    // Same limits again, applied to index 2.
                    if (thirdSelected.getNum() < thirdJigsawListBeanF.getJigsawNum()) {
                        thirdSelected.setNum((thirdSelected.getNum() + 1));
                        selected.set(2, thirdSelected);
                        tvThirdNum.setText(thirdSelected.getNum() + "");
                    } else {
                        ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exceed_max_caonsume));
                    }

                } else {
                    ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exchange_tips));
                }

                if (countSelectedJigsaw(selected) < 5) {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_gray_bg_mipmap);
                } else {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_red_bg_mipmap);
                }
            }
        });

        btnThirdMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thirdSelected.getNum() > 0) {
                    thirdSelected.setNum(thirdSelected.getNum() - 1);
                    selected.set(2, thirdSelected);
                    tvThirdNum.setText(thirdSelected.getNum() + "");
                } else {
                    ToastUtils.showToast(ExchangeAwardAdapter.this.activity, ExchangeAwardAdapter.this.activity.getString(R.string.exceed_min_caonsume));
                }

                if (countSelectedJigsaw(selected) < 5) {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_gray_bg_mipmap);
                } else {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.mipmap.ic_btn_red_bg_mipmap);
                }
            }
        });


        // Slot icons follow the matched jigsaw numbers; for camera awards the third slot shows the
        // camera_4 image, which agrees with the camera_4 lookup above.
        if ("lamp_1".equals(firstJigsawlistBean.getJigsawNo())) {
            ivFirstIcon.setImageResource(R.mipmap.ic_lamp_1_mipmap);
        }
        if ("lamp_2".equals(secondJigsawListBean.getJigsawNo())) {
            ivSecondIcon.setImageResource(R.mipmap.ic_lamp_2_mipmap);
        }
        if ("lamp_3".equals(thirdJigsawListBean.getJigsawNo())) {
            ivThirdIcon.setImageResource(R.mipmap.ic_lamp_3_mipmap);
        }

        if ("camera_1".equals(firstJigsawlistBean.getJigsawNo())) {
            ivFirstIcon.setImageResource(R.mipmap.ic_camera_1_mipmap);
        }
        if ("camera_2".equals(secondJigsawListBean.getJigsawNo())) {
            ivSecondIcon.setImageResource(R.mipmap.ic_camera_2_mipmap);
        }
        if ("camera_4".equals(thirdJigsawListBean.getJigsawNo())) {
            ivThirdIcon.setImageResource(R.mipmap.ic_camera_4_mipmap);
        }


        // The owned count is shown beside an icon only when it is positive. For a zero-count slot,
        // plus always fails the owned-count test and shows the exceed_max toast.
        if (firstJigsawlistBean.getJigsawNum() > 0) {
            tvFirstCount.setVisibility(View.VISIBLE);
            tvFirstCount.setText(firstJigsawlistBean.getJigsawNum() + "");
        } else {
            tvFirstCount.setVisibility(View.GONE);
        }

        if (secondJigsawListBean.getJigsawNum() > 0) {
            tvSecondCount.setVisibility(View.VISIBLE);
            tvSecondCount.setText(secondJigsawListBean.getJigsawNum() + "");
        } else {
            tvSecondCount.setVisibility(View.GONE);
        }

        if (thirdJigsawListBean.getJigsawNum() > 0) {
            tvThirdCount.setVisibility(View.VISIBLE);
            tvThirdCount.setText(thirdJigsawListBean.getJigsawNum() + "");
        } else {
            tvThirdCount.setVisibility(View.GONE);
        }


        // dim the activity behind the dialog
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Alpha stays at 0.2 until a handler sets it back to 1: either the cancel listener passed
        // in, or the button of the reward or tip dialog that useJigsaw shows next.
        params.alpha = 0.2f;
        window.setAttributes(params);


        // Cancel runs the caller's listener, so restoring opacity and dismissing the dialog are
        // left to the caller.
        tvCancel.setOnClickListener(onClickListener);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm disables itself before the callback so repeated taps do not send the
                // merge again; useJigsaw's error handler re-enables it.
                btnConfirm.setEnabled(false);
                resultCallback.onResult(selected);
            }
        });


        return dialog;
    }

    /**
     * Sums the picked counts across the selection; null or empty gives 0. E.g. picks of 2, 2 and 1
     * give 5, the total that enables confirm.
     */
    public int countSelectedJigsaw(List<SelectJigsawListBean> selected) {
        int count = 0;
        if (selected != null && selected.size() > 0) {
            for (SelectJigsawListBean selectJigsawListBean : selected) {
                count += selectJigsawListBean.getNum();
            }
        }
        return count;
    }


    /**
     * Sends the member id and the three slot picks, under the key "list", as a JSON body with the
     * stored token to the merge endpoint.
     */
    private void useJigsaw(List<SelectJigsawListBean> selected) {
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", UserPrefs.getVipId());
        map.put("list", selected);


        RetrofitClient.getInstance().getApiService().mergeJigsaw(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(final ApiResponse response) throws Exception {
                        LogUtils.log(tag, "useJigsaw data=" + response);
                        if ("success".equals(response.getStatus())) {
                            ExchangeSuccessData successData = new Gson().fromJson(response.getData(), ExchangeSuccessData.class);
                            int src;
                            // The reward icon depends on the returned piece: "lamp_4" uses the
                            // lamp_4 image, and any other value uses the camera_3 image.
                            if ("lamp_4".equals(successData.getJigsawNo())) {
                                src = R.mipmap.ic_lamp_4_mipmap;
                            } else {
                                src = R.mipmap.ic_camera_3_mipmap;
                            }

                            // The picker is still the current dialog here, so it is closed before
                            // the field is reused for the reward dialog.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // Unlike exchangeAward, this passes an empty image URL with a local
                            // resource id. The reward button restores opacity, closes the dialog
                            // and only then posts the refresh event.
                            dialog = DialogUtils.showRewardDialog(activity, successData.getTitle(), "",
                                    src, successData.getName() + "x" + successData.getNum(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Window window = activity.getWindow();
                                            WindowManager.LayoutParams params = window.getAttributes();
                                            params.alpha = 1f;
                                            window.setAttributes(params);

                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            EventBus.getDefault().post(new BaseEvent("EXCHANGE_INFI_UPFATE_DATE"));
                                        }
                                    }, true);
                            if (dialog != null) {
                                dialog.show();
                            }
                        } else {
                            // A rejected merge also closes the picker before the tip dialog
                            // replaces it, so the user has to reopen the picker to try again.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog = DialogUtils.showTipDialog(activity, activity.getString(R.string.pls_loterry_jigsaw), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Window window = activity.getWindow();
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    params.alpha = 1f;
                                    window.setAttributes(params);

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
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.log(tag, "useJigsaw throwable=" + throwable.getMessage());
                        // On a request failure the picker stays open, so its confirm button,
                        // disabled when tapped, is found in the current dialog and re-enabled for
                        // a retry; the null check covers a current dialog that lacks that view.
                        if (dialog != null) {
                            View btnConfirm = dialog.findViewById(R.id.btn_confirm);
                            if (btnConfirm != null) {
                                btnConfirm.setEnabled(true);
                            }
                        }
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.data_request_fail));
                    }
                });
    }


    /**
     * Closes whichever dialog the shared field holds, if it is showing; the activity's window
     * alpha is not touched.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
