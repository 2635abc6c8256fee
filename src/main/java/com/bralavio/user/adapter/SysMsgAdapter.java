/*
 * Lists system messages with title, text and creation date. A tap opens a detail screen chosen by
 * the message type. Each type adds its own extras: a date range, the previous month, a single date
 * or a problem id. FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
 * Activity.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PHwFeedbackActivity;
import com.bralavio.user.Parent.Activity.PMSGInfoActivity;
import com.bralavio.user.Parent.Activity.PNantiFeedBackActivity;
import com.bralavio.user.Parent.Activity.PYbDetailActivity;
import com.bralavio.user.Parent.Activity.PZbDetailActivity;
import com.bralavio.user.Parent.Data.PSysMsgData;
import com.bralavio.user.Utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SysMsgAdapter extends BaseAdapter2<PSysMsgData> {

    /**
     * Used to read string resources and to start the detail activities.
     */
    private Context context;

    public SysMsgAdapter(Context context,List<PSysMsgData> data){
        super(context, R.layout.item_p_sys_msg,data);
        this.context=context;
    }
    @Override
    public void bindItemData(BaseViewHolder helper, PSysMsgData item, int position) {
        helper.setText(R.id.tv_sysMsg_title,item.getTitle());
        helper.setText(R.id.tv_sysMsg_summary,item.getMessage());
        // The row shows the date through DateUtils.formatDate; type 3 passes the same formatted
        // value to its detail screen.
        helper.setText(R.id.tv_sysMsg_time,DateUtils.formatDate(item.getCreateTime()));
    }

    /**
     * Each tap builds a fresh Intent that carries the whole message. Types other than 1, 2, 3, 6
     * and 7 open the message itself in PMSGInfoActivity.
     */
    @Override
    public void bindItemView(BaseViewHolder helper, final PSysMsgData item, final int position) {
        helper.setViewClickListener(R.id.item_sysMsg,new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PSysMsgData",item);
                switch (item.getType()){
                    case 1://作业本
                        intent.putExtra("zyb_subject",context.getString(R.string.zyb_normal));
                        intent.putExtra("vipId",item.getVipId());
                        // The range runs from seven days before creation to one day before it.
                        // 7*24*3600*1000 is 604800000 and 1*24*3600*1000 is 86400000, both below
                        // the int limit, and each is subtracted from the creation time in
                        // milliseconds. Example: a message created on a Monday covers the previous
                        // Monday through Sunday.
                        intent.putExtra("beginTime",DateUtils.formatTime(item.getCreateTime()-7*24*3600*1000));
                        intent.putExtra("endTime",DateUtils.formatTime(item.getCreateTime()-1*24*3600*1000));
                        intent.setClass(context,PZbDetailActivity.class);
                        context.startActivity(intent);
                        break;
                    case 2://月报
                        // Steps back one month from creation, so the report is for the month
                        // before. Calendar.MONTH is zero-based, hence the +1. Example: a message
                        // created in January passes the previous year and month "12".
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(item.getCreateTime()));
                        calendar.add(Calendar.MONTH, -1);
                        intent.putExtra("year",calendar.get(Calendar.YEAR)+"");
                        intent.putExtra("month",(calendar.get(Calendar.MONTH)+1)+"");
                        intent.putExtra("vipId",item.getVipId());
                        intent.setClass(context,PYbDetailActivity.class);
                        context.startActivity(intent);
                        break;
                    case 3:
                        // Passes only the creation day, formatted as in the list row.
                        intent.putExtra("date",DateUtils.formatDate(item.getCreateTime()));
                        intent.putExtra("vipId",item.getVipId());
                        intent.setClass(context,PHwFeedbackActivity.class);
                        context.startActivity(intent);
                        break;
                    // Types 6 and 7 share one screen and pass the picture id as problemId.
                    case 6:
                    case 7:
                        intent.putExtra("problemId",item.getPictureId());
                        intent.setClass(context,PNantiFeedBackActivity.class);
                        context.startActivity(intent);
                        break;
                    default:
                        intent.setClass(context,PMSGInfoActivity.class);
                        context.startActivity(intent);

                }
            }
        });

    }


}
