/*
 * Shows and edits one child's profile for a parent, loads it from the server and sends the edited
 * fields back. loadChildInfo fetches the record into childSettings, fills the labels and seeds
 * updateParams with every field, encrypting name, phone and address. Taps in doClick, popup
 * pickers and results from editor screens overwrite single entries in updateParams and the
 * matching label. saveChild or saveChildIfNeeded then posts the whole map. When opened from the
 * child list (isChildListMode), each returned edit and onDestroy trigger an automatic save if
 * needUpload is set. A guarded popup unbinds the child.
 */
package com.bralavio.user.Parent.Activity;

import android.Manifest;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.BookListData;
import com.bralavio.user.Mode.Data.OssEntity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PSettingsChildInfo;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.CryptoUtils;
import com.bralavio.user.Utils.ImagePicker;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.LocationHelper;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.OssUploader;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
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

import org.greenrobot.eventbus.EventBus;

/**
 * The launching Intent's type selects the mode: "PChildListActivity" means an existing child
 * passed as a serializable extra; any other type opens the profile of the vipId stored in
 * UserPrefs.
 */
public class PChildInfoActivity extends BaseActivity {
    private CommenToolBar toolBar;
    private EditText nameInput;
    /**
     * Local file that the camera writes and the crop screen outputs to; rebuilt with a fresh
     * timestamp each time the camera or gallery button is pressed.
     */
    private String photoPath;
    private Context context;
    private RoundImageView avatarView;
    /**
     * Request body for updateMyChildInfo. loadChildInfo fills every key from the server record
     * first, so a save always sends the full profile and not only the changed fields.
     */
    private Map<String, Object> updateParams;
    /**
     * Seven popups, all built once in initViews and anchored to rootView; showing one dims the
     * window to 0.6 alpha and its dismiss listener restores 1.
     */
    private PopupWindow studyPlanPopup;
    private PopupWindow gradePopup;
    private PopupWindow sexPopup;
    private PopupWindow headPopup;
    private PopupWindow coursePopup;
    private PopupWindow rolePopup;
    private PopupWindow namePopup;
    private TextView courseOneText;
    private TextView courseTwoText;
    private TextView courseThreeText;
    private TextView planOneText;
    private TextView planTwoText;
    private TextView planThreeText;
    /**
     * Selection flags for the three course chips in coursePopup, kept in step with selectedCourses
     * by the chip click handlers.
     */
    private boolean courseOneSelected;
    private boolean courseTwoSelected;
    private boolean courseThreeSelected;
    /**
     * Toggle flags for the three study-plan chips; set from the server text in loadChildInfo and
     * flipped in doClick, but none of the shown code writes them to updateParams.
     */
    private boolean planOneSelected;
    private boolean planTwoSelected;
    private boolean planThreeSelected;
    private RecyclerView roleRecycler;
    private RoleAdapter roleAdapter;
    private List<String> roleList;
    /**
     * Course names the user has chosen, without duplicates because every add checks contains
     * first; joined with commas into courseName when coursePopup is dismissed.
     */
    private List<String> selectedCourses;
    private RecyclerView planRecycler;
    private GradeAdapter gradeAdapter;
    private List<String> gradeList;
    private String selectedGrade;
    /**
     * Folder under external storage for captured and cropped head photos; initViews creates it if
     * it is missing.
     */
    private String headDirPath = Environment.getExternalStorageDirectory() + "/sishujia/head/";

    private TextView childNameText;
    /**
     * Each key is set as the type of the editor Intent and comes back as data.getType(), which is
     * how onActivityResult knows which field the returned text belongs to.
     */
    private String childNameKey = "set_childname";
    private String parentNameKey = "set_parentname";
    private String studentIdKey = "set_studentid";
    private String addressKey = "set_address";
    private String planKey = "set_plan";
    private String gradeKey = "set_grade";
    private String schoolKey = "set_school";
    private String phoneKey = "set_phone";
    private String libKey = "set_lib";
    private String parentPhoneKey = "set_parent_phone";
    private String parentRoleKey = "set_parent_role";
    private TextView parentNameText;
    private TextView familyText;
    private TextView studyPlanText;
    private TextView parentPhoneText;
    private TextView courseText;
    private TextView studentIdText;
    private TextView gradeText;
    private TextView sexText;
    private TextView schoolText;
    private TextView phoneText;
    /**
     * Shared Intent to PChangeTextActivity, reused for every text field by changing only its type
     * before each launch; the school case swaps it out briefly and then restores it.
     */
    private Intent editIntent;

    private TextView environmentText;
    private TextView derverStatusText;

    /**
     * The window attributes object read once at the end of initViews; changing its alpha and
     * calling setAttributes dims or restores the screen behind a popup.
     */
    private WindowManager.LayoutParams windowParams;
    private View rootView;


    /**
     * True when opened from the child list. It turns on auto-save after each returned edit and in
     * onDestroy, the back-key checks, and the address, plan and shell rows.
     */
    private boolean isChildListMode;
    private LinearLayout addressRow;
    private LinearLayout studyPlanRow;
    private LinearLayout shellRow;

    /**
     * Main-thread handler that only reacts to message 2002 by loading uploadedImgUrl into
     * avatarView; created in onCreate after initViews and loadChildInfo.
     */
    private Handler handler;
    /**
     * Remote URL of the last uploaded head photo, written by the upload callback just before
     * message 2002 is sent.
     */
    private String uploadedImgUrl;
    /**
     * Set by loadChildInfo: true when the record has a non-empty derver value.
     */
    private boolean hasDerver;
    /**
     * Marks that something changed since the last load; set by returned edits, the photo upload
     * and the dismissal of the sex, grade, role, plan and course popups. saveChildIfNeeded does
     * nothing while it is false.
     */
    private boolean needUpload;
    private TextView zybServiceText;
    private TextView roleText;
    /**
     * Set to false in onCreate before initViews reads it, so initViews always takes the branch
     * that shows the literal environment label.
     */
    private boolean isOfficialEnv;
    /**
     * Plain-text copy of edited values under their own key names (studentName, patriarchName,
     * homeAddress and so on), written next to updateParams but not sent by the save methods.
     */
    private Map<String, Object> displayParams;
    private TextView tipOneView;
    private TextView tipTwoView;
    private TextView titleText;
    private TextView toolbarTitleText;
    private TextView bookStatusText;
    /**
     * The child passed in from the list, or null in the other mode; when present, its vipId is
     * preferred over the one in UserPrefs.
     */
    private PChildInfo childInfo;
    private TextView nameErrorText;
    private LinearLayout nameHintRow;
    private RelativeLayout nameInputRow;
    private LinearLayout bookRow;
    /**
     * The server record from the latest loadChildInfo. Null until the first response arrives,
     * which is why several taps check it and return early.
     */
    private PSettingsChildInfo childSettings;
    /**
     * Books returned by PJiaoFuActivity; sent back to that screen on the next launch so it can
     * show the current choice.
     */
    private ArrayList<BookListData> bookList;
    private TextView libText;


    /**
     * Receives clicks from the layout and popup views listed below and decides what each does by
     * view id. Request code 11 marks editor screens whose results come back with result code 7000,
     * and 13 marks the shell screen. Picker popups only change updateParams and labels; nothing is
     * sent until a save path runs.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.film_desc_back_btn:
                // Opens the league/library binding list with the child's vipId and current school;
                // the result comes back under libKey and reloads the profile.
                Intent libBind=new Intent(context,PBindLibListActivity.class);
                libBind.putExtra("vipId",childInfo.getVipId());
                libBind.putExtra("schoolName",schoolText.getText().toString());
                libBind.setType(libKey);
                startActivityForResult(libBind,11);
                break;
            case R.id.child_info_add_parent_layout:
                // Needs the loaded record for its vipId, so the tap is ignored until loadChildInfo
                // has succeeded.
                if (childSettings==null)
                    return;
                Intent intent = new Intent(context, PAddParentActivity.class);
                // The vipId is passed as the Intent type, not as an extra, and no result is
                // expected.
                intent.setType(childSettings.getVipId());
                context.startActivity(intent);
                break;
            case R.id.child_info_book_layout:
                // A book list depends on the grade, so the screen is blocked until a grade label
                // is present.
                if (TextUtils.isEmpty(gradeText.getText().toString())){
                    ToastUtils.showToast(PChildInfoActivity.this,getString(R.string.child_info_choose_grade));
                    return;
                }
                Intent bookIntent = new Intent(PChildInfoActivity.this, PJiaoFuActivity.class);
                if (childInfo !=null&&!TextUtils.isEmpty(childInfo.getVipId())){
                    bookIntent.putExtra("vipId", childInfo.getVipId());
                }
                // The current book list is sent only when it has entries, so the screen starts
                // empty the first time.
                if (bookList!=null&&bookList.size()>0){
                    bookIntent.putParcelableArrayListExtra("data",bookList);
                }
                bookIntent.putExtra("grade",gradeText.getText().toString());
                startActivityForResult(bookIntent, 11);
                break;
            case R.id.child_info_shell_layout:
                if (childSettings==null)
                    return;
                Intent shellIntent=new Intent(context,PShellActivity.class);
                // The whole loaded record is passed; request 13 makes onActivityResult reload the
                // profile afterwards.
                shellIntent.putExtra("childinfo", childSettings);
                startActivityForResult(shellIntent,13);
                break;

            case R.id.child_info_family_layout:
                if (childSettings!=null) {
                    // The service screen reads the child from UserPrefs, so the vipId is stored
                    // there before launching.
                    UserPrefs.setRenewVip(childSettings.getVipId());
                    startActivity(new Intent(context, PZYBServiceActivity.class));
                }else {
                    Toast.makeText(context,getString(R.string.listview_info),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.child_info_edit_sex_layout:
                sexPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                // The same alpha change is repeated for each popup; its dismiss listener in
                // initViews sets alpha back to 1.
                windowParams.alpha = 0.6f;
                getWindow().setAttributes(windowParams);
                break;
            case R.id.child_info_head_layout:
                headPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                windowParams.alpha = 0.6f;
                getWindow().setAttributes(windowParams);
                break;
            case R.id.child_info_edit_phone_layout:
                // Reuses the shared editor Intent; only the type tag changes, and the result is
                // matched on that tag in onActivityResult.
                editIntent.setType(phoneKey);
                startActivityForResult(editIntent, 11);
                break;
            case R.id.child_info_edit_student_layout:
                editIntent.setType(studentIdKey);
                startActivityForResult(editIntent, 11);
                break;
            case R.id.child_info_edit_address_layout:
                editIntent.setType(addressKey);
                startActivityForResult(editIntent, 11);
                break;
            case R.id.child_info_edit_grade_layout:
                // The isShowing check stops a second tap from showing the grade popup twice.
                if (gradePopup != null && !gradePopup.isShowing()) {
                    gradePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);
                }
                break;
            case R.id.child_info_edit_school_layout:

                String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
                boolean PermLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean PermLocation2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // Both coarse and fine location must be granted; if either is missing, permission
                // is requested with code 6000 and the tap ends, so the user has to tap again after
                // granting.
                if (!PermLocation || !PermLocation2) {
                    ActivityCompat.requestPermissions(this,
                            perms,
                            6000);
                    break;
                }

                if (childSettings==null)
                    return;
                // The school picker temporarily replaces the shared editor Intent with its own
                // target, library id and school state.
                editIntent = new Intent(context, PChoiceSchoolActivity.class);
                editIntent.setType(schoolKey);
                editIntent.putExtra("libId", childSettings.getLibId());
                editIntent.putExtra("schoolState", childSettings.getSchoolState());
                startActivityForResult(editIntent, 11);

                // Restores editIntent to the text editor so later field taps still open
                // PChangeTextActivity instead of the school picker.
                editIntent = new Intent(context, PChangeTextActivity.class);

                break;
            case R.id.child_info_edit_childname_layout:
                editIntent.setType(childNameKey);
                startActivityForResult(editIntent, 11);
                break;

            case R.id.child_info_edit_parentname_layout:
                editIntent.setType(parentNameKey);
                startActivityForResult(editIntent, 11);
                break;
            case R.id.child_info_edit_parentphone_layout:
                editIntent.setType(parentPhoneKey);
                startActivityForResult(editIntent, 11);
                break;

            case R.id.child_info_edit_parentrole_layout:
                if (rolePopup != null && !rolePopup.isShowing()) {

                    rolePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);
                }
                break;
            case R.id.child_info_edit_plan_layout:
                studyPlanPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                windowParams.alpha = 0.6f;
                getWindow().setAttributes(windowParams);
                break;
            case R.id.child_info_edit_course_layout:
                // The window is dimmed before the course popup appears because that popup is not
                // focusable and leaves the window in place; dispatchTouchEvent then drops touches
                // outside it.
                windowParams.alpha = 0.6f;
                getWindow().setAttributes(windowParams);
                coursePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                // Marks each chip already present in selectedCourses as selected. It only turns
                // chips on, so a chip cleared earlier stays cleared unless its name is back in the
                // list.
                if (selectedCourses.contains(getString(R.string.course_zhineng))) {
                    courseOneSelected = true;
                    courseOneText.setTextColor(getResources().getColor(R.color.normal_blue));
                    courseOneText.setBackgroundResource(R.drawable.course_bg_selected);
                }
                if (selectedCourses.contains(getString(R.string.course_zhiwei))) {
                    courseTwoSelected = true;
                    courseTwoText.setTextColor(getResources().getColor(R.color.normal_blue));
                    courseTwoText.setBackgroundResource(R.drawable.course_bg_selected);
                }
                if (selectedCourses.contains(getString(R.string.course_zhixiong))) {
                    courseThreeSelected = true;
                    courseThreeText.setTextColor(getResources().getColor(R.color.normal_blue));
                    courseThreeText.setBackgroundResource(R.drawable.course_bg_selected);
                }

                break;
            case R.id.sex_girl:
                sexText.setText(getString(R.string.common_woman));
                // Sex is stored as a code string, "2" for the woman label and "1" for the man
                // label; loadChildInfo reads it the same way, with only "1" treated as man.
                updateParams.put("sex", "2");
                displayParams.put("sex", "2");

                if (sexPopup != null && sexPopup.isShowing()) {
                    sexPopup.dismiss();
                }
                break;
            case R.id.sex_boy:
                sexText.setText(getString(R.string.common_man));
                updateParams.put("sex", "1");
                displayParams.put("sex", "1");
                if (sexPopup != null && sexPopup.isShowing()) {
                    sexPopup.dismiss();
                }
                break;
            case R.id.camera_btn:
                // A new timestamped file name is used for every capture, so an older photo left in
                // the folder is never overwritten.
                photoPath = headDirPath + System.currentTimeMillis() + "head.jpg";
                ImagePicker.openCamera(this, 1, photoPath);
                break;
            case R.id.photo_btn:
                // The gallery picker gets no path; photoPath is set here so the crop step in
                // onActivityResult knows where to write its output.
                photoPath = headDirPath + System.currentTimeMillis() + "head.jpg";
                ImagePicker.openGallery(this, 2);
                break;
            case R.id.save_button:
                saveChild();
                break;
            case R.id.plan_one_text:
                // Each plan chip toggles independently between the selected look (blue text) and
                // the normal look, and its flag flips to match.
                if (planOneSelected) {
                    planOneSelected = false;
                    planOneText.setTextColor(getResources().getColor(R.color.normal_text));
                    planOneText.setBackgroundResource(R.drawable.button_bg_weixin2);
                } else {
                    planOneSelected = true;
                    planOneText.setTextColor(getResources().getColor(R.color.normal_blue));
                    planOneText.setBackgroundResource(R.drawable.button_bg_weixin);
                }
                break;
            case R.id.plan_two_text:
                if (planTwoSelected) {
                    planTwoSelected = false;
                    planTwoText.setTextColor(getResources().getColor(R.color.normal_text));
                    planTwoText.setBackgroundResource(R.drawable.button_bg_weixin2);
                } else {
                    planTwoSelected = true;
                    planTwoText.setTextColor(getResources().getColor(R.color.normal_blue));
                    planTwoText.setBackgroundResource(R.drawable.button_bg_weixin);
                }
                break;
            case R.id.plan_three_text:
                if (planThreeSelected) {
                    planThreeSelected = false;
                    planThreeText.setTextColor(getResources().getColor(R.color.normal_text));
                    planThreeText.setBackgroundResource(R.drawable.button_bg_weixin2);
                } else {
                    planThreeSelected = true;
                    planThreeText.setTextColor(getResources().getColor(R.color.normal_blue));
                    planThreeText.setBackgroundResource(R.drawable.button_bg_weixin);
                }
                break;
            case R.id.plan_tr1:
                // The plan_tr rows are a single choice: the chosen text goes into both maps and
                // the label, and dismissing the popup sets needUpload.
                studyPlanPopup.dismiss();
                displayParams.put("studyPlan", getString(R.string.plan_peoson));
                updateParams.put("studyPlan", getString(R.string.plan_peoson));
                studyPlanText.setText(getString(R.string.plan_peoson));
                break;
            case R.id.plan_tr2:
                studyPlanPopup.dismiss();
                displayParams.put("studyPlan", getString(R.string.plan_group));
                updateParams.put("studyPlan", getString(R.string.plan_group));
                studyPlanText.setText(getString(R.string.plan_group));
                break;
            case R.id.plan_tr3:
                studyPlanPopup.dismiss();
                displayParams.put("studyPlan", getString(R.string.plan_other));
                updateParams.put("studyPlan", getString(R.string.plan_other));
                studyPlanText.setText(getString(R.string.plan_other));
                break;
            case R.id.course_popup_btn:
                // The confirm button closes the popup only when at least one chip flag is set, so
                // the dismiss listener builds courseName from a selection made in this session.
                if (courseThreeSelected || courseTwoSelected || courseOneSelected) {
                    if (coursePopup != null && coursePopup.isShowing()) {
                        coursePopup.dismiss();
                    }
                } else {
                    Toast.makeText(context, R.string.plase_choose_course, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.course_zhiwei:
                // Each course chip click flips its flag and look and adds or removes its name in
                // selectedCourses, checking contains so the list never holds the same name twice.
                if (courseTwoSelected) {
                    courseTwoText.setTextColor(getResources().getColor(R.color.normal_text));
                    courseTwoText.setBackgroundResource(R.drawable.course_bg_normal);
                    courseTwoSelected = false;
                    if (selectedCourses.contains(getString(R.string.course_zhiwei))) {
                        selectedCourses.remove(getString(R.string.course_zhiwei));
                    }
                } else {
                    courseTwoText.setTextColor(getResources().getColor(R.color.normal_blue));
                    courseTwoText.setBackgroundResource(R.drawable.course_bg_selected);
                    courseTwoSelected = true;
                    if (!selectedCourses.contains(getString(R.string.course_zhiwei))) {
                        selectedCourses.add(getString(R.string.course_zhiwei));
                    }
                }

                break;
            case R.id.course_zhixiong:
                if (courseThreeSelected) {
                    courseThreeText.setTextColor(getResources().getColor(R.color.normal_text));
                    courseThreeText.setBackgroundResource(R.drawable.course_bg_normal);
                    courseThreeSelected = false;
                    if (selectedCourses.contains(getString(R.string.course_zhixiong))) {
                        selectedCourses.remove(getString(R.string.course_zhixiong));
                    }
                } else {
                    courseThreeText.setTextColor(getResources().getColor(R.color.normal_blue));
                    courseThreeText.setBackgroundResource(R.drawable.course_bg_selected);
                    courseThreeSelected = true;
                    if (!selectedCourses.contains(getString(R.string.course_zhixiong))) {
                        selectedCourses.add(getString(R.string.course_zhixiong));
                    }
                }
                break;
            case R.id.course_zhineng:
                if (courseOneSelected) {
                    courseOneText.setTextColor(getResources().getColor(R.color.normal_text));
                    courseOneText.setBackgroundResource(R.drawable.course_bg_normal);
                    courseOneSelected = false;
                    if (selectedCourses.contains(getString(R.string.course_zhineng))) {
                        selectedCourses.remove(getString(R.string.course_zhineng));
                    }
                } else {
                    courseOneText.setTextColor(getResources().getColor(R.color.normal_blue));
                    courseOneText.setBackgroundResource(R.drawable.course_bg_selected);
                    courseOneSelected = true;
                    if (!selectedCourses.contains(getString(R.string.course_zhineng))) {
                        selectedCourses.add(getString(R.string.course_zhineng));
                    }
                }


                break;
        }

    }

    /**
     * While the course popup is open, every touch meant for this activity's window is dropped by
     * returning false; the popup keeps its own touches, so only its chips and confirm button
     * react.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Block all touches while the course picker is open
        if (coursePopup != null && coursePopup.isShowing()) {

            return false;
        } else {

            return super.dispatchTouchEvent(event);
        }


    }

    /**
     * Handles three groups of results. Result code 7000 with request code 11 carries an edited
     * field, identified by the Intent type. Codes 1, 2 and 3 cover photo capture, gallery pick and
     * crop followed by upload. Code 12 carries a scanned QR code to bind and 13 follows the shell
     * screen. The request-code switch runs after the edit block for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so this branch relies on the editor screens always
        // returning an Intent with result code 7000.
        if (resultCode == 7000 && requestCode == 11) {
            String types = data.getType();

            // The book screen returns its list under the fixed type "jiaofu_data". Each book is
            // converted to a JSON tree through gson so updateParams holds a JsonArray that
            // serializes as nested JSON.
            if ("jiaofu_data".equals(types)){
                bookList=data.getParcelableArrayListExtra("data");
                if (bookList!=null&&bookList.size()>0){
                    needUpload=true;
                    JsonArray array=new JsonArray();
                    JsonParser jsonParser=new JsonParser();
                    for (BookListData bookData:bookList){
                        array.add(jsonParser.parse(gson.toJson(bookData)));
                    }
                    updateParams.put("bookList", array);
                    bookStatusText.setText(R.string.yi_bangding);
                }else {
                    bookStatusText.setText(R.string.weibangding);
                }
            }




            // Every editor returns its text under the same extra name; an empty value means
            // nothing changed, so no flag is set and no field is touched.
            String returnInfo = data.getStringExtra("intent_chage__info");

            if (!TextUtils.isEmpty(returnInfo)) {
                needUpload=true;

                if (types.equals(gradeKey)) {
                    updateParams.put("grade", returnInfo);
                    displayParams.put("grade", returnInfo);
                    gradeText.setText(returnInfo);
                } else if (types.equals(phoneKey)) {
                    // Phone, names and address are sent encrypted with CryptoUtils.encryptRsa and
                    // the fixed key string, while the label shows the plain text; the same key
                    // string appears at every encryption site.
                    String enPhone = CryptoUtils.encryptRsa(returnInfo, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");
                    updateParams.put("phone", enPhone);
                    phoneText.setText(returnInfo);
                } else if (types.equals(parentPhoneKey)) {
                    String enPhone = CryptoUtils.encryptRsa(returnInfo, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");
                    // The child phone and the parent phone both write the "phone" entry, so
                    // whichever edit came last is the value sent.
                    updateParams.put("phone", enPhone);
                    displayParams.put("phone", returnInfo);
                    parentPhoneText.setText(returnInfo);
                } else if (types.equals(schoolKey)) {
                    updateParams.put("school", returnInfo);
                    displayParams.put("schoolName", returnInfo);
                    schoolText.setText(returnInfo);
                } else if (types.equals(studentIdKey)) {
                    // The student id only updates its label; nothing is put into updateParams
                    // here.
                    studentIdText.setText(returnInfo);
                } else if (types.equals(childNameKey)) {
                    String enName = CryptoUtils.encryptRsa(returnInfo, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");
                    updateParams.put("childName", enName);
                    displayParams.put("studentName", returnInfo);
                    childNameText.setText(returnInfo);
                } else if (types.equals(parentNameKey)) {
                    displayParams.put("patriarchName", returnInfo);
                    String enName = CryptoUtils.encryptRsa(returnInfo, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");
                    updateParams.put("parentName", enName);
                    parentNameText.setText(returnInfo);
                } else if (types.equals(addressKey)) {
                    displayParams.put("homeAddress", returnInfo);
                    String enAddress = CryptoUtils.encryptRsa(returnInfo, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");
                    updateParams.put("family", enAddress);
                    familyText.setText(returnInfo);
                } else if (types.equals(planKey)) {
                    updateParams.put("studyPlan", returnInfo);
                    studyPlanText.setText(returnInfo);
                } else if (types.equals(parentRoleKey)) {
                    // The parent role returned here only changes the label; the role popup's
                    // adapter is what writes parentRole into the maps.
                    roleText.setText(returnInfo);


                }else if (types.equals(libKey)){
                    // The binding list returns the text "no" when nothing is bound, which clears
                    // the label; in both cases the profile is reloaded to pick up the server's
                    // state.
                    if (returnInfo.equals("no")){
                        libText.setText("");
                    }else {
                        libText.setText(returnInfo);
                    }
                    loadChildInfo();

                }
                // In list mode each returned edit is saved at once; in the other mode changes wait
                // for the save button.
                if (isChildListMode&&needUpload) {
                    saveChildIfNeeded();
                }
            }

        }


        // Photo flow: 2 (gallery) and 1 (camera) both hand off to CropPhotoActivity with request
        // 3. The Intent type carries the source image and the photo_path extra carries the output
        // file.
        switch (requestCode) {
            case 2:
                LogUtils.Logger.info("PChildInfoActivity", "onActivityResult: data = " + data);
                LogUtils.Logger.info("PChildInfoActivity", "onActivityResult: resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(context, CropPhotoActivity.class);
                    // The gallery result is a content Uri, turned into a file path by
                    // ImagePicker.getPath before it is passed to the crop screen.
                    intent.setType(ImagePicker.getPath(context, data.getData()));
                    intent.putExtra("photo_path", photoPath);
                    startActivityForResult(intent, 3);
                }
                break;
            case 1:
                LogUtils.Logger.info("PChildInfoActivity", "onActivityResult: data = " + data);
                LogUtils.Logger.info("PChildInfoActivity", "onActivityResult: resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    Intent cameraIntent = new Intent(context, CropPhotoActivity.class);
                    // For the camera, the source and the crop output are the same file, photoPath.
                    cameraIntent.setType(photoPath);
                    cameraIntent.putExtra("photo_path", photoPath);
                    startActivityForResult(cameraIntent, 3);
                }

                break;
            case 3:
                LogUtils.Logger.info("PChildInfoActivity", "ACTIVITY_RESULT_CLIPPING data = " + data);
                // Any non-null Intent from the crop screen is taken as success; the resultCode is
                // not checked.
                if (data != null) {
                    if (headPopup != null) {
                        headPopup.dismiss();
                    }
                    showLoading(getString(R.string.common_tip_load));
                    final File photoFile = new File(photoPath);
                    // The local crop is shown at once, before the upload finishes.
                    avatarView.setImageBitmap(BitmapFactory.decodeFile(photoPath));
                    ImageLoader.loadImage(context, photoPath, avatarView);

                    // A one-time upload token is requested for a .jpg file. The upload then runs
                    // with the returned entity, pointed at the local file.
                    Map<String, String> params = new HashMap<>();
                    params.put("fileExt", ".jpg");
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            gson.toJson(params));
                    RetrofitClient.getInstance().getApiService().getOssfsTokenFileExt(UserPrefs.getToken(), body)
                            .compose(RetrofitClient.ioToMainSchedulerTransformer())
                            .subscribe(new Consumer<ApiResponse>() {
                                @Override
                                public void accept(ApiResponse apiResponse) throws Exception {
                                    OssEntity ossEntity = gson.fromJson(apiResponse.getData(), OssEntity.class);
                                    if (ossEntity != null) {
                                        ossEntity.setFilePath(photoFile.getPath());
                                        OssUploader.getInstance(PChildInfoActivity.this.context).
                                                upload(ossEntity, new OssUploader.UploadCallback() {
                                                    @Override
                                                    public void onSuccess(String successMsg) {
                                                        dismissLoading();
                                                        // The remote URL is posted to the handler as message
                                                        // 2002, which reloads the avatar from the server
                                                        // copy. The URL also becomes imgUrl for the next
                                                        // save, and the local file is deleted.
                                                        uploadedImgUrl = ossEntity.getUploadImgPath();
                                                        handler.sendEmptyMessage(2002);

                                                        needUpload = true;
                                                        updateParams.put("imgUrl", ossEntity.getUploadImgPath());
                                                        displayParams.put("studentImg", ossEntity.getUploadImgPath());
                                                        MediaFileUtils.deleteFile(new File(photoPath));
                                                    }

                                                    @Override
                                                    public void onError(String errorMsg) {
                                                        // On upload failure the local crop is still deleted
                                                        // and the loading dialog closed; imgUrl keeps its
                                                        // earlier value.
                                                        MediaFileUtils.deleteFile(new File(photoPath));
                                                        dismissLoading();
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
                                    MediaFileUtils.deleteFile(new File(photoPath));
                                    LogUtils.Logger.debug("PChildInfoActivity", "uploadFile fail:" + throwable.toString());
                                }
                            });


                }
                break;

            case 12:
                final String stringExtra;
                // A null result Intent makes getStringExtra throw, and the catch then ends
                // handling of the scan without any request.
                try {
                    stringExtra = data.getStringExtra("intent_qrscan__info");

                } catch (Exception e) {
                    dismissLoading();
                    LogUtils.Logger.error("PChildInfoActivity", e.toString());
                    return;
                }
                // The bind request sends the child's vipId, the current longitude and latitude
                // converted to strings, and the raw scanned text.
                Map<String, Object> params = new HashMap<>();
                params.put("vipId", childInfo.getVipId());
                params.put("longitude", "" + LocationHelper.getInstance(context).getLongitude());
                params.put("latitude", "" + LocationHelper.getInstance(context).getLatitude());
                params.put("qrCode", stringExtra);

                // Location updates are stopped both before the request is sent and after it is
                // subscribed.
                LocationHelper.getInstance(context).stopLocationUpdates();
                RetrofitClient.getInstance().getApiService().bindConch(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                        .compose(RetrofitClient.ioToMainSchedulerTransformer())
                        .subscribe(new Consumer<ApiResponse>() {
                            @Override
                            public void accept(ApiResponse apiResponse) throws Exception {
                                if ("success".equals(apiResponse.getStatus())) {
                                    Toast.makeText(context, R.string.derve_qrcode_success, Toast.LENGTH_LONG).show();

                                    // A successful bind reloads the profile so the device labels
                                    // and hasDerver reflect the new state.
                                    loadChildInfo();
                                } else {
                                    Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new ErrorConsumer() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Toast.makeText(context, R.string.derve_qrcode_fail, Toast.LENGTH_LONG).show();

                                super.accept(throwable);
                            }
                        });
                LogUtils.Logger.debug("PChildInfoActivity", "scan result :" + stringExtra);

                LocationHelper.getInstance(context).stopLocationUpdates();

                break;
            case 13:
                // Returning from the shell screen reloads the record so changes made there show
                // here.
                loadChildInfo();
                break;
        }

    }

    //请求权限
    private void checkPermissions() {
        // Asks for storage and camera access together with code 6000 when any one of the three is
        // missing; nothing in this class reacts to the answer.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        boolean hasPermissionAll = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean PermRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean PermWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!(PermRead && PermWrite && hasPermissionAll)) {

            ActivityCompat.requestPermissions(this,
                    perms,
                    6000);
        }
    }

    /**
     * Order matters here: initViews creates the maps, reads the launch mode and sets childInfo,
     * and loadChildInfo needs all of these to choose the vipId and fill updateParams.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_info_layout);
        context = this;

        editIntent = new Intent(context, PChangeTextActivity.class);

        isOfficialEnv = false;

        checkPermissions();
        initViews();
        loadChildInfo();

        // Message 2002 is sent from the OSS upload callback after the image URL has been stored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2002:

                        ImageLoader.loadImage(context, uploadedImgUrl,
                                avatarView);
                        break;
                }
            }
        };
    }

    /**
     * Unbinds the child only after the parent retypes its name. The trimmed input must equal
     * childInfo's name exactly; otherwise the hint row is swapped for the error row and nothing is
     * sent. On success, the stored vipId is cleared if it pointed at this child, and the screen
     * closes.
     */
    private void unbindChild() {

        if (TextUtils.isEmpty(nameInput.getText())) {
            ToastUtils.showToast(context, getString(R.string.unbind_input_childname));

            return;
        } else if (!nameInput.getText().toString().trim().equals(childInfo.getChildName())) {

            nameHintRow.setVisibility(View.GONE);
            nameInputRow.setVisibility(View.VISIBLE);
            nameErrorText.setText(getString(R.string.childname_wrong));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("vipId", childInfo.getVipId());
        RetrofitClient.getInstance()
                .getApiService().deleteChild(
                UserPrefs.getToken(),
                AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if (namePopup != null && namePopup.isShowing()) {
                            namePopup.dismiss();
                        }
                        if ("success".equals(apiResponse.getStatus())) {
                            if (childInfo.getVipId().equals(UserPrefs.getVipId())){
                                UserPrefs.setVipId("");
                            }
                            ToastUtils.showToast(PChildInfoActivity.this.context,
                                    getString(R.string.string_getcode_success));

                            finish();
                        } else {
                            // A server refusal leaves the popup and shows the server's message in
                            // the error text.
                            nameErrorText.setText("" + apiResponse.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        nameErrorText.setText(getString(R.string.failure_get_code));
                    }
                });

    }

    /**
     * Replaces the grade list with the server's grades. If the server returns none, or the request
     * fails, the list is refilled from the R.array.grade resource. On a non-success status the
     * list set up in initViews is kept, and the adapter is refreshed in every case.
     */
    private void loadGradeList() {
        RetrofitClient.getInstance().getApiService().getGradeList(UserPrefs.getToken())
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if ("success".equals(apiResponse.getStatus())) {
                            // The list is cleared only once a success status has arrived, so a
                            // failed status leaves the earlier entries in place.
                            gradeList.clear();
                            JsonArray bookList = apiResponse.getData().get("gradeList").getAsJsonArray();
                            if (bookList != null && bookList.size() > 0) {
                                for (JsonElement element : bookList) {
                                    String grade = element.getAsJsonObject().get("grade").getAsString();
                                    gradeList.add(grade);

                                }
                            }
                            if (gradeList.size() < 1) {
                                for (String gradeArray : getResources().getStringArray(R.array.grade)) {
                                    gradeList.add(gradeArray);
                                }
                            }
                        }

                        gradeAdapter.notifyDataSetChanged();

                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        gradeList.clear();
                        for (String gradeArray : getResources().getStringArray(R.array.grade)) {
                            gradeList.add(gradeArray);
                        }
                        gradeAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Loads the full record for the current child and makes it the baseline for saving. Every
     * field goes into updateParams, with name, phone, parent name and address encrypted, and every
     * label and chip is synced from it. Later edits replace single entries, so a save always
     * carries the whole profile.
     */
    private void loadChildInfo() {
        Map<String, Object> params = new HashMap<>();
        // The vipId from the list entry wins; otherwise the app-wide current child in UserPrefs is
        // used.
        if (childInfo != null && !TextUtils.isEmpty(childInfo.getVipId())) {
            params.put("vipId", childInfo.getVipId());
        } else {
            params.put("vipId", UserPrefs.getVipId());
        }
        RetrofitClient.getInstance().getApiService().getMyChildInfo(
                UserPrefs.getToken(),
                AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        LogUtils.Logger.debug("PChildInfoActivity", "getChildinfo" + apiResponse.getData().toString());

                        childSettings = gson.fromJson(apiResponse.getData().toString(), PSettingsChildInfo.class);

                        // A null record closes the screen; the work that follows sits inside a try
                        // whose catch logs any exception thrown while filling the views.
                        if (childSettings == null) {
                            finish();
                        } else {
                            libText.setText(childSettings.getLeagueName());
                        }

                        try {
                            if (childInfo == null) {
                                updateParams.put("vipId", UserPrefs.getVipId());
                            } else {
                                updateParams.put("vipId", childInfo.getVipId());
                            }

                            String enChildName = CryptoUtils.encryptRsa(childSettings.getChildName(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");
                            updateParams.put("childName", enChildName);
                            updateParams.put("imgUrl", childSettings.getImgUrl());
                            updateParams.put("sex", childSettings.getSex());
                            updateParams.put("grade", childSettings.getGrade());
                            updateParams.put("school", childSettings.getSchool());
                            String enPhone = CryptoUtils.encryptRsa(childSettings.getPhone(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");
                            updateParams.put("phone", enPhone);
                            updateParams.put("courseName", childSettings.getCourseName());
                            String enParentName = CryptoUtils.encryptRsa(childSettings.getParentName(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");

                            updateParams.put("parentName", enParentName);
                            String enFamily = CryptoUtils.encryptRsa(childSettings.getFamily(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCljXx8lXvdS9cxFXEvcC1m54cdU2O6yv4QNFFsfCjdn0hnwyydOfRY4oV0VB2apzG7X5FiPyxY8yj9acr43cqkH/zGSm+8CRWhRE0O197TBCj/ywnLz5KLm8745znQUVrfqWfAoC9JJjZG4ugVmEbsSQR1Bpks0USkvNWlLc1oKwIDAQAB");

                            updateParams.put("family", enFamily);
                            updateParams.put("studyPlan", childSettings.getStudyPlan());
                            updateParams.put("parentRole", childSettings.getParentRole());

                            phoneText.setText(childSettings.getPhone());
                            studyPlanText.setText(childSettings.getStudyPlan());
                            parentNameText.setText(childSettings.getParentName());
                            roleText.setText(childSettings.getParentRole());


                            // The course string is matched by substring, so a value such as "A,B"
                            // marks both A and B. Names already in selectedCourses are not added
                            // again.
                            if (!TextUtils.isEmpty(childSettings.getCourseName())) {
                                if (childSettings.getCourseName().contains(getString(R.string.course_zhixiong)) && !selectedCourses.contains(getString(R.string.course_zhixiong))) {
                                    selectedCourses.add(getString(R.string.course_zhixiong));
                                }
                                if (childSettings.getCourseName().contains(getString(R.string.course_zhiwei)) && !selectedCourses.contains(getString(R.string.course_zhiwei))) {
                                    selectedCourses.add(getString(R.string.course_zhiwei));
                                }
                                if (childSettings.getCourseName().contains(getString(R.string.course_zhineng)) && !selectedCourses.contains(getString(R.string.course_zhineng))) {
                                    selectedCourses.add(getString(R.string.course_zhineng));
                                }
                            }
                            // Only the main account sees the book row with its bound or unbound
                            // status; for any other account the row is hidden.
                            if (childSettings.getIsMain()){
                                if (childSettings.getHasBook()){
                                    bookStatusText.setText(R.string.yi_bangding);
                                }else {
                                    bookStatusText.setText(R.string.weibangding);
                                }
                            }else {
                                    bookRow.setVisibility(View.GONE);
                            }
                            if (childInfo != null) {
                                childInfo.setIsZybService(childSettings.getIsZybService());
                            }
                            toolBar.setRightVisible(true);
                            // Only the value 1 counts as an active service; any other number shows
                            // the no-service text.
                            if (childSettings.getIsZybService()==1){
                                zybServiceText.setText(R.string.openSSServie);
                            }else {
                                zybServiceText.setText(R.string.userNoServie);
                            }


                            if (!TextUtils.isEmpty(childSettings.getStudyPlan())) {
                                LogUtils.Logger.debug("PChildInfoActivity", "psc.getStudyPlan():" + childSettings.getStudyPlan());
                                // The first plan chip is matched against a short form of its text,
                                // while the other two use the same strings that the plan_tr rows
                                // write.
                                if (childSettings.getStudyPlan().contains(getString(R.string.plan_peoson_short))) {
                                    planOneSelected = true;
                                    planOneText.setTextColor(getResources().getColor(R.color.normal_blue));
                                    planOneText.setBackgroundResource(R.drawable.button_bg_weixin);
                                }
                                if (childSettings.getStudyPlan().contains(getString(R.string.plan_group))) {
                                    planTwoSelected = true;
                                    planTwoText.setTextColor(getResources().getColor(R.color.normal_blue));
                                    planTwoText.setBackgroundResource(R.drawable.button_bg_weixin);
                                }
                                if (childSettings.getStudyPlan().contains(getString(R.string.plan_other))) {
                                    planThreeSelected = true;
                                    planThreeText.setTextColor(getResources().getColor(R.color.normal_blue));
                                    planThreeText.setBackgroundResource(R.drawable.button_bg_weixin);
                                }
                            }

                            if ("1".equals(childSettings.getSex())) {
                                sexText.setText(getString(R.string.common_man));
                            } else {
                                sexText.setText(getString(R.string.common_woman));
                            }


                            // With no image URL the built-in profile picture is shown.
                            if (TextUtils.isEmpty(childSettings.getImgUrl())) {
                                ImageLoader.loadResource(context, R.mipmap.profile,
                                        avatarView);
                            } else {
                                ImageLoader.loadImage(context, childSettings.getImgUrl(),
                                        avatarView);
                            }
                            childNameText.setText(childSettings.getChildName());


                            gradeText.setText(childSettings.getGrade());
                            schoolText.setText(childSettings.getSchool());
                            studyPlanText.setText(childSettings.getStudyPlan());
                            parentPhoneText.setText(childSettings.getPhone());
                            courseText.setText(childSettings.getCourseName());
                            familyText.setText(childSettings.getFamily());

                            // An empty device value means no device is bound. Otherwise the value
                            // is copied into childInfo, when there is one, and hasDerver is set.
                            if (TextUtils.isEmpty(childSettings.getDerver())) {
                                hasDerver = false;
                                environmentText.setText(getString(R.string.not_specify));

                                derverStatusText.setText(R.string.dervice_notopen);


                            } else {
                                if (childInfo != null) {
                                    childInfo.setDerver(childSettings.getDerver());
                                }
                                hasDerver = true;

                                environmentText.setText(getString(R.string.is_specify));

                                derverStatusText.setText(R.string.bind_dervice);
                            }


                        } catch (Exception e) {
                            LogUtils.Logger.error("PChildInfoActivity", e.toString());
                        }


                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.Logger.debug("PChildInfoActivity", "getChildinfo" + throwable.toString());
                        if (childSettings == null) {
                            finish();
                        }

                    }
                });
    }

    /**
     * Explicit save from the save button. It refuses while any of role, child name, school, grade
     * or parent name labels is empty, then posts updateParams and closes the screen only when the
     * status is "success".
     */
    private void saveChild() {
        if (TextUtils.isEmpty(roleText.getText())||TextUtils.isEmpty(childNameText.getText())||TextUtils.isEmpty(schoolText.getText())
                ||TextUtils.isEmpty(gradeText.getText())||TextUtils.isEmpty(parentNameText.getText())){
            ToastUtils.showToast(context, getString(R.string.must_input_childinfo));
            return;
        }
        showLoading(null);
        RetrofitClient.getInstance().getApiService().updateMyChildInfo(UserPrefs.getToken(), AppUtil.toJsonBody(updateParams))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        LogUtils.Logger.debug("PChildInfoActivity", apiResponse.toString());

                        dismissLoading();
                        if ("success".equals(apiResponse.getStatus())) {
                            Toast.makeText(context, R.string.submit_successs, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            ToastUtils.showToast(context, apiResponse.getMessage());

                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.submit_failure_plase_retry));
                    }
                });
    }

    /**
     * Automatic save used in list mode after a returned edit and in onDestroy. It is skipped
     * unless needUpload is set, and it checks the five required labels one at a time with a
     * separate message each. Toasts use the application context because this can run while the
     * activity is finishing. Event 7001 is posted after the request succeeds, is refused or fails.
     */
    private void saveChildIfNeeded() {
        LogUtils.Logger.info("PChildInfoActivity", "isNeedUpload = " + needUpload);
        if (needUpload) {
            if (TextUtils.isEmpty(childNameText.getText())) {
                ToastUtils.showToast(context, getString(R.string.must_input_childname));

                return;
            }
            if (TextUtils.isEmpty(parentNameText.getText())) {
                ToastUtils.showToast(context, getString(R.string.must_input_parentname));

                return;
            }
            if (TextUtils.isEmpty(gradeText.getText())) {
                ToastUtils.showToast(context, getString(R.string.must_select_grade));

                return;
            }
            if (TextUtils.isEmpty(schoolText.getText())) {
                ToastUtils.showToast(context, getString(R.string.must_select_school));

                return;
            }
            if (TextUtils.isEmpty(roleText.getText())) {
                ToastUtils.showToast(context, getString(R.string.must_select_role));

                return;
            }

            RetrofitClient.getInstance().getApiService().updateMyChildInfo(UserPrefs.getToken(), AppUtil.toJsonBody(updateParams))
                    .compose(RetrofitClient.ioToMainSchedulerTransformer())
                    .subscribe(new Consumer<ApiResponse>() {
                        @Override
                        public void accept(ApiResponse apiResponse) throws Exception {
                            if (!"success".equals(apiResponse.getStatus())) {
                                Toast.makeText(SSApplication.getInstance(), apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                                // A refused save reloads the server values so the screen stops
                                // showing edits that were not stored, but only while the activity
                                // is still alive.
                                if (!isFinishing()&&!isDestroyed()){
                                    loadChildInfo();
                                }
                            }
                            LogUtils.Logger.debug("PChildInfoActivity", apiResponse.toString());

                            EventBus.getDefault().post(new BaseEvent(7001));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.Logger.debug("PChildInfoActivity", "updateChildInfo fail:" + throwable.toString());
                            Toast.makeText(SSApplication.getInstance(), R.string.submit_failure_plase_retry, Toast.LENGTH_LONG).show();
                            EventBus.getDefault().post(new BaseEvent(7001));
                        }
                    });
        }
    }


    /**
     * Finds the views, builds every popup and adapter and wires their listeners, then starts the
     * grade list request. It must run before loadChildInfo because it creates updateParams,
     * displayParams and selectedCourses and sets childInfo and isChildListMode. The launching
     * Intent must carry a non-null type, since it is compared with equals.
     */
    private void initViews() {
        rootView = findViewById(android.R.id.content).getRootView();
        updateParams = new HashMap<>();
        displayParams = new HashMap<>();
        selectedCourses = new ArrayList<>();
        needUpload=false;
        avatarView = findViewById(R.id.child_info_head);
        Button saveButton = findViewById(R.id.save_button);
        childNameText = findViewById(R.id.child_info_childname);
        parentNameText = findViewById(R.id.child_info_parentname);
        familyText = findViewById(R.id.child_info_family);
        studyPlanText = findViewById(R.id.child_info_plan);
        parentPhoneText = findViewById(R.id.child_info_parent_phone);
        courseText = findViewById(R.id.child_info_course);
        studentIdText = findViewById(R.id.child_info_studentid);
        gradeText = findViewById(R.id.child_info_grade);
        sexText = findViewById(R.id.child_info_sex);
        schoolText = findViewById(R.id.child_info_school);
        phoneText = findViewById(R.id.child_info_phone);
        environmentText = findViewById(R.id.child_info_derver_text);
        toolBar = findViewById(R.id.child_info_toolbar);
        LinearLayout parentnameLayout = findViewById(R.id.child_info_edit_parentname_layout);
        addressRow = findViewById(R.id.child_info_edit_address_layout);
        studyPlanRow = findViewById(R.id.child_info_edit_plan_layout);
        shellRow = findViewById(R.id.child_info_shell_layout);
        LinearLayout phoneLayout = findViewById(R.id.child_info_edit_phone_layout);
        //弹出框、、、、、、、、、、、、
        View coursePopupView = LayoutInflater.from(context).inflate(R.layout.activity_popup_course, null);
        courseOneText = coursePopupView.findViewById(R.id.course_zhineng);
        courseTwoText = coursePopupView.findViewById(R.id.course_zhiwei);
        courseThreeText = coursePopupView.findViewById(R.id.course_zhixiong);
        Button coursePopupBtn = coursePopupView.findViewById(R.id.course_popup_btn);

        derverStatusText = findViewById(R.id.dervice_status_text);
        planOneText = findViewById(R.id.plan_one_text);
        planTwoText = findViewById(R.id.plan_two_text);
        planThreeText = findViewById(R.id.plan_three_text);
        zybServiceText = findViewById(R.id.child_info_family_text);
        roleText = findViewById(R.id.child_info_edit_parentrole_text);

        tipOneView = findViewById(R.id.child_info_tip_one);
        tipTwoView = findViewById(R.id.child_info_tip_two);
        titleText = findViewById(R.id.child_info_title);
        toolbarTitleText = findViewById(R.id.child_info_toolbar_title);
        bookRow = findViewById(R.id.child_info_book_layout);
        bookStatusText = findViewById(R.id.child_info_book_text);
        libText=findViewById(R.id.item_two_text);
        String type = getIntent().getType();

        // In list mode the environment and device labels start from the passed child's derver
        // value until loadChildInfo overwrites them.
        if (type.equals("PChildListActivity")) {
            titleText.setText(getString(R.string.stu_info));
            toolbarTitleText.setText(getString(R.string.common_look) + getString(R.string.common_info));

            isChildListMode = true;
            childInfo = (PChildInfo) getIntent().getSerializableExtra("PChildListActivity");
            avatarView.setType(1);
            if (childInfo != null) {
                if (TextUtils.isEmpty(childInfo.getDerver())) {
                    if (isOfficialEnv) {
                        environmentText.setText(getString(R.string.not_specify));

                    } else {
                        environmentText.setText("测试环境");

                    }
                    derverStatusText.setText(R.string.dervice_notopen);


                } else {
                    environmentText.setText(getString(R.string.is_specify));

                    derverStatusText.setText(R.string.bind_dervice);


                }
                // The book row is shown only for a main account that has a vipId; every other case
                // hides it.
                if (!childInfo.getIsMain()){
                    bookRow.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(childInfo.getVipId())){
                    bookRow.setVisibility(View.GONE);
                }
            }else {
                bookRow.setVisibility(View.GONE);
                // isOfficialEnv is false at this point, so the else branch with the hard-coded
                // literal label is the one that runs.
                if (isOfficialEnv) {
                    environmentText.setText(getString(R.string.not_specify));

                } else {
                    environmentText.setText("测试环境");

                }
                derverStatusText.setText(R.string.dervice_notopen);
            }


        } else {
            titleText.setText(getString(R.string.stu_info));
            toolbarTitleText.setText(getString(R.string.common_look) + getString(R.string.common_tishi));

            tipOneView.setVisibility(View.VISIBLE);
            tipTwoView.setVisibility(View.VISIBLE);
            // In the other mode both tip views are shown and childInfo is cleared, so every
            // request falls back to the vipId in UserPrefs.
            isChildListMode = false;
            childInfo = null;
        }

        View popupSex = LayoutInflater.from(context).inflate(R.layout.view_sex_layout, null);
        View popupHead = LayoutInflater.from(context).inflate(R.layout.view_head_layout, null);
        View popupPlan = LayoutInflater.from(context).inflate(R.layout.view_studyplan_layout, null);
        // These popups are built with focusable set to true, so they take input and close on back.
        headPopup = new PopupWindow(rootView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);

        sexPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        studyPlanPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        sexPopup.setContentView(popupSex);
        studyPlanPopup.setContentView(popupPlan);
        headPopup.setContentView(popupHead);

        //course
        coursePopup = new PopupWindow(rootView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        coursePopup.setContentView(coursePopupView);
        // The course popup is made non-focusable and ignores outside touches; dispatchTouchEvent
        // completes the block, so it closes only through its confirm button.
        coursePopup.setOutsideTouchable(false);
        coursePopup.setFocusable(false);
        // rolePopup
        View popupRole = LayoutInflater.from(context).inflate(R.layout.activity_popup_list, null);
        rolePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        // The unbind popup holds the name input, the hint and error rows and three buttons; close
        // and tip only dismiss it, and submit runs unbindChild.
        namePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        View view = LayoutInflater.from(context).inflate(R.layout.layoutl_popup_unbindname, null);
        view.findViewById(R.id.popup_unbindname_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (namePopup != null && namePopup.isShowing()) {
                    namePopup.dismiss();
                }
            }
        });

        view.findViewById(R.id.popup_unbindname_tip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (namePopup != null && namePopup.isShowing()) {
                    namePopup.dismiss();
                }
            }
        });

        nameInput = view.findViewById(R.id.popup_unbindname_input);

        view.findViewById(R.id.popup_unbindname_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                unbindChild();
            }
        });
        nameErrorText = view.findViewById(R.id.popup_unbindname_error_tip_text);
        nameHintRow = view.findViewById(R.id.popup_unbindname_hint_row_layout);
        nameInputRow = view.findViewById(R.id.popup_unbindname_input_row_layout);

        namePopup.setContentView(view);
        roleList = new ArrayList<>();
        // Role choices come from the parent_role string array and stay fixed for the life of the
        // screen.
        for (String role : context.getResources().getStringArray(R.array.parent_role)) {
            roleList.add(role);
        }

        roleAdapter = new RoleAdapter(roleList);
        roleRecycler = (RecyclerView) popupRole.findViewById(R.id.course_popup_list);
        roleRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        roleRecycler.setAdapter(roleAdapter);
        rolePopup.setContentView(popupRole);

        // grade
        gradePopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        View popupgrade = LayoutInflater.from(context).inflate(R.layout.activity_popup_list, null);
        planRecycler = (RecyclerView) popupgrade.findViewById(R.id.course_popup_list);
        planRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        gradePopup.setContentView(popupgrade);

        // Seeded from the grade resource so the picker has entries before loadGradeList answers;
        // that request replaces them.
        gradeList = new ArrayList<>();
        for (CharSequence string : context.getResources().getTextArray(R.array.grade)) {
            gradeList.add(string.toString());
        }
        gradeAdapter = new GradeAdapter(context, gradeList);
        planRecycler.setAdapter(gradeAdapter);
        File head = new File(headDirPath);
        if (!head.exists()) {
            head.mkdirs();
        }
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the unbind popup always clears the input and shows the hint row, so an
                // error from an earlier try is not carried over.
                if (namePopup != null && !namePopup.isShowing()) {
                    nameInput.setText("");
                    windowParams.alpha = 0.6f;
                    getWindow().setAttributes(windowParams);
                    namePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    nameHintRow.setVisibility(View.VISIBLE);
                    nameInputRow.setVisibility(View.GONE);

                }
            }
        });


        toolBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The toolbar back button closes the screen only when the five required labels are
               // filled; in list mode onDestroy then saves any pending change.
               if (TextUtils.isEmpty(roleText.getText())||TextUtils.isEmpty(childNameText.getText())||TextUtils.isEmpty(schoolText.getText())
                        ||TextUtils.isEmpty(gradeText.getText())||TextUtils.isEmpty(parentNameText.getText())){
                    ToastUtils.showToast(context, getString(R.string.must_input_childinfo));
                    return;
                }
                finish();
            }
        });
        // Closing any of the sex, grade, role, plan or course popups marks the profile as changed,
        // even when nothing was picked; the head and unbind popups only restore the window alpha.
        sexPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                needUpload=true;
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                needUpload=true;
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
        rolePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                needUpload=true;
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
        studyPlanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                needUpload=true;
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
        headPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
        namePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });
        coursePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                needUpload=true;
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
                // Joins the chosen courses with commas and drops the last comma, for example
                // ["A","B"] gives "A,B," and then "A,B". The result goes into both the label and
                // courseName.
                StringBuilder stringBuilder = new StringBuilder();
                for (String string : selectedCourses) {
                    stringBuilder.append(string).append(",");
                }
                courseText.setText(stringBuilder.toString().substring(0, stringBuilder.length() - 1));
                updateParams.put("courseName", stringBuilder.toString().substring(0, stringBuilder.length() - 1));

            }
        });
        sexPopup.setOutsideTouchable(true);
        // Fetched after the listeners are registered; they only read it once a popup is dismissed,
        // by which time it is set.
        windowParams = getWindow().getAttributes();
        // Outside list mode the address, plan and shell rows are hidden.
        if (!isChildListMode) {
            addressRow.setVisibility(View.GONE);
            studyPlanRow.setVisibility(View.GONE);
            shellRow.setVisibility(View.GONE);

        }

        loadGradeList();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * The head popup is dismissed so its window does not outlive the activity. In list mode any
     * pending change is saved here, which is why saveChildIfNeeded uses the application context
     * for its toasts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (headPopup != null) {
            headPopup.dismiss();
        }
        if (isChildListMode){
            saveChildIfNeeded();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In list mode, Back is consumed (returns true) while any required label is empty, naming
        // the first missing field; otherwise the key is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChildListMode) {
                if (TextUtils.isEmpty(childNameText.getText())) {
                    ToastUtils.showToast(context, getString(R.string.must_input_childname));

                    return true;
                }
                if (TextUtils.isEmpty(parentNameText.getText())) {
                    ToastUtils.showToast(context, getString(R.string.must_input_parentname));

                    return true;
                }
                if (TextUtils.isEmpty(gradeText.getText())) {
                    ToastUtils.showToast(context, getString(R.string.must_select_grade));

                    return true;
                }
                if (TextUtils.isEmpty(schoolText.getText())) {
                    ToastUtils.showToast(context, getString(R.string.must_select_school));

                    return true;
                }
                if (TextUtils.isEmpty(roleText.getText())) {
                    ToastUtils.showToast(context, getString(R.string.must_select_role));

                    return true;
                }
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Rows of the role popup. Tapping a row dismisses the popup first, which sets needUpload
     * through its dismiss listener, then writes the role into the label and both maps.
     */
    private class RoleAdapter extends BaseAdapter2<String> {

        public RoleAdapter(List<String> data) {
            super(PChildInfoActivity.this.context, R.layout.popup_list_item, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, final String item, int position) {

            holder.setText(R.id.text_view, item);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final String item, int position) {
            holder.setViewClickListener(R.id.text_view, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rolePopup != null && rolePopup.isShowing()) {
                        rolePopup.dismiss();
                    }
                    roleText.setText("" + item);
                    updateParams.put("parentRole", item);
                    displayParams.put("parentRole", item);
                }
            });
        }
    }

    /**
     * Rows of the grade popup. Tapping a grade stores it in selectedGrade, the label and both
     * maps, then dismisses the popup, which sets needUpload.
     */
    public class GradeAdapter extends BaseAdapter2<String> {

        public GradeAdapter(Context context, List<String> data) {
            super(context, R.layout.popup_list_item, data);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, final String item, int position) {

            holder.setText(R.id.text_view, item);
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final String item, int position) {
            holder.setViewClickListener(R.id.text_view, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedGrade = item;
                    gradeText.setText(selectedGrade);
                    updateParams.put("grade", selectedGrade);
                    displayParams.put("grade", selectedGrade);
                    if (gradePopup != null && gradePopup.isShowing()) {
                        gradePopup.dismiss();
                    }

                }
            });
        }
    }

}
