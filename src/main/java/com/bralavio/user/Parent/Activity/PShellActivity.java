/*
 * Shows one child's profile and lets a parent bind a device by scanning a QR code, or unbind it.
 * The child arrives as the serializable extra "childinfo" in childInfo. onCreate fills the views
 * and calls refreshView. onResume calls fetchChildInfo, which stores the server copy in
 * serverChildInfo. The bind button checks the camera permission, then opens CaptureActivity.
 * onActivityResult sends the scan and the location to generateSwipeQrCode, then passes the
 * returned device to bindDerver. The toolbar's right text opens a confirm dialog that leads to
 * unbindDerver. The bound state comes only from childInfo's device, while serverChildInfo only
 * decides the vip icon.
 */
package com.bralavio.user.Parent.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.LocationHelper;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.zbar.CaptureActivity;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class PShellActivity extends BaseActivity {

    private PSettingsChildInfo childInfo;
    /**
     * Stays null until fetchChildInfo gets a "success" response, so refreshView must handle null
     * here.
     */
    private PSettingsChildInfo serverChildInfo;//需要显示的数据 从服务器端获取的


    private RoundImageView avatarView;
    private TextView nameView;
    private TextView derverView;
    private ImageView statusIcon;
    private TextView bindButton;
    private CommenToolBar toolBar;
    private Context context;
    private RelativeLayout layout;
    private ImageView vipIcon;//标记vip图标

    /**
     * Holds the toolbar's confirm dialog; either button dismisses it and sets it back to null.
     */
    private Dialog dialog;
    private String TAG = "PShellActivity";
    /**
     * Used both for startActivityForResult on CaptureActivity and for the match in
     * onActivityResult; the camera permission request uses its own code, 6000.
     */
    private int requestCode = 23;
    /**
     * Recomputed on every refreshView from childInfo's device; it decides whether the toolbar
     * action or the bind button is visible.
     */
    private boolean bound;//绑定了就是true 否则就是false


    /**
     * Posts vipId, the device, the current location and type 1 to bindConch. The loading dialog
     * stays up until a response or an error arrives. On success the device is stored in childInfo,
     * PBusinessActivity opens and this screen finishes.
     */
    private void bindDerver(final String derver) {
        Map<String, Object> map = new HashMap<>();
        showLoading(null);
        map.put("vipId", childInfo.getVipId());
        map.put("derver", derver);
        // The coordinates are appended to "", so they are sent as strings, unlike type, which
        // stays a number.
        map.put("longitude", LocationHelper.getInstance(context).getLongitude() + "");
        map.put("latitude", LocationHelper.getInstance(context).getLatitude() + "");
        map.put("type", 1);
        // Location updates stop once the coordinates have been read for this request.
        LocationHelper.getInstance(context).stopLocationUpdates();
        RetrofitClient.getInstance().getApiService().bindConch(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        ToastUtils.showToast(context, response.getMessage());
                        // The constant is compared first, so a null status falls into the else
                        // branch rather than throwing.
                        if ("success".equals(response.getStatus())) {

                            childInfo.setDerver(derver);
                            refreshView(true);
                            context.startActivity(new Intent(context, PBusinessActivity.class));
                            finish();
                        } else {
                            // Despite the false flag, refreshView still re-reads childInfo, so a
                            // device that was already bound keeps showing as bound.
                            refreshView(false);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        refreshView(false);
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.net_error));
                    }
                });


    }

    /**
     * 根据childinfo中的设备刷新绑定状态的显示。
     *
     * @param scUccess 为false时先按未绑定状态显示，随后仍按childinfo中的设备重新判断。
     */
    private void refreshView(boolean scUccess) {
        LogUtils.d(TAG, "flushview:" + scUccess);
        if (!scUccess) {
            bound = false;
            derverView.setText(R.string.pshellhasnobinddevice);
            statusIcon.setImageResource(R.drawable.device_status_unkonwn);
        }

        // Both branches below set bound, the text and the icon, so this check decides the final
        // state whatever scUccess was.
        if (childInfo != null && !TextUtils.isEmpty(childInfo.getDerver())) {
            bound = true;

            // pbind_device is a format string; the device id fills its placeholder.
            derverView.setText(String.format(getString(R.string.pbind_device), childInfo.getDerver()));
            // A bound device always gets the offline icon here; no online state is worked out in
            // this class.
            statusIcon.setImageResource(R.drawable.device_status_offline);
        } else {
            bound = false;
            derverView.setText(R.string.pshellhasnobinddevice);
            statusIcon.setImageResource(R.drawable.device_status_unkonwn);
        }

        if (bound) {
            //已绑定
            toolBar.setRightTextVisibility(View.VISIBLE);
            bindButton.setVisibility(View.GONE);
            if(serverChildInfo != null){
                // A device type of 2 shows the vip mark; any other type, or no server data yet,
                // hides it.
                if(serverChildInfo.getDerverType() == 2){
                    vipIcon.setVisibility(View.VISIBLE);//标记vip
                }else{
                    vipIcon.setVisibility(View.GONE);//取消vip标志
                }
            }else{
                vipIcon.setVisibility(View.GONE);//取消vip标志
            }

        } else {
            //解绑
            vipIcon.setVisibility(View.GONE);//vip图标隐藏
            toolBar.setRightTextVisibility(View.GONE);
            bindButton.setVisibility(View.VISIBLE);
            // Only the unbound branch touches this layout; the bound branch leaves its visibility
            // as it is.
            layout.setVisibility(View.GONE);
        }

    }

    /***
     * 从服务器端取得数据
     */
    private void fetchChildInfo() {
        // The request body carries only vipId; the token goes separately.
        Map<String, Object> map = new HashMap<>();
        map.put("vipId", childInfo.getVipId());
        RetrofitClient.getInstance().getApiService().getMyChildInfo(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if ("success".equals(response.getStatus())) {

                            // The response data is parsed with gson into a second
                            // PSettingsChildInfo; childInfo itself is not replaced.
                            serverChildInfo = gson.fromJson(response.getData(),PSettingsChildInfo.class);

                            if(serverChildInfo != null){
                                try {
                                    // Only the two end dates are copied into childInfo; the device
                                    // field is not, so the bound state still comes from the intent
                                    // data or from local bind and unbind results.
                                    childInfo.setCommuEndDate(serverChildInfo.getCommuEndDate());
                                    childInfo.setZybEndDate(serverChildInfo.getZybEndDate());
                                    refreshView(true);
                                }catch (Exception e){}

                            }
                        }
                    }
                }, new ErrorConsumer() {
                    // Errors are ignored, so the screen keeps showing the data from the intent.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }

    /**
     * Sends only the current device id. On success the device becomes "", so refreshView sees it
     * as empty and shows the unbound state. On a network error, refreshView(true) redraws from the
     * unchanged childInfo, so the device still shows as bound.
     */
    private void unbindDerver() {
        showLoading(getString(R.string.unBindDevice));
        Map<String, Object> map = new HashMap<>();
        map.put("derver", childInfo.getDerver());
        RetrofitClient.getInstance().getApiService().unbindServer(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        dismissLoading();
                        if (response.getStatus().equals("success")) {
                            childInfo.setDerver("");
                            refreshView(true);
                            ToastUtils.showToast(context, getString(R.string.update_devicestatus_success));
                        } else {
                            ToastUtils.showToast(context, response.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshView(true);
                        ToastUtils.showToast(context, getString(R.string.unBindDeviceFailed));
                        dismissLoading();
                    }
                });
    }

    /**
     * Ids other than the two cases below do nothing.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.set_blueseriespay:
                Intent webIntent = new Intent(context, MyWebViewActivity.class);
                startActivity(webIntent);
                break;
            case R.id.parent_control:
                startActivity(new Intent(context, PParentControlActivity.class));
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // resultCode is not checked. If the scan is cancelled and data is null, getStringExtra
        // throws, the catch below closes the loading dialog, and nothing is sent.
        if (this.requestCode == requestCode) {
            showLoading(null);
            String scanResult;
            try {
                scanResult = data.getStringExtra("intent_qrscan__info");
            } catch (Exception e) {
                dismissLoading();
                LogUtils.e(TAG, e.toString());
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("vipId", childInfo.getVipId());
            map.put("longitude", LocationHelper.getInstance(context).getLongitude() + "");
            map.put("latitude", LocationHelper.getInstance(context).getLatitude() + "");
            map.put("qrCode", scanResult);
            LocationHelper.getInstance(context).stopLocationUpdates();
            // On success this chains into bindDerver, which opens its own loading dialog and
            // closes it when its response arrives. On failure the dialog is closed here.
            RetrofitClient.getInstance().getApiService().generateSwipeQrCode(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                    .compose(RetrofitClient.<ApiResponse>ioToMainSchedulerTransformer())
                    .subscribe(new Consumer<ApiResponse>() {
                        @Override
                        public void accept(ApiResponse response) throws Exception {
                            if ("success".equals(response.getStatus())) {
                                // The server turns the scanned code into a device id, read as the
                                // "derver" string field of the response data.
                                String derver = response.getData().get("derver").getAsString();
                                bindDerver(derver);
                            } else {
                                dismissLoading();
                                ToastUtils.showToast(context, response.getMessage());
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissLoading();
                            ToastUtils.showToast(context, getString(R.string.net_error));
                            super.accept(throwable);
                        }
                    });

            // This runs right after subscribe, before the response arrives, because the request is
            // asynchronous.
            LogUtils.i(TAG, "scan result :" + scanResult);
            LocationHelper.getInstance(context).stopLocationUpdates();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pshell);
        context = this;
        // Null when the extra is missing; finish only schedules closing, so the code below still
        // runs.
        childInfo = (PSettingsChildInfo) getIntent().getSerializableExtra("childinfo");
        if (childInfo == null) {
            finish();
        }

        avatarView = (RoundImageView) findViewById(R.id.pshell_avatar);
        nameView = (TextView) findViewById(R.id.pshell_name);
        derverView = (TextView) findViewById(R.id.pshell_devicestatus);
        statusIcon = (ImageView) findViewById(R.id.pshell_devicestatusicon);
        bindButton = (TextView) findViewById(R.id.pshell_bindDerver);
        toolBar = (CommenToolBar) findViewById(R.id.pshell_toolbar);
        TextView chatTextView = ((TextView) findViewById(R.id.pshell_sendFile));
        layout = (RelativeLayout) findViewById(R.id.psrl_blueseriespay);
        TextView blueseriespayview = (TextView) findViewById(R.id.set_blueseriespay);
        vipIcon = (ImageView)findViewById(R.id.psri_vip_icon);
        if (childInfo != null) {
            LogUtils.d(TAG, "mPchild:" + childInfo.toString());
            ImageLoader.load(context, childInfo.getImgUrl(), avatarView);
            nameView.setText(childInfo.getChildName());
            // This runs before fetchChildInfo has filled serverChildInfo, so the vip icon stays
            // hidden until the server responds.
            refreshView(true);
        } else {
            finish();
        }

        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm dismisses the dialog and then unbinds; cancel only dismisses it.
                dialog = DialogUtils.showConfirmDialog(context,
                        getString(R.string.hint),
                        getString(R.string.want_delete_this_hint),
                        getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                unbindDerver();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                dialog.show();
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] jurisdiction = {Manifest.permission.CAMERA};
                boolean result;
                // Without the camera permission the click only requests it and shows a toast; the
                // scanner opens only on a click made while the permission is granted.
                result = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;

                if (result == false) {
                    ActivityCompat.requestPermissions((Activity) context, jurisdiction, 6000);
                    ToastUtils.showToast(context, getString(R.string.no_permission_camera));
                } else {
                    startActivityForResult(new Intent(context, CaptureActivity.class), requestCode);
                }
            }
        });

    }

    /***
     * 更新从服务器端获取的部分数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen returns, for example from the
        // scanner, so the server data and the vip icon are refreshed each time.
        fetchChildInfo();//从服务端取得数据
    }
}
