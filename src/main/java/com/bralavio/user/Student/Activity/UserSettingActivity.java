/*
 * Lets a signed-in student change their avatar and nickname, open password settings, and log out.
 * For the avatar, a bottom popup offers camera or album. Either choice sets imagePath and starts
 * an external activity, and onActivityResult sends both results to a crop step (request 3) that
 * writes to imagePath. uploadAvatar then sends that file and posts the returned key through
 * updateAvatar. For the nickname, a centred popup collects text that updateNickname posts as JSON.
 * Both popups dim the window to 0.7 alpha while shown, and their dismiss listeners restore it;
 * initViews must run before any show or click method because they use the fields it sets.
 */
package com.bralavio.user.Student.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.FileUploadUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ImagePicker;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RoundImageView;
import com.bralavio.user.WeixinLogActivity;
import com.bralavio.user.callback.DataCallback;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One OnClickListener serves every row, popup button and the toolbar, and onClick dispatches on
 * the clicked view's id.
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate before initViews, which needs it for the inflaters and popup sizes;
     * toasts and image loads use it too.
     */
    private Context context;

    private RelativeLayout avatarRow;
    private RelativeLayout nicknameRow;

    private RelativeLayout passwordRow;

    private RoundImageView avatarView;

    /**
     * Read from the "imageKey" extra and appended to the fixed image host prefix for the first
     * avatar load; a later upload does not change it.
     */
    private String imageKey;

    /**
     * Chosen anew on each camera or album tap; it is the camera's output and the crop's output,
     * and is deleted after the upload attempt.
     */
    private String imagePath;

    /**
     * Created in onCreate if missing; the trailing slash matters because file names are appended
     * to it directly.
     */
    private String imageDir = Environment.getExternalStorageDirectory() + "/tutorapp/head/";

    private PopupWindow avatarPopup;

    private RoundImageView cameraOption;

    private RoundImageView albumOption;

    private PopupWindow nicknamePopup;

    private EditText nicknameInput;

    private Button cancelButton;

    private Button confirmButton;

    private TextView logoutButton;

    private CommenToolBar toolBar;

    private View rootView;

    private void dismissNicknamePopup() {
        if (nicknamePopup != null && nicknamePopup.isShowing()) {
            nicknamePopup.dismiss();
        }
    }

    /**
     * Text that is empty after trimming is dropped inside updateNickname with no request, but the
     * popup still closes.
     */
    private void submitNickname() {
        String nickName = nicknameInput.getText().toString().trim();
        updateNickname(nickName);

        if (nicknamePopup != null && nicknamePopup.isShowing()) {
            nicknamePopup.dismiss();
        }
    }

    private void uploadAvatar() {
        FileUploadUtils.uploadFile(context, imagePath, new DataCallback() {
            @Override
            public void onEvent(int err, Object data) {
                // err 0 means success, and data is then cast to the String key passed to
                // updateAvatar.
                if (err == 0) {
                    String url = (String) data;
                    updateAvatar(url);
                }

                // The local file is deleted whether or not the upload succeeded, so a retry needs
                // a new photo or pick.
                File file = new File(imagePath);
                MediaFileUtils.deleteFile(file);
            }
        });
    }

    private void initViews() {

        // Root of the window, used as the anchor for both popups' showAtLocation.
        rootView = findViewById(android.R.id.content).getRootView();

        avatarView = findViewById(R.id.ioc_avatar);

        toolBar = findViewById(R.id.tool_bar);

        logoutButton = findViewById(R.id.bt_logout);

        avatarRow = findViewById(R.id.rl_avatar);
        nicknameRow = findViewById(R.id.rl_nickname);
        passwordRow = findViewById(R.id.rl_password);

        LinearLayout topLayout = findViewById(R.id.ll_setting);

        View avatarRoot = LayoutInflater.from(context).inflate(R.layout.popup_avatar, null);
        View nicknameRoot = LayoutInflater.from(context).inflate(R.layout.popup_input_nickname, null);

        cameraOption = avatarRoot.findViewById(R.id.im_camera);
        albumOption = avatarRoot.findViewById(R.id.im_album);

        nicknameInput = (EditText) nicknameRoot.findViewById(R.id.et_nickname);
        cancelButton = (Button) nicknameRoot.findViewById(R.id.bt_cancel);
        confirmButton = (Button) nicknameRoot.findViewById(R.id.bt_confirm);


        // Built with rootView as content, which setContentView then replaces; the focusable flag
        // plus outside-touchable lets a tap outside dismiss it.
        avatarPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        avatarPopup.setContentView(avatarRoot);
        avatarPopup.setOutsideTouchable(true);

        // Resets the alpha that showAvatarPopup lowers to 0.7, and runs for explicit dismisses and
        // outside taps alike.
        avatarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // Width is the screen width minus 15dp on each side; height is fixed at 165dp.
        nicknamePopup = new PopupWindow(nicknameRoot, DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 15 * 2), DisplayUtils.dp2px(context, 165f), true);
        nicknamePopup.setOutsideTouchable(true);
        nicknamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        nicknameRow.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        passwordRow.setOnClickListener(this);
        albumOption.setOnClickListener(this);
        cameraOption.setOnClickListener(this);
        avatarRow.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        toolBar.setOnLeftClickListener(this);

    }

    private void updateNickname(final String name) {

        // Null or "" returns before any request, so no toast appears either.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("name", name);

        // Produces a one-key object, e.g. {"name":"Tom"}.
        String json = new Gson().toJson(params);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, json);

        // The stored token goes with each call; only a response code equal to "999" shows the
        // success toast, and any other code or a thrown error shows the failure toast.
        RetrofitClient.getInstance().getApiService().updateStudentInfo(UserPrefs.getToken(), body).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse message) throws Exception {
                LogUtils.debug("UserSettingActivity", "setNickName data = " + message);

                if ("999".equals(message.getCode())) {
                    Toast.makeText(context, R.string.modify_nickname_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.modify_nickname_failed, Toast.LENGTH_SHORT).show();
                }

            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                Toast.makeText(context, R.string.modify_nickname_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The parameter shadows the imageKey field, which stays unchanged; the body is {"imgUrl":
     * key}, and errors get no toast, only ErrorConsumer's handling.
     */
    private void updateAvatar(final String imageKey) {

        Map<String, String> params = new HashMap<>();
        params.put("imgUrl", imageKey);

        String json = new Gson().toJson(params);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, json);

        RetrofitClient.getInstance().getApiService().updateStudentInfo(UserPrefs.getToken(), body).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse message) throws Exception {
                LogUtils.debug("UserSettingActivity", "setUserImg data = " + message);
                if ("999".equals(message.getCode())) {
                    // The new avatar appears only after the server accepts the key, loaded from
                    // the same prefix used in onCreate.
                    ImageLoader.load(context, "https://img.campus.example" + imageKey, avatarView);
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
            }
        });

    }

    private void showAvatarPopup() {
        // Shows at the bottom centre of rootView and then dims the window; the dismiss listener
        // undoes the dimming.
        avatarPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    private void showNicknamePopup() {
        // Centred with a 32px downward offset, dimmed the same way as the avatar popup.
        nicknamePopup.showAtLocation(rootView, Gravity.CENTER, 0, 32);
        WindowManager.LayoutParams lp = UserSettingActivity.this.getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1 (camera) and 2 (album) both feed a crop started with request 3 and imagePath
        // as output, so the upload reads the cropped file.
        switch (requestCode) {
            // photo taken with the camera
            case 1: {
                LogUtils.info("UserSettingActivity", "onActivityResult: data = " + data);
                LogUtils.info("UserSettingActivity", "onActivityResult: resultCode = " + resultCode);
                // -1 is Activity.RESULT_OK; on cancel nothing is cropped or uploaded.
                if (resultCode == -1) {

                    ImagePicker.cropImage(Uri.fromFile(new File(imagePath)), true, this, 3, imagePath);
                }
            }
            break;
            // image picked from the album
            case 2: {
                if (resultCode == -1) {
                    // The album passes the picked Uri with false, where the camera passes its own
                    // file with true.
                    ImagePicker.cropImage(data.getData(), false, this, 3, imagePath);
                }
            }
            break;
            // cropped image ready
            case 3: {
                LogUtils.info("UserSettingActivity", "ACTIVITY_RESULT_CLIPPING data = " + data);
                // Null data, as when the crop is cancelled, skips the upload; the avatar popup
                // closes either way.
                if (data != null) {
                    uploadAvatar();
                }

                if (avatarPopup != null && avatarPopup.isShowing()) {
                    avatarPopup.dismiss();
                }
            }
            break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                // The ll_back path also turns off the exit animation; the tool_bar id finishes
                // with the default one.
                overridePendingTransition(0, 0);
                break;
            case R.id.tool_bar:
                finish();
                break;
            case R.id.rl_nickname:
                showNicknamePopup();
                break;
            case R.id.bt_cancel:
                dismissNicknamePopup();
                break;
            case R.id.bt_confirm:
                submitNickname();
                break;
            case R.id.rl_avatar:
                showAvatarPopup();
                break;
            case R.id.im_camera:
                // The timestamp is joined with no separator, e.g. imageDir +
                // "1234567890123head.jpg", so each tap gets a fresh name.
                imagePath = imageDir + System.currentTimeMillis() + "head.jpg";
                ImagePicker.openCamera(this, 1, imagePath);
                break;
            case R.id.im_album:
                imagePath = imageDir + System.currentTimeMillis() + "head.jpg";
                // Set before opening the album even though the gallery call does not take it,
                // because the crop in onActivityResult writes there.
                ImagePicker.openGallery(this, 2);
                break;
            case R.id.rl_password:
                startActivity(new Intent(this, PasswordSetsActivity.class));
                break;
            case R.id.bt_logout:
                // Clears the saved password and token before opening the login screen; finish
                // removes settings from the back stack.
                UserPrefs.putString("password", null);
                UserPrefs.setToken(null);
                startActivity(new Intent(this, WeixinLogActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        context = this;
        initViews();
        // A missing extra is null, and string concatenation then makes the URL end in "null".
        imageKey = getIntent().getStringExtra("imageKey");
        ImageLoader.load(context, "https://img.campus.example" + imageKey, avatarView);
        // Makes the directory tree so camera and crop output can be written into imageDir.
        File file = new File(imageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // camera permission granted: take the photo
        if (grantResults.length > 0 && requestCode == 4
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePicker.openCamera(this, 1, imagePath);
        }
    }
}
