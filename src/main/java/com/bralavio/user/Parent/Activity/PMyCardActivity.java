/*
 * Shows the signed-in user's card by posting the vipId stored in UserPrefs to the child-info
 * endpoint and showing the returned child name, avatar and QR code image. The request body is
 * built by hand as JSON with a Gson created in an instance initializer. The response data is
 * turned back into text and parsed into PSettingsChildInfo.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.RoundImageView;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class PMyCardActivity extends BaseActivity {
    private RoundImageView avatarView;
    private ImageView qrCodeView;
    private TextView nameView;
    private String logTag = "PMyCardActivity";
    /**
     * Created in the initializer block below, which runs before onCreate, so requestChildCard can
     * always use it.
     */
    private Gson ownGson;
    /**
     * Set to the activity in onCreate and used as the image-loading context inside the response
     * callback.
     */
    private Context context;

    {
        ownGson = new Gson();
    }

    private void requestChildCard() {
        showLoading(getString(R.string.loading_default));
        Map<String, Object> body = new HashMap<>();
        body.put("vipId", UserPrefs.getVipId());
        String jsonString = ownGson.toJson(body);
        // The media type marks the body as UTF-8 JSON, matching what ownGson produces from the
        // one-entry map.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        RetrofitClient.getInstance().getApiService()
                .getMyChildInfo(UserPrefs.getToken(), requestBody)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        dismissLoading();
                        Logger.debug(logTag, "getChildinfo" + apiResponse.getData().toString());
                        // The data element is serialized to text and parsed again, so its fields
                        // map onto PSettingsChildInfo by name.
                        PSettingsChildInfo rs = ownGson.fromJson(apiResponse.getData().toString(), PSettingsChildInfo.class);
                        nameView.setText(rs.getChildName());
                        ImageLoader.loadImage(context, rs.getImgUrl(), avatarView);
                        ImageLoader.loadImage(context, rs.getQrCodeImg(), qrCodeView);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the views keep their layout defaults; only the indicator is
                        // removed and the error is logged.
                        dismissLoading();
                        Logger.debug(logTag, "getChildinfo" + throwable.toString());
                    }
                });
    }

    private void initViews() {
        avatarView = (RoundImageView) findViewById(R.id.pmycard_avatar);
        qrCodeView = (ImageView) findViewById(R.id.pmycard_qrcode);
        nameView = (TextView) findViewById(R.id.pmycard_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_my_card);
        context = this;
        // Views must be found before the request, because the success callback writes into them.
        initViews();
        requestChildCard();


    }
}
