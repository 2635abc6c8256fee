/*
 * RecyclerView adapter for the parent's chat list. Each item_p_message_dialog row shows the
 * child's avatar from the CDN, the name, an unread badge hidden at zero, and the allowed
 * communication periods before a fixed suffix, hidden when there are none. PMessageViewHolder
 * looks up the four views once per created row, and onBindViewHolder fills them. onBindViewHolder
 * also sets a click listener that opens PMessageDialog2Activity for result with request code 0.
 * That screen receives the chat name, child id and name, the availability flag, the derver value
 * and the full avatar URL.
 */
package com.bralavio.user.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Activity.PMessageDialog2Activity;
import com.bralavio.user.Parent.Data.PMsgListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.View.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * PMessageListAdapter - Parent Message list RecyclerView adapter.
 */
public class PMessageListAdapter extends RecyclerView.Adapter<PMessageListAdapter.PMessageViewHolder> {

    /**
     * The empty list is replaced by the constructor argument, which is kept by reference.
     */
    private List<PMsgListData> messages = new ArrayList<>();
    private BaseActivity activity;

    public PMessageListAdapter(List<PMsgListData> messageList, BaseActivity context) {
        this.messages = messageList;
        this.activity = context;
    }

    @Override
    public void onBindViewHolder(PMessageViewHolder holder, int position) {
        PMsgListData message = messages.get(position);
        ImageLoader.loadImage(activity, "https://img.cdn.example" + message.getImgUrl(), holder.avatar);
        // Zero hides the badge; any other count shows it as text. Both branches set visibility, so
        // a rebound row never keeps the old state.
        int unread = message.getUnreadNum();
        if(unread == 0) {
            holder.unreadBadge.setVisibility(View.GONE);
        } else {
            holder.unreadBadge.setVisibility(View.VISIBLE);
            holder.unreadBadge.setText(unread + "");
        }
        if (message.getCommunicationAvailableTimePeriodList()!=null&&
                message.getCommunicationAvailableTimePeriodList().size()>=1) {
            holder.timeText.setVisibility(View.VISIBLE);
            String temp = "";
            for (PMsgListData.CommunicationAvailableTimePeriodList t :
                    message.getCommunicationAvailableTimePeriodList()) {
                // Each period adds "begin-end" and two spaces, so periods 08:00 to 09:00 and 18:00
                // to 19:00 give "08:00-09:00  18:00-19:00  " followed by the suffix string.
                temp = temp + t.getBeginTime() + "-" + t.getEndTime() + "  ";
            }
            String s = temp + activity.getString(R.string.p_d_communication_time);
            holder.timeText.setText(s + "");
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        holder.nameText.setText(message.getChildName());
        // A new listener is set on each bind so the captured message always matches the row's
        // current position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cIntent = new Intent(activity, PMessageDialog2Activity.class);
                cIntent.putExtra("easemobName", message.getEasemobName());
                cIntent.putExtra("childUserId", message.getChildUserId());
                cIntent.putExtra("childName", message.getChildName());
                cIntent.putExtra("communicationAvailable", message.isCommunicationAvailable());
                cIntent.putExtra("derver", message.getDerver());
                cIntent.putExtra("imgUrl", "https://img.cdn.example" + message.getImgUrl());
                activity.startActivityForResult(cIntent, 0);
            }
        });
    }

    @Override
    public PMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params without adding it to the parent; RecyclerView attaches it itself.
        View chatItemView = LayoutInflater.from(activity).inflate(R.layout.item_p_message_dialog, parent, false);
        return new PMessageViewHolder(chatItemView);
    }

    @Override
    public int getItemCount() {

        // The count comes straight from the list passed in, so a null list would throw here.
        return messages.size();
    }


    public static class PMessageViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public RoundImageView avatar;
        public TextView nameText, unreadBadge, timeText;

        public PMessageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = itemView.findViewById(R.id.iv_avatar);
            nameText = itemView.findViewById(R.id.tv_chat_name);
            unreadBadge = itemView.findViewById(R.id.tv_unread_num);
            timeText = itemView.findViewById(R.id.tv_chat_time);
        }
    }
}
