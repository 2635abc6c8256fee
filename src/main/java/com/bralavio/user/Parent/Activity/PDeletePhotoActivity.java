/*
 * Shows a swipeable gallery of photos passed in as a JSON array extra, with a page counter and
 * buttons to download, leave, or delete the photo on screen. onCreate reads the start index and
 * count and sets an adapter over the empty photoViews list. loadSmartData then parses the JSON
 * into smartDataList and fills that same list with one PhotoView per entry. The field current
 * marks the entry that download and delete act on. Deleting asks for confirmation and calls the
 * server; on success the pager is rebuilt from the shorter list, or the screen closes once no
 * photo is left.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.itheima.library.PhotoView;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PSmartData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.ViewPagerAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PDeletePhotoActivity extends BaseActivity {
    private String logTag = "PDeletePhotoActivity";
    private Context context;
    private TextView pageText;
    private TextView countText;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private List<View> photoViews;
    private LayoutInflater inflater;
    private String jsonData;
    /**
     * Zero-based position of the page shown, turned into a one-based number by updateCounter.
     */
    private int index;
    private int count;
    /**
     * Entry that download and delete use; it is set by the page listener while scrolling and reset
     * to the first entry after a delete.
     */
    private PSmartData current;
    private ImageView deleteButton;
    private Dialog dialog;
    /**
     * Kept parallel to photoViews, so position i in both lists refers to the same photo, which the
     * page listener relies on when it reads this list by pager position.
     */
    private List<PSmartData> smartDataList = new ArrayList<>();

    /**
     * Sends the vip id and the current entry's smarttime id as a JSON body with the user token;
     * the transformer delivers the response on the main thread, where the views can be changed.
     */
    private void deletePhoto() {
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        params.put("smarttimeId", current.getSmarttimeId());
        RetrofitClient.getInstance().getApiService()
                .deleteSmartTimePhoto(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if ("success".equals(response.getStatus())) {
                            // On success the entry is dropped locally instead of reloading the
                            // list from the server.
                            if (smartDataList.contains(current)) {
                                smartDataList.remove(current);
                            }
                            // Rebuilds from scratch: index goes back to 0 and count to the
                            // remaining size. For example, deleting one of 3 photos shows "1/" and
                            // "2". A new adapter is set so the pager drops the view of the removed
                            // photo.
                            if (smartDataList.size() > 0) {
                                index = 0;
                                count = smartDataList.size();
                                current = smartDataList.get(0);
                                updateCounter();
                                photoViews.clear();
                                for (PSmartData data : smartDataList) {
                                    photoViews.add(createPhotoView(data.getFileKey()));
                                }
                                pagerAdapter = new ViewPagerAdapter(photoViews);
                                viewPager.setAdapter(pagerAdapter);
                            } else {
                                // Nothing left to show, so the screen closes.
                                PDeletePhotoActivity.this.finish();
                            }
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs the shared error handling first, then tells the user to retry.
                        super.accept(throwable);
                        ToastUtils.showToast(context, getString(R.string.network_error_and_try_again));
                    }
                });
    }

    /**
     * The counter is split over two TextViews, with "n/" in one and the total in the other; index
     * 2 with count 5 shows "3/" and "5".
     */
    private void updateCounter() {
        pageText.setText((index + 1) + "/");
        countText.setText(count + "");
    }

    /**
     * Inflates with no parent and uses wrap-content layout params so the ViewPager can add the
     * view itself; the file key is passed to ImageLoader as the image path.
     */
    private PhotoView createPhotoView(String path) {
        PhotoView v = (PhotoView) inflater.inflate(R.layout.layout_photo_item_, null);
        v.enable();
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageLoader.loadImage(context, path, v);
        return v;
    }

    /**
     * A null or empty array adds nothing to smartDataList, but the views are still rebuilt from
     * whatever the list holds.
     */
    private void loadSmartData() {
        JsonArray jsonArray = gson.fromJson(jsonData, JsonArray.class);
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                smartDataList.add(gson.fromJson(jsonArray.get(i).toString(), PSmartData.class));
            }
        }
        photoViews.clear();
        for (PSmartData data : smartDataList) {
            photoViews.add(createPhotoView(data.getFileKey()));
        }
        // Notifying is enough here because the adapter was built over this same photoViews list
        // instance in onCreate.
        pagerAdapter.notifyDataSetChanged();
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.download:
                CommonUtils.downloadPic(current.getFileKey(), this);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.delete:
                // The confirm button closes the dialog and then deletes; the other button only
                // closes it.
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.this_photo), getString(R.string.delete_not_recoverable), getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PDeletePhotoActivity.this.dialog != null && PDeletePhotoActivity.this.dialog.isShowing()) {
                            PDeletePhotoActivity.this.dialog.dismiss();
                        }
                        PDeletePhotoActivity.this.deletePhoto();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PDeletePhotoActivity.this.dialog != null && PDeletePhotoActivity.this.dialog.isShowing()) {
                            PDeletePhotoActivity.this.dialog.dismiss();
                        }
                    }
                });
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_pdelete_photo);
        context = this;
        inflater = LayoutInflater.from(this);
        pageText = (TextView) findViewById(R.id.showCount);
        countText = (TextView) findViewById(R.id.count);
        viewPager = (ViewPager) findViewById(R.id.viewPage);
        ImageView download = (ImageView) findViewById(R.id.download);
        deleteButton = (ImageView) findViewById(R.id.delete);
        // Only the delete button is hidden this way; download and back stay visible.
        if (!UserPrefs.isChildMain()) {
            deleteButton.setVisibility(View.GONE);
        }

        jsonData = getIntent().getStringExtra("ShiguangAdapter");
        // The defaults of 0 and 1 make the counter read "1/" and "1" when the extras are missing.
        index = getIntent().getIntExtra("delete_index", 0);
        count = getIntent().getIntExtra("delete_count", 1);
        updateCounter();
        photoViews = new ArrayList<>();
        pagerAdapter = new ViewPagerAdapter(photoViews);
        viewPager.setAdapter(pagerAdapter);
        // Only onPageScrolled has a body. It reads the pager's current item instead of its
        // position argument, so the counter and current follow the selected page during a scroll.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageText.setText((viewPager.getCurrentItem() + 1) + "/");
                current = smartDataList.get(viewPager.getCurrentItem());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The data is loaded after the adapter is set, so setCurrentItem can jump to the start
        // page once the views exist.
        loadSmartData();
        viewPager.setCurrentItem(index);
    }
}
