/*
 * Shows a list of book names followed by one extra "add" row at the end. Tapping a book's delete
 * icon removes it from the list, updates the rows and reports event 0 to the callback. Tapping the
 * add row opens PChooseJiaoFuActivity with the subject and grade given to the constructor.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavio.user.Mode.Data.BookListData;
import com.bralavio.user.Parent.Activity.PChooseJiaoFuActivity;
import com.bralavio.user.R;
import com.bralavio.user.callback.DataCallback;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Holds the caller's list reference, not a copy, so deletes made here also change the caller's
     * list.
     */
    private List<BookListData> books = new ArrayList<>();

    private Context context;

    private String subject;

    private String grade;

    private DataCallback callback;

    public BookListAdapter2(List<BookListData> books, Context context,String subject,String grade) {
        this.books = books;
        this.context = context;
        this.subject = subject;
        this.grade = grade;
    }

    public void setCallback(DataCallback callback){
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // Always one more row than there are books; for example, 3 books give rows 0–2 for books
        // and row 3 for add, and a null or empty list gives only the add row.
        return books != null ? books.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the add row and type 1 is a book row; the position equal to the list size is
        // the trailing add row.
        if (books != null&&books.size()!=0){
            if (books.size() == position){
                return 0;
            }else {
                return 1;
            }
        }else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Uses the same test as getItemViewType, so the cast matches the holder created for that
        // position.
        if (books!=null&&books.size()!=0&&books.size()!=position){
            BookViewHolder bookHolder = (BookViewHolder) holder;
            bookHolder.nameText.setText(books.get(position).getBookName());
            bookHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After removal, rows after the deleted one are rebound so their click
                    // listeners capture shifted positions; for example, deleting position 1 of 3
                    // rebinds 1 row starting at 1, and nothing is rebound when the last book was
                    // removed.
                    books.remove(position);
                    notifyItemRemoved(position);
                    if (position !=books.size())
                    notifyItemRangeChanged(position,books.size()-position);
                    // setCallback must have been called before a delete tap.
                    callback.onEvent(0,null);
                }
            });
        }else {
            AddViewHolder viewHolder = (AddViewHolder) holder;
            viewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PChooseJiaoFuActivity.class);
                    intent.putExtra("subject",subject);
                    intent.putExtra("grade",grade);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 gets the add layout; every other type gets the book layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.jiaocai_item_add, parent, false);
            holder = new AddViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.jiaocai_item, parent, false);
            holder = new BookViewHolder(view);
        }
        return holder;

    }

    private static class BookViewHolder extends RecyclerView.ViewHolder{

        public TextView nameText;

        public ImageView deleteButton;

        public BookViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }

    private static class AddViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout addLayout;

        public AddViewHolder(View itemView) {
            super(itemView);
            addLayout = itemView.findViewById(R.id.add);
        }
    }

}
