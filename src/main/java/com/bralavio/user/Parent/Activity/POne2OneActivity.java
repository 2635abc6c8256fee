/*
 * Shows the current child's one-to-one and small-class services as cards in two containers, filled
 * from two separate requests sent with the same vip id. Each card is built by a helper bound to
 * its container: refreshOneInfoView for one-to-one replies, addLessonView for small-class ones.
 * Because the requests finish independently and in either order, each reply and each error
 * recounts the children of both containers and shows the empty text only when neither holds a
 * card. onCreate loads without clearing since the containers start empty.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.SmallClsData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.POneData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.OneInfoViewUtil;
import com.bralavio.user.View.SmallClassViewUtil;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one and small-class lessons of the current child. The one-to-one services fill the first
 * container card by card through OneInfoViewUtil, the small-class services fill the second one
 * through SmallClassViewUtil. The cards call loadOneToOne(true) back to rebuild both lists.
 */
public class POne2OneActivity extends BaseActivity {

    private LinearLayout oneToOneContainer;
    private LinearLayout smallClassContainer;
    private TextView emptyView;
    /**
     * Reassigned by loadOneToOne(true), so each reload with clearing adds its cards through new
     * helpers bound to the same containers.
     */
    private OneInfoViewUtil oneInfoViewUtil;
    private SmallClassViewUtil smallClassViewUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_one_2_one);
        oneToOneContainer = (LinearLayout) findViewById(R.id.one_to_one_cards);
        smallClassContainer = (LinearLayout) findViewById(R.id.small_class_cards);
        emptyView = (TextView) findViewById(R.id.one_to_one_empty);
        oneInfoViewUtil = new OneInfoViewUtil(this, oneToOneContainer);
        smallClassViewUtil = new SmallClassViewUtil(this, smallClassContainer);
        loadOneToOne(false);
    }

    /**
     * Loads the one-to-one and the small-class services of the current child. With clearCards the
     * cards already shown are removed first, so the lists are rebuilt from the new reply instead
     * of being appended to.
     */
    public void loadOneToOne(boolean clearCards) {
        if (clearCards) {
            // The views are removed before either request is sent, so both replies add into empty
            // containers; without this a reload would append the new cards after the old ones.
            oneToOneContainer.removeAllViews();
            smallClassContainer.removeAllViews();
            oneInfoViewUtil = new OneInfoViewUtil(this, oneToOneContainer);
            smallClassViewUtil = new SmallClassViewUtil(this, smallClassContainer);
        }
        // One map serves both requests and is not changed after being built, so both bodies carry
        // the same vip id.
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", UserPrefs.getVipId());
        RetrofitClient.getInstance().getApiService()
                .getLessonServiceManager(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        Logger.d("POne2OneActivity", "lessonServiceManager: " + response);
                        JsonObject data = response.getData();
                        // Cards are added only when the status is "success" and "list" is a JSON
                        // array; any other reply adds nothing but still reaches the empty check
                        // below.
                        if ("success".equals(response.getStatus()) && data != null && data.has("list")
                                && data.get("list").isJsonArray()) {
                            for (JsonElement element : data.get("list").getAsJsonArray()) {
                                oneInfoViewUtil.refreshOneInfoView(gson.fromJson(element, POneData.class));
                            }
                        }
                        // Example: if this one-to-one reply brings no cards while the small-class
                        // reply is still on its way, the empty text appears now and is hidden
                        // again when that reply adds a card.
                        showEmptyIfNoCards();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        // A failed request counts as adding no cards; the other request can still
                        // fill its container.
                        showEmptyIfNoCards();
                    }
                });
        RetrofitClient.getInstance().getApiService()
                .getLessonGroupServiceManager(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        Logger.d("POne2OneActivity", "lessonGroupServiceManager: " + response);
                        JsonObject data = response.getData();
                        if ("success".equals(response.getStatus()) && data != null && data.has("list")
                                && data.get("list").isJsonArray()) {
                            for (JsonElement element : data.get("list").getAsJsonArray()) {
                                smallClassViewUtil.addLessonView(gson.fromJson(element, SmallClsData.class));
                            }
                        }
                        showEmptyIfNoCards();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        showEmptyIfNoCards();
                    }
                });
    }

    private void showEmptyIfNoCards() {
        // Counts the views in both containers, so it reads what has been added so far, not the
        // size of any one reply: 0 + 0 shows the text, 2 + 0 hides it.
        if (oneToOneContainer.getChildCount() + smallClassContainer.getChildCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
