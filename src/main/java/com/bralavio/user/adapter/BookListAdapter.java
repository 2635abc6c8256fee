/*
 * Shows each book as a button and turns a tap into a selection. The button reads the book name, or
 * name plus "-" plus version name when a version is set. A tap posts a BaseEvent tagged
 * "jiaofu_data" on the default EventBus, carrying the item and the file path from the constructor,
 * then closes the hosting screen. The result therefore reaches listeners by event, not by an
 * activity result.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.BookListData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookListAdapter extends BaseAdapter2<BookListData> {
    /**
     * Copied into every posted event; nothing else in this adapter reads it.
     */
    private String bookFilePath;

    public BookListAdapter(Context context, List<BookListData> data, String bookFilePath) {
        super(context, R.layout.item_book_list, data);
        this.bookFilePath = bookFilePath;
    }

    @Override
    public void bindItemData(BaseViewHolder helper, BookListData item, int position) {
        // Example: name "Math" with version "A" gives "Math-A". A null or empty version gives just
        // "Math".
        if (TextUtils.isEmpty(item.getVersionName())) {
            helper.setText(R.id.btn_book, item.getBookName());
        } else {
            helper.setText(R.id.btn_book, item.getBookName() + "-" + item.getVersionName());
        }
    }

    @Override
    public void bindItemView(BaseViewHolder helper, final BookListData item, int position) {
        helper.setViewClickListener(R.id.btn_book, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseEvent baseEvent = new BaseEvent("jiaofu_data");
                baseEvent.setObject(item);
                baseEvent.setFilePath(bookFilePath);
                // Posting comes before finishing, so subscribers get the selection as the screen
                // closes. The constructor's context must be an Activity for the cast that follows.
                EventBus.getDefault().post(baseEvent);
                ((Activity) getContext()).finish();
            }
        });
    }
}
