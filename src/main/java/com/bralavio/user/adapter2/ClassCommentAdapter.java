/*
 * Shows a list of class comments in a RecyclerView and adds one extra footer row when there are
 * two or more comments. getItemCount decides how many rows exist, and getItemViewType marks that
 * extra last row as type 1. onCreateViewHolder inflates the footer or the comment layout according
 * to that type. onBindViewHolder then fills each comment row from the shared datas list by its
 * position.
 */
package com.bralavio.user.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavio.user.Mode.Data.ClassCommentData;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.R;
import com.bralavio.user.Utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ClassCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor always replaces this initial list with the caller's list, so the adapter
     * reads the caller's list directly rather than a copy.
     */
    private List<ClassCommentData> datas = new ArrayList<>();
    private Context context;

    public ClassCommentAdapter(Context context, List<ClassCommentData> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // A footer row is added only when there are at least two comments: 0 comments gives 0
        // rows, 1 gives 1 row, and 3 give 4 rows.
        return datas.size() > 1 ? datas.size() + 1 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = datas.size();
        Logger.info("ClassMatCommentAdapter","getItemViewType position = " + position + " datas = " + datas);
        // A single comment gets no footer row, so its position 0 must stay a comment row even
        // though it equals count minus one.
        if (count == 1) {
            return 0;
        }
        // The footer sits at index count, one past the last comment; with 3 comments, positions 0
        // to 2 are comments and position 3 is the footer.
        if (position == count) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FooterViewHolder){
            ((FooterViewHolder) holder).textView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                }
            });
        } else {
            // Any holder that is not a footer was built as a CommentViewHolder in
            // onCreateViewHolder, so the cast matches, and position is below datas.size() because
            // only the footer occupies index count.
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            ClassCommentData data = datas.get(position);
            ImageLoader.getInstance().load(data.getCommentImgKey(),commentViewHolder.avatar, context);
            commentViewHolder.nickname.setText(data.getCommentNickname());
            // Concatenating with an empty string turns the value into a String, so the
            // CharSequence overload of setText is used rather than the int resource-id overload.
            commentViewHolder.userId.setText(data.getCommentUserId() + "");
            commentViewHolder.content.setText(data.getContent());
            commentViewHolder.createTime.setText(data.getCreateTime() + "");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Type 1 comes only from the footer case in getItemViewType, and every other type gets the
        // comment layout.
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_footer, parent, false);
            holder = new FooterViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_classmat_comment, parent, false);
            holder = new CommentViewHolder(itemView);
        }
        return holder;
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder{

        public TextView textView;

        public FooterViewHolder(View itemView){
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nickname, userId, content, createTime;

        public CommentViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.iv_comment_img);
            nickname = (TextView) itemView.findViewById(R.id.tv_comment_nickname);
            userId = (TextView) itemView.findViewById(R.id.tv_userId);
            content = (TextView) itemView.findViewById(R.id.tv_comment_content);
            createTime = (TextView) itemView.findViewById(R.id.tv_createTime);
        }
    }


}
