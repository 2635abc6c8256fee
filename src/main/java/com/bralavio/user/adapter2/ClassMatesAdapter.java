/*
 * Binds classmate circle posts to item_classmates rows through BaseAdapter2, which calls
 * bindItemData for the content and bindItemView for the click handlers. Avatar and picture keys
 * are appended to a fixed image host prefix. Tapping the like area posts the circle id to the
 * server and, on success, raises the like count in both the bean and the visible row. Tapping the
 * picture opens a preview, and tapping the comment area opens ClassMatesCommentsActivity with the
 * bean as an extra.
 */
package com.bralavio.user.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.ClassMatesBean;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Student.Activity.ClassMatesCommentsActivity;
import com.bralavio.user.Utils.ShowImageUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import io.reactivex.functions.Consumer;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassMatesAdapter extends BaseAdapter2<ClassMatesBean> {

    /**
     * A single previewer is built from the adapter's context and reused for every picture tap.
     */
    private ShowImageUtil imagePreviewer;

    public ClassMatesAdapter(Context context, List<ClassMatesBean> datas) {
        super(context, R.layout.item_classmates, datas);
        imagePreviewer = new ShowImageUtil(context);
    }

    @Override
    public void bindItemData(final BaseViewHolder holder, final ClassMatesBean data, int position) {

        // Stored keys are relative, so each one is prefixed with the image host before it is
        // loaded.
        holder.setImageUrl(R.id.iv_avatar, "https://img.app.example" + data.getImageKey());
        holder.setImageUrl(R.id.iv_picture, "https://img.app.example" + data.getFileKey());
        holder.setText(R.id.tv_nickname, data.getNickname());
        holder.setText(R.id.tv_createtime, data.getCreateTime());
        holder.setText(R.id.tv_content, data.getContent());
        // Like and comment counts are strings on the bean, and likeCircle parses the like count
        // back to an int when a like succeeds.
        holder.setText(R.id.tv_likenum, data.getLikeNum());
        holder.setText(R.id.tv_commentnum, data.getCommentNum());
    }

    @Override
    public void bindItemView(final BaseViewHolder holder, final ClassMatesBean bean, int position) {

        // Each bind installs new listeners that capture this position's holder and bean.
        holder.setImageClickListener(R.id.ly_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeCircle(holder, bean);
            }
        });

        holder.setViewClickListener(R.id.iv_picture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePreviewer.showImage("https://img.app.example" + bean.getFileKey());
            }
        });

        holder.setImageClickListener(R.id.ly_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ClassMatesCommentsActivity.class);
                // The bean travels as an Intent extra, so ClassMatesBean must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("classmate_bean", bean);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Sends the JSON body {"circleId": ...} together with the stored token. The request runs on
     * the IO scheduler and the callbacks come back on the main thread, so the holder's views can
     * be set directly.
     */
    private void likeCircle(final BaseViewHolder holder, final ClassMatesBean bean) {
        Logger.debug("ClassMatesAdapter", "dianzan");
        Map<String, String> params = new HashMap<>();
        params.put("circleId", bean.getCircleId());
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, strEntity);
        RetrofitClient.getInstance().getApiService()
                .likeCircle(UserPrefs.getToken(),body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.debug("ClassMatesAdapter", "initData data = " + data);
                        // Only code 999 counts as a successful like; any other code leaves the
                        // count unchanged.
                        if ("999".equals(data.getCode())) {
                            Logger.info("ClassMatesAdapter", "getStatus = 0");
                            // The count is incremented from the bean's stored value, so "12"
                            // becomes 13. It is written back to the bean so that a later rebind
                            // also shows 13. A count that is not numeric would throw
                            // NumberFormatException here.
                            int likedNum = Integer.parseInt(bean.getLikeNum()) + 1;
                            bean.setLikeNum(String.valueOf(likedNum));
                            holder.setText(R.id.tv_likenum, String.valueOf(likedNum));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ErrorConsumer's shared handling runs first, and only then is the message
                        // logged locally.
                        super.accept(throwable);
                        Logger.info("ClassMatesAdapter", "accept: throwable = " + throwable.getMessage());

                    }
                });
    }
}
