/*
 * Lets the user collect books for three subjects (Chinese, math and English), each shown in its
 * own four-column grid, and hands the combined selection back to the caller as the activity
 * result. On start it reads grade and vipId and binds one BookListAdapter2 to each subject list.
 * If the intent carries books already chosen under "data", they are sorted by subject into the
 * three lists; otherwise the book list is fetched from the server and sorted the same way. Books
 * that arrive later as "jiaofu_data" EventBus events are added unless that subject already holds
 * one with the same name. After each event, and after any adapter callback, sendResultBack
 * rebuilds the result. The three lists are shared with their adapters, so they are changed in
 * place and then followed by notifyDataSetChanged.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.BookListData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.callback.DataCallback;
import com.bralavio.user.adapter.BookListAdapter2;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PJiaoFuActivity extends BaseActivity {

    /**
     * grade is only passed on to each adapter; vipId is the sole field of the book-list request.
     */
    private String grade;
    private String vipId;

    /**
     * Books already chosen, taken from the caller's intent; read only in onCreate.
     */
    private ArrayList<BookListData> data;
    // layout
    private RecyclerView firstRecycler;
    private RecyclerView secondRecycler;
    private RecyclerView thirdRecycler;
    // adapter
    private BookListAdapter2 firstAdapter;
    private BookListAdapter2 secondAdapter;
    private BookListAdapter2 thirdAdapter;
    // list
    private List<BookListData> firstBooks = new ArrayList<>();
    private List<BookListData> secondBooks = new ArrayList<>();
    private List<BookListData> thirdBooks = new ArrayList<>();

    /**
     * Linear scan that compares bookName with equals; callers use it to keep at most one entry per
     * name within a subject list.
     */
    private boolean contains(List<BookListData> bookListDatas, String bookName) {
        for (BookListData data : bookListDatas) {
            if (data.getBookName().equals(bookName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses only a response whose code is the string "999"; any other code shows the server
     * message. It then walks data.list: each element's "subject" is matched against the localized
     * subject strings, and every entry of its "bookList" is mapped with Gson and appended to that
     * subject's list. Subjects matching none of the three are skipped. Example: [{subject: math
     * text, bookList: [a, b]}] appends two items to secondBooks and leaves the other lists
     * untouched.
     */
    private void handleBookList(ApiResponse data) {
        if (!"999".equals(data.getCode())) {
            ToastUtils.showToast(PJiaoFuActivity.this, data.getMsg());
            return;
        }
        JsonObject jsonObject = data.getData();
        Logger.log("PJiaoFuActivity", "data = " + jsonObject);
        if (jsonObject == null || !jsonObject.has("list")) {
            return;
        }
        JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();
        if (jsonArray == null || jsonArray.size() <= 0) {
            return;
        }
        // Items are appended to whatever the lists already hold; nothing is cleared first.
        for (JsonElement element : jsonArray) {
            JsonObject _object = element.getAsJsonObject();
            String subject = _object.get("subject").getAsString(); // 科目
            if (getString(R.string.subject_chinese).equals(subject)) {

                JsonArray books = _object.get("bookList").getAsJsonArray();
                for (JsonElement ele : books) {
                    firstBooks.add(BaseActivity.gson.fromJson(ele, BookListData.class));
                }
            } else if (getString(R.string.subject_math).equals(subject)) {

                JsonArray books = _object.get("bookList").getAsJsonArray();
                for (JsonElement ele : books) {
                    secondBooks.add(BaseActivity.gson.fromJson(ele, BookListData.class));
                }

            } else if (getString(R.string.subject_english).equals(subject)) {

                JsonArray books = _object.get("bookList").getAsJsonArray();
                for (JsonElement ele : books) {
                    thirdBooks.add(BaseActivity.gson.fromJson(ele, BookListData.class));
                }
            }
        }
        // 刷新所有适配器
        firstAdapter.notifyDataSetChanged();
        secondAdapter.notifyDataSetChanged();
        thirdAdapter.notifyDataSetChanged();
    }

    /**
     * The JSON body is built by hand with an explicit UTF-8 JSON media type and contains only
     * vipId.
     */
    private void requestBookList() {
        //封装请求体
        Map<String,Object> body = new HashMap<>();
        body.put("vipId", vipId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),BaseActivity.gson.toJson(body));
        RetrofitClient.getInstance().getApiService()
                .getBookList(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                               @Override
                               public void accept(ApiResponse data) {
                                   handleBookList(data);
                               }
                           },
                        new ErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Failures get only the base handling: no toast is shown and the
                                // lists stay as they were.
                                super.accept(throwable);
                            }
                        });
    }

    /**
     * Concatenates the lists in a fixed order (Chinese, then math, then English) and stores them
     * with result code 7000 and type "jiaofu_data". Each call replaces the previously set result,
     * so the caller gets the selection as it stood at the last call. Example: two Chinese books,
     * no math, one English gives a list of three with the Chinese books first.
     */
    private void sendResultBack() {
        ArrayList<BookListData> list = new ArrayList<>();
        list.addAll(firstBooks);
        list.addAll(secondBooks);
        list.addAll(thirdBooks);
        Logger.log("PJiaoFuActivity", "data = " + list);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data", list);
        intent.setType("jiaofu_data");
        setResult(7000, intent);
    }

    /**
     * Runs on the main thread so it can update the adapters; events arrive only between register
     * in onCreate and unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent event) {
        Logger.log("PJiaoFuActivity", "onBusEvent: object = " + event);
        if (event == null) {
            return;
        }
        if ("jiaofu_data".equals(event.getName())) {
            // The cast assumes every "jiaofu_data" event carries a BookListData.
            BookListData data = (BookListData) event.getObject();
            String subject = data.getSubject();
            if (getString(R.string.subject_chinese).equals(subject)) {
                // Duplicates are detected by book name only, and only within the same subject's
                // list.
                if (!contains(firstBooks, data.getBookName())) {
                    firstBooks.add(data);
                    firstAdapter.notifyDataSetChanged();
                }
            } else if (getString(R.string.subject_math).equals(subject)) {
                if (!contains(secondBooks, data.getBookName())) {
                    secondBooks.add(data);
                    secondAdapter.notifyDataSetChanged();
                }
            } else if (getString(R.string.subject_english).equals(subject)) {
                if (!contains(thirdBooks, data.getBookName())) {
                    thirdBooks.add(data);
                    thirdAdapter.notifyDataSetChanged();
                }
            }
            // 通知结果
            sendResultBack();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_jia_fu_activity);
        // 获取年级
        grade = getIntent().getStringExtra("grade");
        vipId = getIntent().getStringExtra("vipId");
        // 初始化布局
        firstRecycler = (RecyclerView) findViewById(R.id.rec_first);
        secondRecycler = (RecyclerView) findViewById(R.id.rec_second);
        thirdRecycler = (RecyclerView) findViewById(R.id.rec_third);
        // Each adapter gets the same list instance that this activity later mutates, which is why
        // adding to the list and then notifying updates the grid.
        firstAdapter = new BookListAdapter2(firstBooks, PJiaoFuActivity.this,
                getString(R.string.subject_chinese), grade);
        secondAdapter = new BookListAdapter2(secondBooks, PJiaoFuActivity.this,
                getString(R.string.subject_math), grade);
        thirdAdapter = new BookListAdapter2(thirdBooks, PJiaoFuActivity.this,
                getString(R.string.subject_english), grade);
        // 设置布局管理器
        firstRecycler.setLayoutManager(new GridLayoutManager(PJiaoFuActivity.this, 4));
        secondRecycler.setLayoutManager(new GridLayoutManager(PJiaoFuActivity.this, 4));
        thirdRecycler.setLayoutManager(new GridLayoutManager(PJiaoFuActivity.this, 4));
        // 设置适配器
        firstRecycler.setAdapter(firstAdapter);
        secondRecycler.setAdapter(secondAdapter);
        thirdRecycler.setAdapter(thirdAdapter);

        // 设置回调
        firstAdapter.setCallback(new DataCallback() {
            @Override
            public void onEvent(int eventName, Object obj) {
                sendResultBack();
            }
        });

        secondAdapter.setCallback(new DataCallback() {
            @Override
            public void onEvent(int eventName, Object obj) {
                sendResultBack();
            }
        });

        thirdAdapter.setCallback(new DataCallback() {
            @Override
            public void onEvent(int eventName, Object obj) {
                sendResultBack();
            }
        });

        // 注册界面
        EventBus.getDefault().register(this);

        // 接收数据
        data = getIntent().getParcelableArrayListExtra("data"); // 接收已选的情况
        // A non-empty preselected list takes precedence and the network request is skipped; a null
        // or empty list triggers requestBookList.
        if (data != null && data.size() > 0) {
            for (BookListData bookData : data) {
                String subject = bookData.getSubject();
                if (getString(R.string.subject_chinese).equals(subject)) {
                    firstBooks.add(bookData);
                } else if (getString(R.string.subject_math).equals(subject)) {
                    secondBooks.add(bookData);
                } else if (getString(R.string.subject_english).equals(subject)) {
                    thirdBooks.add(bookData);
                }
            }
            // 刷新所有适配器
            firstAdapter.notifyDataSetChanged();
            secondAdapter.notifyDataSetChanged();
            thirdAdapter.notifyDataSetChanged();
        } else {
            // 请求网络
            requestBookList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
