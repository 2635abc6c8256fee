/*
 * Collects a child's profile on one form and posts it to the server as an add-child request. Text
 * fields are filled by other screens launched with request code 14; each returns its value with an
 * intent type that names the target field. Grade, sex and role come from one shared bottom list
 * popup, and pickerType decides which field a tapped option fills. A head photo is taken or
 * picked, cropped, then uploaded to OSS after fetching upload credentials, and the resulting URL
 * is kept for submission. Grades load from the server at start, with a resource array as fallback.
 */
package com.bralavio.user.Parent.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.BookListData;
import com.bralavio.user.Mode.Data.OssEntity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.BindLibListData;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.ImagePicker;
import com.bralavio.user.Utils.LocationHelper;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.OssUploader;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.RoundImageView;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PAddChildActivity extends BaseActivity {

    /**
     * Set only when the screen is launched with type "fromShellChind"; it supplies the shown
     * avatar, a fallback image URL and the "derver" value at submit.
     */
    private PChildInfo childInfo;
    private RoundImageView headImage;
    private String logTag = PAddChildActivity.class.getSimpleName();
    private View rootView;
    private PopupWindow photoPopup;
    /**
     * Photos from the camera and crop steps are written here, each under a new timestamped file
     * name.
     */
    private String headDir = Environment.getExternalStorageDirectory() + "/sishujia/head/";
    /**
     * Assigned in doClick just before the list popup opens and read by fillSelected when an option
     * is tapped, so the choice lands in the field whose popup was opened last.
     */
    private int pickerType;//1 年级， 2性别，3角色
    /**
     * Shared window attributes: showing a popup dims the window to 0.6 alpha, and both dismiss
     * listeners restore 1.0.
     */
    private WindowManager.LayoutParams windowAttributes;
    private TextView nameView;
    private TextView parentNameView;
    private TextView gradeView;
    private TextView schoolView;
    private TextView roleView;
    private TextView sexView;
    private TextView phoneView;
    private TextView bookStatusView;
    private TextView libraryView;
    private PopupWindow listPopup;
    private RecyclerView recyclerView;
    /**
     * Backing list of the single ChoiceAdapter; it is cleared and refilled in place so one adapter
     * can show grades, sexes or roles.
     */
    private List<String> options;
    private ChoiceAdapter adapter;
    /**
     * Created empty at the start of loadGrades and filled when the reply arrives, so opening the
     * grade picker before then shows an empty list.
     */
    private List<String> gradeList;
    private Context context;
    private Handler handler;
    /**
     * Stays null until an OSS upload succeeds; once set it takes priority over childInfo's image
     * at submit.
     */
    private String uploadedImgUrl;
    /**
     * Set on each camera or gallery choice, used as the crop output path, then uploaded and
     * deleted.
     */
    private String headImagePath;
    private CommenToolBar toolBar;
    /**
     * These five strings are sent as intent types to the editing screens and matched against the
     * returned intent's type in onActivityResult, case 14.
     */
    private String parentNameAction = "set_parentname";
    private String childNameAction = "set_childname";
    private String phoneAction = "set_phone";
    private String schoolAction = "set_school";
    private String libraryAction = "set_libary";
    /**
     * Returned by PJiaoFuActivity, handed back to it on the next visit, and serialized into the
     * request at submit.
     */
    private ArrayList<BookListData> bookList;
    /**
     * Chosen in PBindLibListActivity; its id is sent as libId.
     */
    private BindLibListData bindLibData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_add_child);
        context = this;
        initViews();
        // Message 203 is posted by the upload success callback; handling it here runs the image
        // load on the thread that created this Handler, the main thread in onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 203) {
                    ImageLoader.load(context, uploadedImgUrl, headImage);
                }
            }
        };
        loadGrades();
    }

    /**
     * Takes the "grade" string of each element of the server's "gradeList" array. If a success
     * reply has no grades, the grades_array resource is used. On a network error the list is
     * cleared and refilled from the same resource. A reply whose status is not "success" leaves
     * the list empty.
     */
    private void loadGrades() {
        gradeList = new ArrayList<>();
        RetrofitClient.getInstance().getApiService().getGradeList(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if ("success".equals(apiResponse.getStatus())) {
                            JsonArray array = apiResponse.getData().get("gradeList").getAsJsonArray();
                            if (array != null && array.size() > 0) {
                                gradeList.clear();
                                for (JsonElement element : array) {
                                    String grade = element.getAsJsonObject().get("grade").getAsString();
                                    gradeList.add(grade);
                                }
                            }
                            // Fallback after a successful but empty reply, so the picker is not
                            // left blank.
                            if (gradeList.size() < 1) {
                                String[] grades = getResources().getStringArray(R.array.grades_array);
                                for (String s : grades) {
                                    gradeList.add(s);
                                }
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        gradeList.clear();
                        String[] grades = getResources().getStringArray(R.array.grades_array);
                        for (String s : grades) {
                            gradeList.add(s);
                        }
                    }
                });
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Root of the whole window, used as the anchor for both popups.
        rootView = getWindow().findViewById(android.R.id.content).getRootView();
        headImage = findViewById(R.id.head_image);
        nameView = findViewById(R.id.child_nameview);
        parentNameView = findViewById(R.id.mynick_nameview);
        gradeView = findViewById(R.id.sel_gradeview);
        schoolView = findViewById(R.id.school_nameview);
        roleView = findViewById(R.id.role_nameview);
        sexView = findViewById(R.id.sex_nameview);
        phoneView = findViewById(R.id.phone_nameview);
        toolBar = findViewById(R.id.commen_toolbar);
        bookStatusView = findViewById(R.id.jiaofu_statusview);
        libraryView = findViewById(R.id.library_nameview);

        ImageLoader.loadResource(context, R.drawable.iimg_default, headImage);

        listPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View popView = LayoutInflater.from(context).inflate(R.layout.select_photo_dialog, null);
        View listView = LayoutInflater.from(context).inflate(R.layout.popup_dialog, null);
        photoPopup.setContentView(popView);
        recyclerView = listView.findViewById(R.id.comm_recyview);
        listPopup.setContentView(listView);
        options = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new ChoiceAdapter(options);
        recyclerView.setAdapter(adapter);
        windowAttributes = getWindow().getAttributes();
        // Both dismiss listeners undo the dimming set in doClick, however the popup is closed.
        listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowAttributes.alpha = 1.0f;
                getWindow().setAttributes(windowAttributes);
            }
        });
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowAttributes.alpha = 1.0f;
                getWindow().setAttributes(windowAttributes);
            }
        });

        // The toolbar's right button submits the form.
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChild();
            }
        });

        // When editing an existing child, that child's image replaces the default avatar when it
        // has one; the same URL is reused at submit if no new photo is uploaded.
        if ("fromShellChind".equals(getIntent().getType())) {
            childInfo = (PChildInfo) getIntent().getSerializableExtra("pChildInfo");
            if (childInfo != null && !TextUtils.isEmpty(childInfo.getImgUrl())) {
                if (TextUtils.isEmpty(childInfo.getImgUrl())) {
                    ImageLoader.loadResource(context, R.drawable.iimg_default, headImage);
                } else {
                    ImageLoader.load(context, childInfo.getImgUrl(), headImage);
                }
            }
        }
    }

    /**
     * Checks child name, parent name, grade, school and role in that order. It toasts the first
     * empty one and returns before any loading indicator or request. Sex and phone are optional:
     * an empty sex field is sent as 2, because only text equal to the male string gives 1. An
     * empty phone is encrypted as an empty string.
     */
    private void submitChild() {
        if (TextUtils.isEmpty(nameView.getText())) {
            Toast.makeText(context, R.string.hint_child_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(parentNameView.getText())) {
            Toast.makeText(context, R.string.hint_child_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(gradeView.getText())) {
            Toast.makeText(context, R.string.choice_grade, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(schoolView.getText())) {
            Toast.makeText(context, R.string.hint_my_school, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(roleView.getText())) {
            Toast.makeText(context, R.string.hint_my_role, Toast.LENGTH_SHORT).show();
            return;
        }
        // Every path of the subscription below calls dismissLoading.
        showLoading(null);
        // 网络请求
        Map<String, Object> map = new HashMap<>();
        // Image choice: a freshly uploaded URL wins, then the existing child's URL, else "". For
        // example, editing a child that has an image, without taking a new photo, resends the old
        // URL.
        if (childInfo != null && !TextUtils.isEmpty(childInfo.getImgUrl()) && TextUtils.isEmpty(uploadedImgUrl))
            map.put("imgUrl", childInfo.getImgUrl());
        else
            map.put("imgUrl", TextUtils.isEmpty(uploadedImgUrl) ? "" : uploadedImgUrl);
        // Child name, parent name and phone go through CryptoUtils.encryptRsa with the same key
        // literal; every other field is sent as plain text.
        map.put("childName", CryptoUtils.encryptRsa(nameView.getText().toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB"));
        // Sex is compared against R.string.male, so the male entry in sex_array must match that
        // string exactly for 1 to be sent.
        map.put("sex", sexView.getText().toString().equals(getString(R.string.male)) ? 1 : 2);
        map.put("parentName", CryptoUtils.encryptRsa(parentNameView.getText().toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB"));
        map.put("phone", CryptoUtils.encryptRsa(TextUtils.isEmpty(phoneView.getText()) ? "" : phoneView.getText().toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB"));
        map.put("grade", gradeView.getText().toString());
        map.put("school", schoolView.getText().toString());
        map.put("parentRole", roleView.getText().toString());
        // Defaults to empty and is replaced only on the "fromShellChind" path when the child has a
        // value.
        map.put("derver", "");
        // Coordinates are read as strings from LocationHelper before location updates are stopped
        // below.
        map.put("longitude", LocationHelper.getInstance(context).getLongitude() + "");
        map.put("latitude", LocationHelper.getInstance(context).getLatitude() + "");
        if (bindLibData != null)
            map.put("libId", bindLibData.getId());
        // Each BookListData is turned into JSON by gson and parsed back into a JsonElement, so
        // bookList is put as a Gson JsonArray of objects. It is omitted when no books were chosen.
        if (bookList != null && bookList.size() > 0) {
            JsonArray array = new JsonArray();
            JsonParser parser = new JsonParser();
            for (BookListData item : bookList) {
                array.add(parser.parse(gson.toJson(item)));
            }
            map.put("bookList", array);
        }
        // Request type from the intent type: "fromMaster" sends 3 plus the masterId extra,
        // "fromShellChind" sends 2, and "fromRenew", any other type or null sends 1.
        String type = getIntent().getType();
        if ("fromMaster".equals(type)) {
            map.put("masterId", getIntent().getStringExtra("masterId"));
            map.put("type", 3);
        } else if ("fromRenew".equals(type)) {
            map.put("type", 1);
        } else if ("fromShellChind".equals(type)) {
            if (childInfo != null && !TextUtils.isEmpty(childInfo.getDerver()))
                map.put("derver", childInfo.getDerver());
            map.put("type", 2);
        } else {
            map.put("type", 1);
        }

        LocationHelper.getInstance(context).stopLocationUpdates();
        RetrofitClient.getInstance().getApiService().addChild(UserPrefs.getToken(), AppUtil.toJsonBody(map))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        dismissLoading();
                        Logger.info(logTag, apiResponse.toString());
                        // Only a success status closes the screen; the server message is toasted
                        // either way. On a network error a fixed add_child_err toast is shown and
                        // the form stays open for another try.
                        if ("success".equals(apiResponse.getStatus())) {
                            finish();
                        }
                        ToastUtils.showToast(context, apiResponse.getMsg());
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        dismissLoading();
                        Logger.info(logTag, throwable.getMessage());
                        ToastUtils.showToast(context, getString(R.string.add_child_err));
                    }
                });
    }

    /**
     * Any pickerType other than 1, 2 or 3, such as the initial 0, drops the choice.
     */
    private void fillSelected(String data) {
        switch (pickerType) {
            case 1:
                gradeView.setText(data);
                break;
            case 2:
                sexView.setText(data);
                break;
            case 3:
                roleView.setText(data);
                break;
        }
    }

    /**
     * Dispatches clicks by view id. Camera uses request 1, gallery 2, and crop 3 (from
     * onActivityResult). Every editing screen uses 14; on return they are told apart by the result
     * intent's type, not by the request code.
     */
    public void doClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.user_head:
                photoPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                windowAttributes.alpha = (float) 0.6;
                getWindow().setAttributes(windowAttributes);
                break;
            case R.id.camera:
                // The path is fixed before launch so that onActivityResult case 1 can find the
                // photo; a new timestamp each time avoids overwriting an earlier file.
                headImagePath = headDir + System.currentTimeMillis() + "head.jpg";
                ImagePicker.openCamera(PAddChildActivity.this, 1, headImagePath);
                break;
            case R.id.gallery:
                // The gallery does not write to this path; it becomes the crop output path in
                // onActivityResult case 2.
                headImagePath = headDir + System.currentTimeMillis() + "head.jpg";
                ImagePicker.openGallery(PAddChildActivity.this, 2);
                break;
            case R.id.sel_book: // 选择教辅
                // A grade is required first because PJiaoFuActivity receives it as the "grade"
                // extra.
                if (TextUtils.isEmpty(gradeView.getText().toString())) {
                    ToastUtils.showToast(this, getString(R.string.please_sel_grade_first));
                    return;
                }
                intent = new Intent(this, PJiaoFuActivity.class);
                intent.putExtra("grade", gradeView.getText().toString());
                // The current selection is passed so the book screen can start from it.
                if (bookList != null && bookList.size() > 0) {
                    intent.putParcelableArrayListExtra("data", bookList);
                }
                startActivityForResult(intent, 14);
                break;
            case R.id.child_name_item: // 设置孩子昵称
                intent = new Intent(context, PChangeTextActivity.class);
                intent.setType(childNameAction);
                startActivityForResult(intent, 14);
                break;
            case R.id.parent_nick_item: // 我的称呼
                intent = new Intent(context, PChangeTextActivity.class);
                intent.setType(parentNameAction);
                startActivityForResult(intent, 14);
                break;
            case R.id.sel_grade_item: // 选择年级
                pickerType = 1;
                // Options are copied from gradeList at tap time, so grades that arrive later
                // appear on the next tap.
                options.clear();
                options.addAll(gradeList);
                adapter.notifyDataSetChanged();
                // The list contents are updated even when the popup is already showing; only the
                // show and dim steps are skipped.
                if (listPopup != null && !listPopup.isShowing()) {
                    listPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    windowAttributes.alpha = (float) 0.6;
                    getWindow().setAttributes(windowAttributes);
                }
                break;
            case R.id.library_item://图书馆列表
                intent = new Intent(context, PBindLibListActivity.class);
                // The current school text is passed even when it is empty.
                intent.putExtra("schoolName", schoolView.getText().toString());
                startActivityForResult(intent, 14);
                break;
            case R.id.school_item: // 选择学校
                String[] permissons = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                boolean coarseGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
                boolean fineGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
                // Both coarse and fine location must be granted. Otherwise they are requested with
                // code 6000 and this click ends, so the school screen opens only on a tap made
                // while both are granted.
                if (!(coarseGranted && fineGranted)) {
                    ActivityCompat.requestPermissions(this, permissons, 6000);
                    return;
                }
                intent = new Intent(context, PChoiceSchoolActivity.class);
                intent.setType(schoolAction);
                startActivityForResult(intent, 14);
                break;
            case R.id.sex_item: // 性别
                pickerType = 2;
                options.clear();
                // The sex option strings come from resources and are written into sexView as is.
                String[] sexArray = getResources().getStringArray(R.array.sex_array);
                for (String item : sexArray) {
                    options.add(item);
                }
                adapter.notifyDataSetChanged();
                if (listPopup != null && !listPopup.isShowing()) {
                    listPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    windowAttributes.alpha = (float) 0.6;
                    getWindow().setAttributes(windowAttributes);
                }
                break;
            case R.id.role_item: // 角色
                pickerType = 3;
                options.clear();
                String[] roleArray = getResources().getStringArray(R.array.role_array);
                for (String item : roleArray) {
                    options.add(item);
                }
                adapter.notifyDataSetChanged();
                if (listPopup != null && !listPopup.isShowing()) {
                    listPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    windowAttributes.alpha = (float) 0.6;
                    getWindow().setAttributes(windowAttributes);
                }
                break;
            case R.id.phone_item: // 手机号
                intent = new Intent(context, PChangeTextActivity.class);
                intent.setType(phoneAction);
                startActivityForResult(intent, 14);
                break;
        }
    }

    /**
     * Renders each option string in comm_listitem. Tapping one closes the popup and passes the
     * string to fillSelected, so the same adapter serves all three pickers.
     */
    private class ChoiceAdapter extends BaseAdapter2<String> {
        public ChoiceAdapter(List<String> data) {
            super(context, R.layout.comm_listitem, data);
        }

        @Override
        public void bindItemData(BaseViewHolder helper, String item, int position) {
            helper.setText(R.id.item_text_view, item);
        }

        @Override
        public void bindItemView(BaseViewHolder viewHolder, final String data, int position) {
            // The listener captures this row's string; rebinding a recycled row replaces it with
            // the new row's string.
            viewHolder.setViewClickListener(R.id.item_text_view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listPopup != null && listPopup.isShowing())
                        listPopup.dismiss();
                    fillSelected(data);
                }
            });
        }
    }

    /**
     * The photo flow runs camera (1) or gallery (2), then crop (3), then upload. Code 14 carries
     * the values returned by the editing screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                Logger.info(logTag, "onActivityResult: data = " + data);
                Logger.info(logTag, "onActivityResult: resultCode = " + resultCode);
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(context, CropPhotoActivity.class);
                    // For gallery picks, ImagePicker.getPath resolves the returned URI to a file
                    // path and passes it as the crop intent's type, with headImagePath as the
                    // output. For camera shots both are headImagePath.
                    intent.setType(ImagePicker.getPath(context, data.getData()));
                    intent.putExtra("photo_path", headImagePath);
                    startActivityForResult(intent, 3);
                }
                break;
            case 1:
                Logger.info(logTag, "onActivityResult: data = " + data);
                Logger.info(logTag, "onActivityResult: resultCode = " + resultCode);
                if (resultCode == RESULT_OK) {
                    Intent cropIntent = new Intent(context, CropPhotoActivity.class);
                    cropIntent.setType(headImagePath);
                    cropIntent.putExtra("photo_path", headImagePath);
                    startActivityForResult(cropIntent, 3);
                }
                break;
            case 3://头像剪切完成
                Logger.info(logTag, "ACTIVITY_RESULT_CLIPPING data = " + data);
                // The crop counts as done whenever data is non-null; resultCode is not checked.
                if (data != null) {
                    if (photoPopup != null)
                        photoPopup.dismiss();
                    showLoading(getString(R.string.uploading_pic));
                    // 这里获取上传的路径并显示更改头像
                    final File file = new File(headImagePath);
                    // The cropped file is shown right away, before the upload finishes.
                    headImage.setImageBitmap(BitmapFactory.decodeFile(headImagePath));
                    ImageLoader.load(context, headImagePath, headImage);
                    Map<String, Object> map = new HashMap<>();
                    // Requests OSS credentials for a ".jpg" file. The response data is parsed into
                    // an OssEntity, given the local path, then uploaded.
                    map.put("fileExt", ".jpg");
                    String json = gson.toJson(map);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                    RetrofitClient.getInstance().getApiService().getOssfsTokenFileExt(UserPrefs.getToken(), requestBody)
                            .compose(RetrofitClient.ioToMainSchedulerTransformer())
                            .subscribe(new Consumer<ApiResponse>() {
                                @Override
                                public void accept(ApiResponse apiResponse) throws Exception {
                                    final OssEntity ossEntity = gson.fromJson(apiResponse.getData(), OssEntity.class);
                                    if (ossEntity != null) {
                                        ossEntity.setFilePath(file.getPath());
                                        OssUploader.getInstance(context).upload(ossEntity, new OssUploader.UploadCallback() {
                                            @Override
                                            public void onSuccess(String message) {
                                                dismissLoading();
                                                // On success the uploaded path is stored for submit
                                                // and message 203 reloads the avatar from it. The
                                                // local file is deleted on success, on upload error
                                                // and on credential failure.
                                                uploadedImgUrl = ossEntity.getUploadImgPath();
                                                handler.sendEmptyMessage(203);
                                                MediaFileUtils.deleteFile(new File(headImagePath));
                                            }

                                            @Override
                                            public void onError(String errMsg) {
                                                dismissLoading();
                                                MediaFileUtils.deleteFile(new File(headImagePath));
                                            }
                                        });
                                    } else {
                                        dismissLoading();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    dismissLoading();
                                    MediaFileUtils.deleteFile(new File(headImagePath));
                                    Logger.error(logTag, "uploadFile fail:" + throwable.toString());
                                }
                            });
                }
                break;
            case 14: //处理返回需要的数据
                // Results without data, such as a cancelled screen, are ignored. A non-null result
                // is expected to carry an intent type.
                if (data == null) return;
                String type = data.getType();
                String result = data.getStringExtra("intent_chage__info");
                if (type.equals(schoolAction)) {
                    schoolView.setText(result);
                } else if (type.equals(phoneAction)) {
                    phoneView.setText(result);
                } else if (type.equals(childNameAction)) {
                    nameView.setText(result);
                } else if (type.equals(parentNameAction)) {
                    parentNameView.setText(result);
                } else if (type.equals("jiaofu_data")) {
                    // 填充教辅
                    bookList = data.getParcelableArrayListExtra("data");
                    // An empty returned list resets the status text, and no bookList is sent at
                    // submit.
                    if (bookList != null && bookList.size() > 0) {
                        bookStatusView.setText(R.string.added);
                    } else {
                        bookStatusView.setText(R.string.tap_to_set);
                    }
                } else if (type.equals(libraryAction)) {
                    // A chosen library also overwrites the school field when it carries a school
                    // name, replacing any school picked earlier.
                    bindLibData = (BindLibListData) data.getSerializableExtra("type_libary_data");
                    if (bindLibData != null) {
                        libraryView.setText(bindLibData.getLeagueName());
                        if (!TextUtils.isEmpty(bindLibData.getSchoolName()))
                            schoolView.setText(bindLibData.getSchoolName());
                    }
                }
                break;
        }
    }
}
