/*
 * Handles the result of a WeChat login, which the SDK delivers to onResp; on success, onResp
 * passes the authorization code to fetchAccessToken. A worker thread exchanges the code for an
 * access token and open id, then fetchWeixinUserInfo loads the WeChat profile and saves the avatar
 * and nickname. loginToServer trades the open id and union id for the app's own token. After that,
 * uploadUserInfo sends the profile, and fetchUserInfo loads the account, fills childList, picks
 * the current child and opens PBusinessActivity. Failed stages show a login-failed toast, and a
 * failed server login also clears the stored token and child ids.
 */
package com.bralavio.user.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.WeiXinReturnData;
import com.bralavio.user.Mode.Data.WeiXinUserInfo;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PBusinessActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PUserInfo;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CommonUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.functions.Consumer;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * The application context is used for toasts because most of them are shown from the worker
     * thread or after this activity has already called finish().
     */
    private Context appContext;
    /**
     * Set by fetchWeixinUserInfo and read later by uploadUserInfo, so uploadUserInfo only works
     * once a profile has been fetched.
     */
    private WeiXinUserInfo userInfo;
    /**
     * Starts empty in onCreate and is filled only by fetchUserInfo from the child list the server
     * returns.
     */
    private List<PChildInfo> childList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this.getApplication();
        // Hands the launching intent to the WeChat SDK, which dispatches it to onReq or onResp on
        // this handler.
        SSApplication.wxApi.handleIntent(this.getIntent(), this);
        childList = new ArrayList<>();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Only ERR_OK carrying an auth response continues the login; cancel, denial and every
        // other code are just logged.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Logger.info("WXEntryActivity", "onResp OK");
                if (baseResp instanceof SendAuth.Resp) {
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                    String code = sendAuthResp.code;
                    String country = sendAuthResp.country;
                    Logger.debug("WXEntryActivity", "onResp country:" + country);
                    fetchAccessToken(code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.info("WXEntryActivity", "onResp ERR_USER_CANCEL ");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Logger.info("WXEntryActivity", "onResp ERR_AUTH_DENIED");
                break;
            default:
                Logger.info("WXEntryActivity", "onResp default errCode " + baseResp.errCode);
                break;
        }
        // The activity finishes in every case, but the login chain started by fetchAccessToken
        // keeps running and later uses appContext.
        finish();
    }

    /**
     * Runs on a new thread because fetchString makes a blocking HTTP call, which Android does not
     * allow on the main thread.
     */
    private void fetchAccessToken(final String code) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The code from the auth response is exchanged for an access token using the app
                // id and secret, with grant_type set to authorization_code.
                String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
                try {
                    String response = fetchString(accessTokenUrl);
                    Gson gson = new Gson();
                    WeiXinReturnData returnData = gson.fromJson(response,
                            WeiXinReturnData.class);
                    // Continues on this same worker thread, so the blocking request in
                    // fetchWeixinUserInfo and its error toast also run off the main thread.
                    fetchWeixinUserInfo(returnData.getAccess_token(), returnData.getOpenid());
                } catch (Exception e) {
                    // A Toast on this background thread needs its own Looper
                    Looper.prepare();
                    Logger.debug("WXEntryActivity", e.toString());
                    Toast.makeText(appContext, R.string.weixin_log_fail,
                            Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }
        }).start();

    }

    /**
     * Called only after loginToServer has stored the new token, because this request authenticates
     * with UserPrefs.getToken().
     */
    private void fetchUserInfo() {

        final Gson gson = new Gson();
        RetrofitClient.getInstance().getApiService()
                .getUserInfo(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {

                    @Override
                    public void accept(ApiResponse data) throws Exception {

                        // The data payload is turned back into JSON text so Gson can read it as a
                        // PUserInfo.
                        PUserInfo info = gson.fromJson(data.getData().toString(), PUserInfo.class);
                        Logger.info("WXEntryActivity","accept: info = " + info.toString());
                        UserPrefs.putString("EasemobName", info.getEasemobName());
                        CommonUtils.loginEaseMob(info.getEasemobName());
                        // 更新头像
                        if (!UserPrefs.getHeaderImageUrl().equals(info.getImgUrl()))
                            UserPrefs.setHeaderImageUrl(info.getImgUrl());

                        // 请处理孩子列表childList
                        JsonElement childListJson = info.getChildList();
                        // Children are added only when childList in the payload is a non-empty
                        // JSON array; any other value adds nothing.
                        if (childListJson != null && childListJson.isJsonArray()) {
                            JsonArray jsonElements = childListJson.getAsJsonArray();

                            if (jsonElements != null && jsonElements.size() > 0) {
                                for (int i = 0; i < jsonElements.size(); i++) {
                                    PChildInfo pChildInfo = gson.fromJson(jsonElements.get(i).toString(), PChildInfo.class);
                                    childList.add(pChildInfo);
                                }
                            }
                        }

                        // 在此请维护好vipId和childNo的有效性
                        if (TextUtils.isEmpty(UserPrefs.getVipId())) {

                            // With no stored vipId, the first child becomes current. With no
                            // children, nothing is stored and vipId stays empty.
                            if (childList.size() > 0) {
                                SSApplication.setCurrentChild(childList.get(0));
                                UserPrefs.setVipId(childList.get(0).getVipId());
                                UserPrefs.setChildId(childList.get(0).getQrCodeImg());
                            }

                        } else {

                            String vipId = UserPrefs.getVipId();

                            if (childList.size() > 0) {

                                // mark records whether the stored vipId still belongs to one of
                                // the returned children; if it does, only the child id is
                                // refreshed from that child's qrCodeImg. For example, a stored
                                // vipId of B with children [A, B] keeps B, while a stored vipId of
                                // C falls back to A.
                                boolean mark = false;

                                for (int i = 0; i < childList.size(); i++) {
                                    String childVipId = childList.get(i).getVipId();
                                    if (vipId.equals(childVipId)) {
                                        UserPrefs.setChildId(childList.get(i).getQrCodeImg()); // 保证childNo正确性
                                        mark = true;
                                        break;
                                    }
                                }
                                if (!mark) {
                                    SSApplication.setCurrentChild(childList.get(0));
                                    UserPrefs.setVipId(childList.get(0).getVipId());
                                    UserPrefs.setChildId(childList.get(0).getQrCodeImg());
                                }

                            } else {
                                // An account with no children clears both ids, so no child from
                                // earlier stays selected.
                                UserPrefs.setVipId("");
                                UserPrefs.setChildId("");
                            }
                        }

                        Toast.makeText(appContext,
                                R.string.weixin_log_success, Toast.LENGTH_SHORT)
                                .show();
                        // Opens the business screen, then closes the activities that SSApplication
                        // tracks as WeixinLogActivity and MainActivity.
                        goToBusiness();
                        SSApplication.destroyActivity("WeixinLogActivity");
                        SSApplication.destroyActivity("MainActivity");
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info("WXEntryActivity","getUserInfoData:" + throwable.getMessage());
                        // The server token is already stored at this point, so even when the
                        // account fetch fails the user still moves on to the business screen, and
                        // only MainActivity is closed.
                        goToBusiness();
                        SSApplication.destroyActivity("MainActivity");
                        finish();
                    }
                });

    }

    /**
     * Makes a blocking GET with a 3000 ms connection timeout and returns the body read as UTF-8,
     * with the lines joined and their line breaks dropped. It must be called off the main thread.
     * An IOException while reading is rethrown as a plain Exception that carries the same message.
     */
    private String fetchString(final String url) throws Exception {

        HttpClient httpclient = new org.apache.http.impl.client.DefaultHttpClient();
        httpclient.getParams().setIntParameter("http.connection.timeout", 3000);

        HttpGet get = new HttpGet(url);
        HttpResponse response = httpclient.execute(get);
        HttpEntity entity = null;

        if (response.getStatusLine()
                .getStatusCode() == 200) {
            entity = response.getEntity();
        } else {
            Logger.debug("WXEntryActivity", "StatusCode:"
                    + response.getStatusLine().getStatusCode());
        }

        InputStream content = entity.getContent();
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;

        if (content != null) {
            try {
                br = new BufferedReader(new InputStreamReader(content,
                        "utf-8"));
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new Exception(e.getMessage());
            } finally {
                // Closes the reader and its underlying stream whether reading succeeded or not.
                br.close();
                content.close();
            }

        }

        Logger.debug("WXEntryActivity", "response length = " + sb.length());
        return sb.toString();
    }

    /**
     * Starts PBusinessActivity and finishes this activity.
     */
    private void goToBusiness() {
        final Intent intent = new Intent(WXEntryActivity.this,
                PBusinessActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the worker thread of fetchAccessToken. It loads the WeChat profile for the token and
     * open id, keeps it in userInfo, and saves the avatar and nickname before the server login.
     */
    private void fetchWeixinUserInfo(final String accessToken, final String openid) {

        String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;

        try {
            String response = fetchString(userInfoUrl);
            Gson gson = new Gson();
            userInfo = gson.fromJson(response, WeiXinUserInfo.class);
            Logger.info("WXEntryActivity", "getUserMesg WeiXinUserInfo = " + userInfo.toString());

            UserPrefs.setHeaderImageUrl(userInfo.getHeadimgurl());
            UserPrefs.setNickName(userInfo.getNickname());
            // Hands off to loginToServer, whose Retrofit call delivers its callbacks on the main
            // thread.
            loginToServer(userInfo.getNickname(), userInfo.getOpenid(), userInfo.getUnionid());

        } catch (Exception e) {
            Logger.debug("WXEntryActivity", e.toString());
            // The same Looper setup as in fetchAccessToken is needed here because this method also
            // runs on the worker thread.
            Looper.prepare();
            Toast.makeText(appContext, R.string.weixin_log_fail,
                    Toast.LENGTH_SHORT).show();
            Looper.loop();
        }
    }

    /**
     * Sends the WeChat profile held in userInfo to the server with the new token; the success
     * response is not read.
     */
    private void uploadUserInfo() {

        Map<String, Object> map = new HashMap<>();
        map.put("nickname", userInfo.getNickname());
        map.put("sex", userInfo.getSex());
        map.put("province", userInfo.getProvince());
        map.put("city", userInfo.getCity());
        map.put("country", userInfo.getCountry());
        map.put("headimgurl", userInfo.getHeadimgurl());
        map.put("unionid", userInfo.getUnionid());
        map.put("openid", userInfo.getOpenid());

        RetrofitClient.getInstance().getApiService()
                .saveAppUserInfo(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    /**
     * Posts the open id, the union id, the JPush registration id as alias and the platform ANDROID
     * as JSON to loginByAppAuth, which is called without a token.
     */
    private void loginToServer(String nickName, final String openId, String unionId) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("alias", JPushInterface.getRegistrationID(appContext));
        params.put("unionid", unionId);
        params.put("platform", "ANDROID");
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, strEntity);
        RetrofitClient.getInstance().getApiService()
                .loginByAppAuth(body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.info("WXEntryActivity", "login responseBody message= " + data.getMessage());
                        // Success is signalled by the message text "success". The returned
                        // accessToken is then stored before uploadUserInfo and fetchUserInfo run,
                        // since both read it from UserPrefs.
                        if ("success".equals(data.getMessage())) {
                            UserPrefs.setToken(data.getData().get("accessToken").getAsString());
                            uploadUserInfo();
                            fetchUserInfo();
                        } else {
                            Toast.makeText(appContext, R.string.weixin_log_fail,
                                    Toast.LENGTH_SHORT).show();
                            {
                                // 清除数据
                                UserPrefs.setToken("");
                                UserPrefs.setVipId("");
                                UserPrefs.setChildId("");
                            }
                        }
                        // Runs for both outcomes, while the callbacks started by fetchUserInfo
                        // still arrive later.
                        finish();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Logger.info("WXEntryActivity","feedback accept throwable = " + throwable.getMessage());
                        // 提示登录失败
                        Toast.makeText(appContext, R.string.weixin_log_fail,
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Sets result code 5000 before finishing, so a caller that used
                        // startActivityForResult receives it.
                        setResult(5000, intent);
                        // 清除数据
                        UserPrefs.setToken("");
                        UserPrefs.setVipId("");
                        UserPrefs.setChildId("");
                        finish();
                    }
                });
    }
}
