/*
 * Lists homework comments: each row shows a rounded homework image, a comment label and a status
 * badge. Tapping the image opens a preview of the comment list starting at that row. The list
 * given to the constructor goes both to the base adapter and to commentList. The preview is
 * therefore handed the same list the rows come from, indexed by row position.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.CommentData;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter2<CommentData>{
    private List<CommentData> commentList;
    private Context context;
    /**
     * Built once from the constructor's context and shared by every row's click listener.
     */
    private ShowImageUtil previewHelper;
    public CommentAdapter(Context context,List<CommentData> commentList) {
        super(context, R.layout.item_comment, commentList);
        this.context=context;
        previewHelper =new ShowImageUtil(context);
        this.commentList=commentList;

    }

    @Override
    public void bindItemData(BaseViewHolder helper, CommentData item, int position) {
        ImageView imageView = (ImageView) helper.getView(R.id.item_comment_homework);
        // The corner radius is 8dp converted to pixels for the device density, so rounding looks
        // the same across screens.
        ImageLoader.loadRoundImage(context, DisplayUtils.dp2px(context,8),item.getHomeworkCommentUrl(), imageView);
        // The label shows when there is at least one composition comment or a non-empty homework
        // comment, and is hidden otherwise. getCompositionCommentList must not return null.
        if(item.getCompositionCommentList().size()>0||!TextUtils.isEmpty(item.getHomeworkComment())){
            helper.setVisibility(R.id.tv_comment_homeworkComment, View.VISIBLE);
        }else
            helper.setVisibility(R.id.tv_comment_homeworkComment, View.GONE);

        // Statuses 1, 2, 3, 4, 10 and 11 each make the badge visible with their own drawable. Any
        // other value, such as 0 or 5, hides it. Every branch sets visibility, so no badge state
        // from an earlier bind carries over.
        switch (item.getStatus()) {
            case 1:
                helper.setVisibility(R.id.stat_view, View.VISIBLE);
                helper.setImageResource(R.id.stat_view,R.drawable.s_icon_initial);
                break;
            case 2:
                helper.setVisibility(R.id.stat_view, View.VISIBLE);
                helper.setImageResource(R.id.stat_view,R.drawable.s_icon_receive);
                break;
            case 3:
                helper.setVisibility(R.id.stat_view, View.VISIBLE);
                helper.setImageResource(R.id.stat_view,R.drawable.s_icon_send);
                break;
            case 4:
                helper.setVisibility(R.id.stat_view, View.VISIBLE);
                helper.setImageResource(R.id.stat_view,R.drawable.s_icon_appraise);
                break;
            case 10:
                helper.setVisibility(R.id.stat_view, View.VISIBLE);
                helper.setImageResource(R.id.stat_view,R.drawable.s_icon_satisfaction);
                break;
            case 11:
                helper.setVisibility(R.id.stat_view, View.VISIBLE);
                helper.setImageResource(R.id.stat_view,R.drawable.s_icon_readed);
                break;
            default:
                helper.setVisibility(R.id.stat_view, View.GONE);
                break;
        }
    }

    @Override
    public void bindItemView(BaseViewHolder helper, CommentData item, final int position) {
        helper.setViewClickListener(R.id.item_comment_homework,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
               // position was captured as final at bind time, so the preview opens at this row's
               // index in commentList.
               previewHelper.showComments(commentList,position);
            }
        });
    }
}
