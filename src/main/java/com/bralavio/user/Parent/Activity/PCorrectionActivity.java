/*
 * Lets a user mark up a child's homework pictures page by page and submit the corrections.
 * initViews turns each picture in SSApplication.homeworkData into four index-aligned entries: a
 * ZuoyeMohuData page, a DoodleView in the pager, a bitmap slot and a SubmitAnswerData record.
 * currentIndex selects among them. Opening a page loads its image on a worker thread that posts
 * back to uiHandler for layout, arms or locks the drawing tools by page status, and shows the
 * recognised answers and knowledge points cached on the page. Submission renders the marks to a
 * temp file, fetches upload credentials and starts UploadTask, while submitCorrectHomework, given
 * a page position and the error-frame flag, packs that page's marks into its record and posts it.
 * Server replies set each page's status, which drives tool locking, thumbnail badges and the
 * finish flags used to jump to the next unfinished page.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.itheima.library.PhotoView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.OssEntity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.AnswerCacheData;
import com.bralavio.user.Parent.Data.AnswerData;
import com.bralavio.user.Parent.Data.CompositionData;
import com.bralavio.user.Parent.Data.FiltrateData;
import com.bralavio.user.Parent.Data.KnowledePointCacheData;
import com.bralavio.user.Parent.Data.KnowledePointData;
import com.bralavio.user.Parent.Data.RecognitionResultData;
import com.bralavio.user.Parent.Data.SubmitAnswerData;
import com.bralavio.user.Parent.Data.ZuoyeData;
import com.bralavio.user.Parent.Data.ZuoyeMohuData;
import com.bralavio.user.Parent.View.DoodleView;
import com.bralavio.user.Parent.View.SSJTextView;
import com.bralavio.user.Parent.View.ViewPagerSlide;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.ShowImageUtil;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.ViewPagerAdapter;
import com.bralavio.user.Utils.ZoomHelper;
import com.bralavio.user.Utils.log.LogUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * State lives only in fields: onCreate rebuilds everything from the shared homework object and
 * never reads savedInstanceState. Taps on the layout's buttons are routed through doClick.
 */
public class PCorrectionActivity extends BaseActivity {

    /**
     * Tag passed to every LogUtils.log call in this activity.
     */
    private String tag = "PCorrectionActivity";
    /**
     * Request code matched in onActivityResult. For this code the result Intent carries the new
     * edited-picture path in its type field, and that path becomes both the record's edit path and
     * the page's corrected URL.
     */
    private int editRequestCode = 12;
    /**
     * Request code used when PCompCommentActivity is started from doClick. Its result refills
     * compositionComments and backCompositions in onActivityResult.
     */
    private int compRequestCode = 13;
    private TextView unitFilterText, bookFilterText, periodFilterText, tipText, discernText;
    private TextView childNameText, schoolGradeText, currentIndexText, indexText, totalCountText, knowledgeHintText, totalText;
    private PhotoView pictureView;
    /**
     * Position of the page being worked on. It indexes pictures, doodleViews, pageBitmaps and
     * submitData alike and is changed by pager swipes, thumbnail taps and server replies. It falls
     * back to 0 when a removal leaves it past the end of the lists.
     */
    private int currentIndex = 0;
    private LinearLayout bookPanel, filterPanel, knowledgePanel, correctionBar, toolPanel, emptyAnswerPanel, editPanel;
    private FrameLayout compositionPanel;
    private RecyclerView filterRecycler, knowledgeRecycler, answerRecycler, thumbnailRecycler;
    /**
     * One entry per element of the homework's JSON list, holding the per-page state this screen
     * reads and writes: status, finish and feedback flags, begin time, cached answers and
     * knowledge points, selection flag and corrected picture URL.
     */
    List<ZuoyeMohuData> pictures;
    /**
     * Items currently offered at each filter level. Each list is rebuilt from the raw JSON arrays
     * so that only the picked item carries the selection mark.
     */
    private List<FiltrateData> bookFilters, unitFilters, periodFilters;
    private RelativeLayout answerPanel;
    private ImageView refreshButton, knowledgeToggle, filterToggle, answerPanelToggle, statusIcon, recognitionButton;
    private FiltrateAdapter filterAdapter;
    private KnowledgePointAdapter knowledgeAdapter;
    private RoundedImageView avatarImage;
    private EditText pageInput;

    /**
     * Raw JSON for the three filter levels, kept so selectBook, selectUnit and selectPeriod can
     * rebuild their lists. unitArray and periodArray are taken from the item picked one level up,
     * so they are only set after a book or unit has been chosen.
     */
    private JsonArray bookArray, unitArray, periodArray;
    /**
     * bookId, unitId and periodId hold the manual filter choice that loadAnswerList(false) sends;
     * recognizeHomework(false) overwrites them with recognised values. imageUrl holds the last URL
     * resolved by loadPictureBitmap.
     */
    private String bookId, unitId, periodId, imageUrl;
    /**
     * Backing list of knowledgeAdapter. loadKnowledgePoints clears it and fills it with the
     * current page's own point objects, so edits made through the adapters land in the page's
     * list.
     */
    private List<KnowledePointCacheData> knowledgePoints = new ArrayList<>();
    /**
     * Backing list of answerAdapter. It holds the same AnswerCacheData objects stored on the
     * current page, which is why marks changed in JsonListAdapter end up in the answers that
     * submitCorrectHomework reads.
     */
    private List<AnswerCacheData> answerCaches = new ArrayList<>();
    private ViewPagerSlide viewPager;
    private PercentRelativeLayout correctingPanel, doodlePanel;
    private AnswerAdapter answerAdapter;
    private ZoomHelper zoomHelper;
    /**
     * Declared as View for ViewPagerAdapter, but every element comes from createDoodleView, so the
     * casts to DoodleView throughout the class hold.
     */
    private List<View> doodleViews;
    /**
     * One submission record per page, created in initViews with only the picture id.
     * submitCorrectHomework refills its knowledge and answer lists right before each post.
     */
    List<SubmitAnswerData> submitData;
    private ZuoyeData homework;
    /**
     * Loaded page bitmaps by position. Entries start as null and are filled by loadPictureBitmap's
     * worker thread before showDoodlePage hands them to the DoodleView.
     */
    private List<Bitmap> pageBitmaps;
    /**
     * The bitmap most recently loaded or rotated, whichever page it belongs to. showDoodlePage
     * takes the view's aspect ratio from it, and rotateBitmap turns it.
     */
    private Bitmap currentBitmap;
    /**
     * Single slot for whichever dialog is open. Each new dialog overwrites it, each button handler
     * dismisses it and sets it to null, and onStop dismisses whatever is still showing.
     */
    private Dialog dialog;
    /**
     * Last zoom scale reported for each page position, with 256 slots. A value above 1 keeps the
     * pager from sliding, so drags pan the zoomed page instead of changing pages.
     */
    private float[] zoomScales = new float[256];
    private ThumbnailAdapter thumbnailAdapter;
    private ShowImageUtil imageCacheHelper;
    /**
     * Question ids sent with answer requests. They start from the homework and are replaced by
     * each recognition that returns discernType 1.
     */
    private List<String> questionIds = new ArrayList<>();
    /**
     * Composition comments chosen in PCompCommentActivity. They are attached to the next
     * submission and cleared on each page refresh and after a successful submit.
     */
    private List<SubmitAnswerData.CompositionCommentList> compositionComments = new ArrayList<>();
    /**
     * Module list returned by PCompCommentActivity. It is passed back to that screen on its next
     * launch so earlier choices reappear.
     */
    private List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean> backCompositions = new ArrayList<>();
    /**
     * Main-thread handler created in initViews. loadPictureBitmap's worker thread posts to it so
     * that showDoodlePage runs on the UI thread.
     */
    private Handler uiHandler;
    private TextView submitText, courseTitleText, correctedBadge;
    private RelativeLayout menuPanel;
    private ImageView tickTool, rectTool, undoButton, unstandTool, graphTool, tabIconFirst, tabIconSecond, tabIconThird;
    private TextView tickLabel, rectLabel, stepLabel, graphLabel, unstandLabel, tabOneText, tabTwoText, tabThreeText;
    private ImageView clearButton;
    private ImageView stepTool;
    private RelativeLayout clearLayout, undoLayout, graphLayout, rectLayout, tickLayout, unstandLayout, stepLayout;

    Context context;
    /**
     * Guards the submit path. It is set when a submission starts and cleared on every success,
     * failure and validation exit, so a second tap on the submit label is ignored while one is
     * running.
     */
    private boolean submitting = false;

    /**
     * Builds the screen from the homework held in SSApplication; when none is present the activity
     * finishes before any view lookup. initViews must run before the tab, title and panel set-up
     * below, because those fields are assigned there.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_correction);
        context = this;
        homework = SSApplication.homeworkData;
        if (null == homework) {
            finish();
            return;
        }
        LogUtils.log(tag, "init data:" + homework.toString());
        questionIds = homework.getQuestionIds();
        LogUtils.log(tag, "mQuestionIds=" + questionIds);
        initViews();

        // The first tab stands for English, the second for math and the third for Chinese. The tab
        // matching the homework's course is preselected so the course menu opens on it. A course
        // matching none leaves all three unselected, and updateCourseName then returns without a
        // request.
        if (homework.getCourseName().equals(getString(R.string.english))) {
            tabOneText.setSelected(true);
            tabTwoText.setSelected(false);
            tabThreeText.setSelected(false);
        } else if (homework.getCourseName().equals(getString(R.string.math))) {
            tabOneText.setSelected(false);
            tabTwoText.setSelected(true);
            tabThreeText.setSelected(false);
        } else if (homework.getCourseName().equals(getString(R.string.chinese))) {
            tabOneText.setSelected(false);
            tabTwoText.setSelected(false);
            tabThreeText.setSelected(true);
        }

        // The screen title is the course name followed by the online correction label.
        courseTitleText.setText(homework.getCourseName() + getString(R.string.online_class_correct));
        // The refresh button starts the server-side recalculation in refreshCorrectedPicture and
        // is offered only for math homework.
        if (homework.getCourseName().equals(getString(R.string.math))){
            refreshButton.setVisibility(View.VISIBLE);
        }else {
            refreshButton.setVisibility(View.GONE);
        }

        // The composition comment entry is offered only for English homework. The
        // ll_correction_title case applies the same rule again each time a page is opened for
        // editing.
        if (getString(R.string.english).equals(homework.getCourseName())) {
            compositionPanel.setVisibility(View.VISIBLE);
        } else {
            compositionPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Saves the course chosen in the menu tabs for the current picture. The chosen course must
     * differ from the homework's course; otherwise only a toast asks the user to change it first.
     * On success the picture is dropped from this screen, and the page lists are pruned in step so
     * they stay aligned.
     */
    private void updateCourseName() {
        String courseName;
        if (tabOneText.isSelected()) {
            courseName = getString(R.string.english);
        } else if (tabTwoText.isSelected()) {
            courseName = getString(R.string.math);
        } else if (tabThreeText.isSelected()) {
            courseName = getString(R.string.chinese);
        } else {
            return;
        }

        if (!homework.getCourseName().equals(courseName) && !TextUtils.isEmpty(courseName)) {
            Map<String, Object> param = new HashMap<>();
            // The request names only the current picture, so the course change applies to that
            // page, not to the whole homework.
            param.put("homeworkPictureId", pictures.get(currentIndex).getHomeworkPictureId());
            param.put("courseName", courseName);
            RetrofitClient.getInstance().getApiService().rectifyCourseName(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                    .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
                @Override
                public void accept(ApiResponse o) throws Exception {
                    ToastUtils.showToast(context, o.getMsg());
                    // The toast above shows the server message for success and failure alike; the
                    // page is only removed on success.
                    if ("success".equals(o.getStatus())) {
                        correctingPanel.setVisibility(View.VISIBLE);
                        doodlePanel.setVisibility(View.GONE);
                        // The page's drawing is cleared before the page is removed from the lists.
                        DoodleView doodleView = (DoodleView) doodleViews.get(currentIndex);
                        doodleView.reset();
                        DoodleView currentDoodleView = (DoodleView) doodleViews.get(currentIndex);
                        if (currentDoodleView.hasDrawing()) {
                            currentDoodleView.reset();
                        }
                        // pictures is pruned first so that an emptied homework can finish the
                        // activity before the other lists are touched. Otherwise the same position
                        // is removed from doodleViews, pageBitmaps and submitData, keeping the
                        // four lists aligned.
                        pictures.remove(currentIndex);
                        if (pictures.size() < 1) {
                            finish();
                            return;
                        }
                        doodleViews.remove(currentIndex);
                        pageBitmaps.remove(currentIndex);
                        submitData.remove(currentIndex);
                        // Removing the last page leaves currentIndex one past the end, so it wraps
                        // to the first page. For example, removing index 4 of 5 leaves 4 pages and
                        // sets currentIndex to 0.
                        if (currentIndex > pictures.size() - 1) {
                            currentIndex = 0;
                        }

                        // A new adapter is set because the view list shrank and the pager must
                        // rebuild its pages from it.
                        viewPager.setAdapter(new ViewPagerAdapter(doodleViews));
                        refreshCurrentPage();
                        menuPanel.setVisibility(View.GONE);
                    }
                }
            }, new ErrorConsumer() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    super.accept(throwable);
                    ToastUtils.showToast(context, getString(R.string.op_fail));
                }
            });

        } else {
            // Reached when the chosen tab equals the homework's current course, so there is
            // nothing to save.
            ToastUtils.showToast(context, getString(R.string.change_course_first));
        }
    }

    /**
     * Shows the recognition outcome in the empty-answer area, always hiding the answer list first.
     * Value 0 shows the in-progress text with the retest tip. Value 2 shows the problem-picture
     * icon and text. Value 3, and any value not listed, shows the failed icon and text. Value 1
     * changes nothing further, because recognizeHomework follows it with loadAnswerList, whose
     * success swaps the empty panel for the list.
     */
    private void showDiscernResult(int discern) {
        emptyAnswerPanel.setVisibility(View.VISIBLE);
        answerRecycler.setVisibility(View.GONE);
        switch (discern) {
            case 0:
                tipText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                discernText.setVisibility(View.VISIBLE);
                discernText.setText(getString(R.string.discern_in_progress));
                break;
            case 1:

                break;
            case 2:
                statusIcon.setVisibility(View.VISIBLE);
                discernText.setVisibility(View.VISIBLE);
                statusIcon.setBackgroundResource(R.drawable.discern_problem_icon);
                discernText.setText(getString(R.string.problem_picture));
                tipText.setVisibility(View.GONE);
                break;
            case 3:
                statusIcon.setVisibility(View.VISIBLE);
                discernText.setVisibility(View.VISIBLE);
                statusIcon.setBackgroundResource(R.drawable.discern_failed_icon);
                discernText.setText(getString(R.string.discern_failed));
                tipText.setVisibility(View.GONE);
                break;
            default:
                statusIcon.setVisibility(View.VISIBLE);
                discernText.setVisibility(View.VISIBLE);
                discernText.setText(getString(R.string.discern_failed));
                statusIcon.setBackgroundResource(R.drawable.discern_failed_icon);
                tipText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns every drawing tool to its unselected icon and label colour. It puts the current
     * DoodleView into DrawMode.NONE, makes it not editable and removes any stamp bitmap. It runs
     * before each submission and each time a page is opened, so no tool stays armed across pages.
     */
    private void resetDrawTools() {
        tickTool.setSelected(false);
        rectTool.setSelected(false);
        stepTool.setSelected(false);
        unstandTool.setSelected(false);
        graphTool.setSelected(false);
        graphTool.setImageResource(R.mipmap.draw_graph_select);
        tickTool.setImageResource(R.mipmap.draw_tick_select);
        stepTool.setImageResource(R.mipmap.draw_step_select);
        unstandTool.setImageResource(R.mipmap.draw_ununderstand_select);
        rectTool.setImageResource(R.mipmap.draw_rect_select);
        tickLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
        rectLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
        unstandLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
        stepLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
        graphLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
        if (doodleViews.get(currentIndex) != null) {
            ((DoodleView) doodleViews.get(currentIndex)).setTxtBitmap(null);
            ((DoodleView) doodleViews.get(currentIndex)).setEditable(false);
        }
        ((DoodleView) doodleViews.get(currentIndex)).setMode(DoodleView.DrawMode.NONE);
    }

    /**
     * Turns the current page image a quarter turn clockwise and resizes its DoodleView to match.
     * For example, a 1000×1500 bitmap becomes 1500×1000; on a 1080-pixel-wide screen the ratio
     * 1000/1500 ≈ 0.667 gives a view height of 720. The view's maximum height stays at five screen
     * widths.
     */
    private void rotateBitmap() {
        Matrix matrix = new Matrix();
        // The rotation pivots on the bitmap's centre.
        matrix.setRotate(90, currentBitmap.getWidth() / 2f, currentBitmap.getHeight() / 2f);
        try {
            // createBitmap with the matrix produces a rotated, filtered copy. If memory runs out,
            // the error is logged below and currentBitmap keeps the unrotated image, since this
            // assignment never completes.
            currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
            int screenWidth = DisplayUtils.getScreenWidth(context);
            double scale = currentBitmap.getHeight() / (double) currentBitmap.getWidth();
            DoodleView doodleView = (DoodleView) doodleViews.get(currentIndex);
            // The view is told the new pixel size before its layout is changed to screen width by
            // the new ratio.
            doodleView.setBitmapSize(currentBitmap.getWidth(), currentBitmap.getHeight());
            ViewGroup.LayoutParams params = doodleViews.get(currentIndex).getLayoutParams();
            params.width = screenWidth;
            params.height = (int) (screenWidth * scale);
            doodleViews.get(currentIndex).setLayoutParams(params);
            doodleView.setMaxWidth(screenWidth);
            doodleView.setMaxHeight(screenWidth * 5);
            doodleView.setOriginBitmap(currentBitmap);
            // The rotated image replaces the view's original, and any existing marks are cleared
            // so none are left over the turned picture.
            if (doodleView.hasDrawing()) {
                doodleView.reset();
            }
        } catch (OutOfMemoryError e) {
            LogUtils.log(tag, e.getMessage());
        }

    }

    /**
     * Reports a verdict for a picture from the menu without drawing on it: type 0 comes from the
     * correct button, 1 from the fuzzy button and 10 from the other button. On success the page at
     * position is marked finished and its drawing is cleared. The screen then moves to the first
     * unfinished page, or asks whether to leave when none remain.
     */
    private void sendVagueImgRemind(final int position, int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("homeworkPictureId", pictures.get(currentIndex).getHomeworkPictureId());
        param.put("type", type);
        RetrofitClient.getInstance().getApiService().sendVagueImgRemind(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse o) throws Exception {
                LogUtils.log(tag, "sendVagueImgRemind:" + o.toString());
                if ("success".equals(o.getStatus())) {
                    boolean isAll = true;
                    // The finish flag is set before the scan below, so this page no longer counts
                    // as open.
                    pictures.get(position).setFinish(1);
                    ((DoodleView) doodleViews.get(position)).reset();
                    // Type 0 sets status 1, type 1 sets status 4 and type 10 sets status 10. Each
                    // of these statuses locks the page's tools the next time it is opened and
                    // gives its thumbnail a badge.
                    if (type == 0) {
                        pictures.get(position).setStatus(1);
                    } else if (1 == type) {
                        pictures.get(position).setStatus(4);
                    } else if (10 == type) {
                        pictures.get(position).setStatus(10);
                    }
                    // Scans in list order, so the first unfinished page wins. For example, with
                    // pages 0 and 1 finished and page 2 open, currentIndex becomes 2. Finish flags
                    // are also set by ThumbnailAdapter from each page's status whenever thumbnails
                    // are bound.
                    for (int i = 0; i < pictures.size(); i++) {
                        if (!pictures.get(i).getFinish()) {
                            isAll = false;
                            currentIndex = i;
                            break;
                        }
                    }
                    // With every page finished, the cancel button only closes the dialog, and the
                    // confirm button closes it and finishes the activity.
                    if (isAll) {
                        dialog = DialogUtils.showConfirmDialog(context, getString(R.string.kindly_remind),
                                getString(R.string.all_picture_correct), getString(R.string.confirm),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                            finish();
                                        }

                                    }
                                });
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        // The thumbnails are redrawn so the new status badge appears, and the
                        // pager follows currentIndex to the next open page.
                        refreshCurrentPage();
                        thumbnailAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(currentIndex);
                    }
                } else {
                    // A reply other than success only shows the server message; no page state
                    // changes.
                    ToastUtils.showToast(context, o.getMsg());
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                ToastUtils.showToast(context, getString(R.string.op_fail));
            }
        });
    }

    /**
     * Builds and posts the correction record for the page at position, sending whether the drawing
     * has an error frame as 1 or 0. Knowledge details and answer marks are collected from the
     * page's cached lists into submitData, then the server reply decides the page's new state. It
     * works on position rather than currentIndex, and resets currentIndex to position when the
     * reply arrives.
     */
    final void submitCorrectHomework(final int position, final boolean hasErrorFrame) {
        // Times are Unix seconds as strings: the begin time stamped by beginCorrection, and an end
        // time taken now. For example, 123456789 ms becomes "123456".
        submitData.get(position).setCorrectBeginTime(pictures.get(position).getCorrectBeginTime());
        submitData.get(position).setCorrectEndTime(System.currentTimeMillis() / 1000 + "");
        Map<String, Object> param = new HashMap<>();
        // Both lists are cleared before rebuilding, so a resubmission of the same page sends each
        // mark once instead of appending to the previous attempt.
        submitData.get(position).getKnowledgeDetails().clear();
        submitData.get(position).getAnswerList().clear();
        // Only details whose selected value is 1 are sent, across all knowledge points of the
        // page.
        for (KnowledePointCacheData point : pictures.get(position).getPointList()) {
            for (KnowledePointCacheData.Details detail : point.getmDetails()) {
                if (detail.getSelected() == 1) {
                    SubmitAnswerData.KnowledgeDetail knowledgeDetail = new SubmitAnswerData.KnowledgeDetail();
                    // rightCount becomes correctCount and detailCount becomes wrongCount, both as
                    // entered in DetailAdapter's dialog.
                    knowledgeDetail.setCorrectCount(detail.getRightCount());
                    knowledgeDetail.setWrongCount(detail.getDetailCount());
                    knowledgeDetail.setDetailId(detail.getDetailId());
                    submitData.get(position).getKnowledgeDetails().add(knowledgeDetail);
                }
            }
        }

        // Each small question becomes one AnswerList. Every selected entry adds a Spaces item
        // whose type is the entry's selectType and whose index is its parent QuestionJson's index.
        for (AnswerCacheData answer : pictures.get(position).getAnswerList()) {
            for (AnswerCacheData.QuestionList question : answer.getmQuestionList()) {
                SubmitAnswerData.AnswerList answerList = new SubmitAnswerData.AnswerList();
                answerList.setQuestionId(question.getQuestionId());
                for (AnswerCacheData.QuestionJson json : question.getmQuestionList()) {
                    for (AnswerCacheData.JsonList entry : json.getmJsonList()) {
                        if (entry.isSelect()) {
                            SubmitAnswerData.Spaces spaces = new SubmitAnswerData.Spaces();
                            spaces.setType(entry.getSelectType());
                            // For example, a question whose item at index 2 holds one entry marked
                            // with selectType 2 yields the single space {type 2, index 2}.
                            spaces.setIndex(json.getIndex());
                            answerList.getSpaces().add(spaces);
                        }
                    }
                }

                // Questions with no marked entries are left out of the record.
                if (answerList.getSpaces().size() > 0) {
                    submitData.get(position).getAnswerList().add(answerList);
                }
            }
        }

        // Composition comments are attached only when some were chosen; otherwise the record keeps
        // whatever list it already had.
        if (null != compositionComments && compositionComments.size() > 0) {
            submitData.get(position).setCompositionCommentList(compositionComments);
        }
        // The error-frame flag travels as 1 or 0 next to the record.
        param.put("hasErrorFrame", hasErrorFrame ? 1 : 0);
        param.put("corrects", submitData.get(position));
        RetrofitClient.getInstance().getApiService().submitCorrectHomework(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse o) throws Exception {
                LogUtils.log(tag, "submitCorrectHomework: " + o.toString());
                // The reply may arrive after the user has moved to another page, so the submitted
                // position becomes current again before its state is updated.
                currentIndex = position;
                if ("success".equals(o.getStatus())) {
                    viewPager.setSlide(true);
                    try {
                        // The reply data must carry both secondType and status. If either is
                        // missing, the exception is caught below and the page is then treated as
                        // finished, like an ordinary success.
                        int secondType = o.getData().get("secondType").getAsInt();
                        int status = o.getData().get("status").getAsInt();
                        // secondType 1 is only recorded on the page. It later blocks recognition,
                        // the book filter and the answer panel for this picture.
                        if (secondType == 1) {
                            pictures.get(currentIndex).setSecondType(o.getData().get("secondType").getAsInt());
                        } else if (status == 14) {
                            // These branches return before the common tail at the end of the
                            // callback, so they hide the loading indicator and release the submit
                            // guard themselves.
                            dismissLoading();
                            submitting = false;
                            DoodleView doodleView = (DoodleView) doodleViews.get(position);
                            if (doodleView.hasDrawing()) {
                                doodleView.reset();
                            }
                            correctingPanel.setVisibility(View.VISIBLE);
                            doodlePanel.setVisibility(View.GONE);

                            pictures.get(currentIndex).setStatus(14);
                            dialog = DialogUtils.showMessageDialog(context, getString(R.string.correction_returned_no_need), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });
                            dialog.show();
                            refreshCurrentPage();
                            return;
                        } else if (status == 5) {
                            dismissLoading();
                            submitting = false;
                            DoodleView doodleView = (DoodleView) doodleViews.get(position);
                            if (doodleView.hasDrawing()) {
                                doodleView.reset();
                            }
                            correctingPanel.setVisibility(View.VISIBLE);
                            doodlePanel.setVisibility(View.GONE);
                            pictures.get(currentIndex).setStatus(5);
                            dialog = DialogUtils.showMessageDialog(context, getString(R.string.intercept_homework), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });
                            dialog.show();
                            refreshCurrentPage();
                            return;
                        } else if (status == 12) {
                            dismissLoading();
                            DoodleView doodleView = (DoodleView) doodleViews.get(position);
                            if (doodleView.hasDrawing()) {
                                doodleView.reset();
                            }
                            correctingPanel.setVisibility(View.VISIBLE);
                            doodlePanel.setVisibility(View.GONE);
                            pictures.get(currentIndex).setStatus(12);
                            dialog = DialogUtils.showMessageDialog(context, getString(R.string.status_have_been_principal_intercept), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });
                            dialog.show();
                            refreshCurrentPage();
                        } else if (status == 13) {
                            dismissLoading();
                            DoodleView doodleView = (DoodleView) doodleViews.get(position);
                            if (doodleView.hasDrawing()) {
                                doodleView.reset();
                            }
                            correctingPanel.setVisibility(View.VISIBLE);
                            doodlePanel.setVisibility(View.GONE);
                            pictures.get(currentIndex).setStatus(13);
                            dialog = DialogUtils.showMessageDialog(context, getString(R.string.correction_done_by_other), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });
                            dialog.show();
                            refreshCurrentPage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Finished-page steps: lock the drawing, drop the composition selections, flag
                    // the composition and the feedback as done, and hide the answer panel.
                    pictures.get(currentIndex).setFinish(1);
                    ((DoodleView) doodleViews.get(position)).setEditable(false);
                    compositionComments.clear();
                    backCompositions.clear();
                    pictures.get(currentIndex).setCompositionCorrected(1);
                    answerPanel.setVisibility(View.GONE);
                    // Looks for the next unfinished page the same way sendVagueImgRemind does; the
                    // first open page in list order becomes current.
                    boolean isAll = true;
                    pictures.get(currentIndex).setIsFeedback(1);
                    for (int i = 0; i < pictures.size(); i++) {
                        if (!pictures.get(i).getFinish()) {
                            isAll = false;
                            currentIndex = i;
                            break;
                        }
                    }
                    // When no page is left open, the cancel button keeps the user here and the
                    // confirm button leaves the activity.
                    if (isAll) {
                        dialog = DialogUtils.showConfirmDialog(context, getString(R.string.kindly_remind),
                                getString(R.string.all_picture_correct), getString(R.string.confirm),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                        // On cancel the pager returns to the page the scan stopped
                                        // on.
                                        viewPager.setCurrentItem(currentIndex);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                            finish();
                                        }
                                    }
                                });
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                    // When a page is still open this shows it; otherwise the pager stays on the
                    // submitted page.
                    viewPager.setCurrentItem(currentIndex);
                }
                // Runs after success and non-success replies alike: reload the bitmap of the
                // now-current page, lay out its DoodleView, release the submit guard, hide the
                // loading indicator and show the server message.
                loadPictureBitmap(false, currentIndex);
                showDoodlePage(currentIndex);
                submitting = false;
                dismissLoading();
                ToastUtils.showToast(context, o.getMsg());
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                // On a network or parsing failure the submitted page becomes current again and its
                // image is reloaded, so the user can retry from the same page.
                currentIndex = position;
                loadPictureBitmap(false, currentIndex);
                viewPager.setCurrentItem(currentIndex);
                LogUtils.log(tag, "submitCorrectHomework MyErrorConsumer=" + throwable);
                submitting = false;
                dismissLoading();
                ToastUtils.showToast(context, getString(R.string.op_fail));
            }
        });

    }

    /**
     * First step of submission: renders the page's marks into a bitmap, saves it to a temporary
     * file and asks the server for upload credentials for a .png file. Every failure branch clears
     * submitting and hides the loading indicator, so the submit label works again. The error-frame
     * flag is read here and carried through to the upload task.
     */
    private void uploadCorrectedImage(final int position) {
        Bitmap bitmap = ((DoodleView) doodleViews.get(position)).getResultBitmap();
        final boolean hasErrorFrame = ((DoodleView) doodleViews.get(position)).hasErrorFrame();
        // No rendered bitmap means there is nothing to upload, so the attempt ends with the
        // generic failure toast.
        if (null == bitmap) {
            ToastUtils.showToast(context, getString(R.string.op_fail));
            submitting = false;
            dismissLoading();
            return;
        }
        // A file that could not be saved ends the attempt quietly in the else branch below.
        final File file = MediaFileUtils.saveTemporaryPicture(bitmap);
        if (null != file && file.exists()) {
            Map<String, Object> param = new HashMap<>();
            // The credentials request carries only the file extension, serialised as a JSON body.
            param.put("fileExt", ".png");
            String json = new Gson().toJson(param);
            okhttp3.RequestBody pic_file = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), json);
            RetrofitClient.getInstance().getApiService().getOssfsTokenFileExt(UserPrefs.getToken(), pic_file)
                    .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
                @Override
                public void accept(final ApiResponse o) throws Exception {
                    if ("success".equals(o.getStatus())) {
                        // The credentials are parsed from the reply data; a reply that parses to
                        // nothing ends the attempt without a message.
                        OssEntity entity = gson.fromJson(o.getData(), OssEntity.class);
                        if (null != entity) {
                            // The local path is added to the returned entity so the upload task
                            // knows which file to send.
                            entity.setFilePath(file.getPath());
                            startUploadThread(entity, position, hasErrorFrame);
                        } else {
                            submitting = false;
                            dismissLoading();
                        }
                    } else {
                        // A refused credentials request shows the server message and ends the
                        // attempt.
                        LogUtils.log(tag, "uploadFile o.getMsg()=" + o.getMsg());
                        submitting = false;
                        dismissLoading();
                        ToastUtils.showToast(context, o.getMsg());
                    }
                }
            }, new ErrorConsumer() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A failed request ends the attempt after the shared error handling, without a
                    // toast of its own.
                    super.accept(throwable);
                    LogUtils.log(tag, "uploadFile MyErrorConsumer=" + throwable);
                    submitting = false;
                    dismissLoading();
                }
            });
        } else {
            submitting = false;
            dismissLoading();
        }
    }

    /**
     * Runs UploadTask on a fresh thread for each submission, giving it this activity, the
     * credentials, the page position and the error-frame flag.
     */
    private void startUploadThread(final OssEntity entity, final int position, final boolean hasErrorFrame) {
        new Thread(new UploadTask(PCorrectionActivity.this, entity, position, hasErrorFrame)).start();
    }

    /**
     * Fetches the book, unit and period tree for the homework to fill the first filter level.
     * Books become type 1 items, all unselected, and the raw array is kept in bookArray for
     * selectBook. The book panel opens after any successful reply, even when the list is empty and
     * only a no-data toast is shown.
     */
    private void loadBooks() {
        showLoading(null);
        Map<String, Object> param = new HashMap<>();
        param.put("homeworkId", homework.getHomeworkId());
        RetrofitClient.getInstance().getApiService().getAnswerFilterCondition(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse o) throws Exception {
                if ("success".equals(o.getStatus())) {
                    // The answer panel is folded so the book panel has the screen.
                    answerPanel.setVisibility(View.GONE);
                    JsonArray list = o.getData().get("books").getAsJsonArray();
                    // An empty or missing book list keeps the previous bookFilters and only shows
                    // the no-data toast.
                    if (null != list && list.size() > 0) {
                        bookArray = list;
                        bookFilters.clear();
                        for (JsonElement book : list) {
                            FiltrateData data = gson.fromJson(book, FiltrateData.class);
                            data.setType(1);
                            data.setSelect(false);
                            bookFilters.add(data);
                        }
                        filterAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(context, getString(R.string.no_data));
                    }
                    // The panel opens whether or not books were found.
                    bookPanel.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showToast(context, o.getMsg());
                }
                dismissLoading();
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                dismissLoading();
                ToastUtils.showToast(context, getString(R.string.op_fail));
            }
        });
    }

    /**
     * Requests the reference answers for the current picture and caches them on the page. With
     * isRecognition true the query uses the book, unit, pages and period stored on the homework by
     * recognizeHomework(true). With it false the query uses the manual filter choice and the page
     * numbers typed into pageInput.
     */
    private void loadAnswerList(boolean isRecognition) {
        // The keyboard is hidden first because the page-number field may still have focus.
        hideKeyboard();
        Map<String, Object> param = new HashMap<>();
        if (isRecognition) {
            // Without a recognised book the call returns before any request or loading indicator.
            if (TextUtils.isEmpty(homework.getBookId())) {
                return;
            }

            param.put("bookId", homework.getBookId());

            if (!TextUtils.isEmpty(homework.getUnitId())) {
                param.put("unitId", homework.getUnitId());
            }

            // Unit, pages, period and question ids are only sent when present, so the server
            // receives just the book and picture when recognition found nothing more.
            if (null != homework.getPageIndexs() && homework.getPageIndexs().size() > 0) {
                param.put("pageIndexs", homework.getPageIndexs());
            }

            if (!TextUtils.isEmpty(homework.getPeriodId())) {
                param.put("periodId", homework.getPeriodId());
            }
            param.put("homeworkPictureId", pictures.get(currentIndex).getHomeworkPictureId());
            if (null != questionIds && questionIds.size() > 0) {
                param.put("questionIds", questionIds);
            }
        } else {
            if (!TextUtils.isEmpty(pageInput.getText())) {
                // Page numbers are split on single spaces and empty tokens are skipped, so "12
                // 13" gives [12, 13]. A token with anything but digits, such as "12,13", fails the
                // whole input.
                String[] pages = pageInput.getText().toString().split(" ");
                List<Integer> pageIndex = new ArrayList<>();
                boolean success = true;
                for (String page : pages) {
                    if (!TextUtils.isEmpty(page)) {
                        if (isNumeric(page)) {
                            pageIndex.add(Integer.valueOf(page.trim()));
                        } else {
                            success = false;
                        }
                    }
                }
                // Invalid page input opens the page-index error dialog and returns before any
                // request.
                if (!success) {
                    dialog = DialogUtils.showMessageDialog(context, getString(R.string.page_index_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                    dialog.show();
                    return;
                }
                param.put("pageIndexs", pageIndex);
            }


            // In the manual query unit, picture id, period and question ids are only sent when
            // present; the book id is always sent as it stands.
            if (!TextUtils.isEmpty(unitId)) {
                param.put("unitId", unitId);
            }
            param.put("bookId", bookId);
            if (!TextUtils.isEmpty(pictures.get(currentIndex).getHomeworkPictureId())) {
                param.put("homeworkPictureId", pictures.get(currentIndex).getHomeworkPictureId());
            }
            if (!TextUtils.isEmpty(periodId)) {
                param.put("periodId", periodId);
            }
            if (null != questionIds && questionIds.size() > 0) {
                param.put("questionIds", questionIds);
            }
        }
        // The loading indicator appears only after the input has been checked, so a rejected input
        // leaves no indicator behind.
        showLoading(null);
        RetrofitClient.getInstance().getApiService().getAnswerList(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse o) throws Exception {
                LogUtils.log(tag, "answerList data=" + o.toString());
                if ("success".equals(o.getStatus())) {
                    bookPanel.setVisibility(View.GONE);
                    if (null != o.getData()) {
                        // The old list is cleared and redrawn first, so stale answers disappear
                        // even if the reply turns out empty.
                        answerCaches.clear();
                        answerAdapter.notifyDataSetChanged();
                        List<AnswerCacheData> caches = new ArrayList<>();
                        // Converts the reply into cache objects level by level: a big question
                        // holds small questions, each small question holds QuestionJson items, and
                        // each item holds JsonList entries.
                        for (JsonElement array : o.getData().get("list").getAsJsonArray()) {
                            AnswerData answerData = gson.fromJson(array, AnswerData.class);
                            AnswerCacheData cacheData = new AnswerCacheData();
                            cacheData.setBigQuestionIndex(answerData.getBigQuestionIndex());
                            for (JsonElement element : answerData.getQuestionList()) {
                                AnswerData.QuestionList questionList = gson.fromJson(element, AnswerData.QuestionList.class);
                                AnswerCacheData.QuestionList cacheList = new AnswerCacheData.QuestionList();
                                cacheList.setQuestionId(questionList.getQuestionId());
                                cacheList.setSmallQuestionIndex(questionList.getSmallQuestionIndex());
                                for (JsonElement jsonElement : questionList.getAnswerJsonV1()) {
                                    LogUtils.log(tag, "3:" + jsonElement.toString());
                                    AnswerData.QuestionJson questionJson = gson.fromJson(jsonElement, AnswerData.QuestionJson.class);
                                    AnswerCacheData.QuestionJson cacheJson = new AnswerCacheData.QuestionJson();
                                    cacheJson.setIndex(questionJson.getIndex());
                                    cacheJson.setSelect(questionJson.isSelect());
                                    cacheJson.setSelectedType(questionJson.getSelectedType());
                                    cacheJson.setType(questionJson.getType());
                                    cacheJson.setValue(questionJson.getValue());
                                    for (JsonElement entryElement : questionJson.getList()) {
                                        AnswerData.JsonList jsonList = gson.fromJson(entryElement, AnswerData.JsonList.class);
                                        AnswerCacheData.JsonList cacheEntry = new AnswerCacheData.JsonList();
                                        // The entry's style is parsed for its width and height;
                                        // with no style the entry keeps its default size values.
                                        AnswerCacheData.StyleBean styleBean = gson.fromJson(jsonList.getStyle(), AnswerCacheData.StyleBean.class);
                                        cacheEntry.setType(jsonList.getType());
                                        cacheEntry.setValue(jsonList.getValue());
                                        // Each entry takes its parent item's selectedType as its
                                        // own selectType, which is the value JsonListAdapter shows
                                        // and cycles.
                                        cacheEntry.setSelectType(cacheJson.getSelectedType());
                                        cacheEntry.setSelect(jsonList.isSelect());
                                        if (null != styleBean) {
                                            cacheEntry.setWidth(styleBean.getWidth());
                                            cacheEntry.setHeight(styleBean.getHeight());
                                        }

                                        cacheJson.getmJsonList().add(cacheEntry);
                                    }
                                    cacheList.getmQuestionList().add(cacheJson);
                                }
                                cacheData.getmQuestionList().add(cacheList);
                            }
                            caches.add(cacheData);
                        }

                        // The answers are stored on the page itself, so they survive page switches
                        // and are what submitCorrectHomework later reads.
                        if (caches.size() > 0) {
                            pictures.get(currentIndex).setAnswerList(caches);
                            answerCaches.addAll(caches);
                            if (answerCaches.size() > 0) {
                                emptyAnswerPanel.setVisibility(View.GONE);
                                answerRecycler.setVisibility(View.VISIBLE);
                                answerAdapter.notifyDataSetChanged();
                            } else {
                                emptyAnswerPanel.setVisibility(View.VISIBLE);
                                answerRecycler.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty list shows a no-data toast; the answer list was already
                            // cleared above, so the panel opens empty.
                            ToastUtils.showToast(context, getString(R.string.no_data));
                        }
                    }
                    // A successful reply always leaves the answer panel open with its toggle
                    // showing the folded icon.
                    if (answerPanel.getVisibility() == View.GONE) {
                        answerPanelToggle.setImageResource(R.drawable.correction_result_fold);
                        answerPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast(context, o.getMsg());
                }
                dismissLoading();
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                dismissLoading();
                ToastUtils.showToast(context, getString(R.string.op_fail));
            }
        });
    }

    /**
     * Tells the server that correction of a picture has started and stamps the page's begin time
     * in Unix seconds. With b true an already stamped page is skipped; ll_correction_title passes
     * false, so each opening of an editable page stamps it again. Pages with status 5, 14, 12 or
     * 13 are skipped without a request.
     */
    private void beginCorrection(boolean b, final int position) {
        // The begin time is later copied into the record by submitCorrectHomework.
        if (b && !TextUtils.isEmpty(pictures.get(position).getCorrectBeginTime())) {
            return;
        }
        // Pages in these statuses were already settled by an earlier reply, so no start is
        // reported.
        int status = pictures.get(position).getStatus();
        if (status == 5 || status == 14 || status == 12 || status == 13) {
            return;
        }
        // The stamp is written before the request, so it stays even if the request fails.
        pictures.get(position).setCorrectBeginTime(System.currentTimeMillis() / 1000 + "");
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkPictureId", pictures.get(currentIndex).getHomeworkPictureId());
        RetrofitClient.getInstance().getApiService().beginPictureCorrection(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse o) throws Exception {
                LogUtils.log(tag, "beginPictureCorrection:" + o.toString());
                // As in submitCorrectHomework, the given position becomes current again when the
                // reply arrives.
                currentIndex = position;
                if ("success".equals(o.getStatus())) {
                    // The same status checks as after submission apply: secondType 1 is recorded,
                    // 14 and 5 show their message and return, and 12 and 13 show theirs. Any other
                    // status leaves the page editable.
                    int secondType = o.getData().get("secondType").getAsInt();
                    int status = o.getData().get("status").getAsInt();
                    if (secondType == 1) {
                        pictures.get(currentIndex).setSecondType(o.getData().get("secondType").getAsInt());
                    } else if (status == 14) {
                        correctingPanel.setVisibility(View.VISIBLE);
                        doodlePanel.setVisibility(View.GONE);
                        pictures.get(currentIndex).setStatus(14);
                        dialog = DialogUtils.showMessageDialog(context, getString(R.string.correction_returned), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                        dialog.show();
                        refreshCurrentPage();
                        return;
                    } else if (status == 5) {
                        correctingPanel.setVisibility(View.VISIBLE);
                        doodlePanel.setVisibility(View.GONE);
                        pictures.get(currentIndex).setStatus(5);
                        dialog = DialogUtils.showMessageDialog(context, getString(R.string.intercept_homework), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                        dialog.show();
                        refreshCurrentPage();
                        return;
                    } else if (status == 12) {
                        correctingPanel.setVisibility(View.VISIBLE);
                        doodlePanel.setVisibility(View.GONE);
                        pictures.get(currentIndex).setStatus(12);
                        dialog = DialogUtils.showMessageDialog(context, getString(R.string.status_have_been_principal_intercept), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                        dialog.show();
                        refreshCurrentPage();
                    } else if (status == 13) {
                        correctingPanel.setVisibility(View.VISIBLE);
                        doodlePanel.setVisibility(View.GONE);

                        pictures.get(currentIndex).setStatus(13);
                        dialog = DialogUtils.showMessageDialog(context, getString(R.string.correction_done_by_other), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                        dialog.show();
                        refreshCurrentPage();
                    }
                }
            }
        }, new ErrorConsumer() {
            // Failures are only logged; the begin time stamped above is kept.
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                LogUtils.log(tag, "beginPictureCorrection fail" + throwable.getMessage());
            }
        });
    }

    /**
     * Asks the server to recompute the corrected picture for the current page and switches the
     * page to the returned image. The new path is written to the matching submit record and page,
     * the image is passed to imageCacheHelper, and the bitmap is reloaded so the DoodleView shows
     * it. The page view is refreshed whether or not the call succeeded.
     */
    private void refreshCorrectedPicture() {
        showLoading(null);
        Map<String, Object> param = new HashMap<>();
        // The picture id is captured before the request, and the reply is matched against it.
        final String pictureId = pictures.get(currentIndex).getHomeworkPictureId();
        param.put("homeworkPictureId", pictureId);
        RetrofitClient.getInstance().getApiService().calculateHomeworkCorrectAi(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse o) throws Exception {
                if ("success".equals(o.getStatus())) {
                    ((DoodleView) doodleViews.get(currentIndex)).reset();
                    // The reply's homeworkPictureEditPath is the new corrected image; the page's
                    // marks were cleared on the line above.
                    String path_ = o.getData().get("homeworkPictureEditPath").getAsString();
                    // Records and pages are matched by picture id rather than by position.
                    for (int i = 0; i < submitData.size(); i++) {
                        if (submitData.get(i).getHomeworkPictureId().equals(pictureId)) {
                            submitData.get(i).setHomeworkPictureEditPath(path_);
                        }
                    }
                    for (int i = 0; i < submitData.size(); i++) {
                        if (pictures.get(i).getHomeworkPictureId().equals(pictureId)) {
                            pictures.get(i).setCorrectedPictureUrl(path_);
                        }
                    }
                    // imageCacheHelper receives the new path before the bitmap is reloaded from
                    // it.
                    imageCacheHelper.showImage(path_);
                    loadPictureBitmap(true, currentIndex);
                } else {
                    ToastUtils.showToast(context, o.getMsg());
                }
                // Runs on both branches, so the main picture and counters match the page either
                // way.
                refreshCurrentPage();
                dismissLoading();
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                dismissLoading();
            }
        });
    }

    /**
     * Takes back results from the picture editor and from the composition comment screen. For the
     * composition screen both composition lists are cleared first, so coming back without data
     * also drops the earlier selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor result is only applied when the Intent carries a non-empty path.
        if (requestCode == editRequestCode) {
            if (null != data && !TextUtils.isEmpty(data.getType())) {
                // The edited path arrives in the Intent's type field and becomes both the
                // submitted edit path and the URL the page and its thumbnail show.
                submitData.get(currentIndex).setHomeworkPictureEditPath(data.getType());
                pictures.get(currentIndex).setCorrectedPictureUrl(data.getType());
                thumbnailAdapter.notifyDataSetChanged();
                refreshCurrentPage();
            }
        } else if (requestCode == compRequestCode) {
            // Cleared before rebuilding, so the new result replaces the old selection instead of
            // adding to it.
            backCompositions.clear();
            compositionComments.clear();
            if (null != data) {
                // Each chosen comment keeps only its text, id and selected flag, in the form the
                // submit record needs.
                List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean> comps =
                        (List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean>) data.getSerializableExtra("subCompData");
                for (int i = 0; i < comps.size(); i++) {
                    SubmitAnswerData.CompositionCommentList comp = new SubmitAnswerData.CompositionCommentList();
                    CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean listBean = comps.get(i);
                    comp.setCompositionComment(listBean.getCompositionComment());
                    comp.setCompositionCommentId(listBean.getCompositionCommentId());
                    comp.setSelected(listBean.getSelected());
                    compositionComments.add(comp);
                }
                List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean> backListBeans =
                        (List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean>) data.getSerializableExtra("mBackCompsDataList");
                // The module list is kept for the next launch of the comment screen, which
                // receives it back as mBackCompsDataList.
                if (null != backListBeans && backListBeans.size() > 0) {
                    backCompositions.addAll(backListBeans);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
    }

    /**
     * Brings the shared views in line with currentIndex: the composition badge, the main picture,
     * the thumbnail highlight, the page counters, the correction bar and the answer list. It also
     * clears the composition selections, so comments chosen for one page are not carried to
     * another.
     */
    private void refreshCurrentPage() {
        if (pictures.get(currentIndex).getCompositionCorrected() == 1) {
            correctedBadge.setVisibility(View.VISIBLE);
        } else {
            correctedBadge.setVisibility(View.GONE);
        }
        // Clearing here means composition comments must be chosen again after any page change or
        // refresh.
        compositionComments.clear();
        backCompositions.clear();
        // The corrected picture is shown when one exists; otherwise the original file is shown.
        if (TextUtils.isEmpty(pictures.get(currentIndex).getCorrectedPictureUrl())) {
            ImageLoader.load(context, pictures.get(currentIndex).getFileKey(), pictureView);
        } else {
            ImageLoader.load(context, pictures.get(currentIndex).getCorrectedPictureUrl(), pictureView);
        }
        // Exactly one page carries the select flag, which ThumbnailAdapter draws as the
        // highlighted card.
        for (int i = 0; i < pictures.size(); i++) {
            pictures.get(i).setSelect(false);
        }
        pictures.get(currentIndex).setSelect(true);
        thumbnailAdapter.notifyDataSetChanged();
        // Counters are 1-based: with currentIndex 2 of five pages they read "3" and "/5".
        indexText.setText("" + (currentIndex + 1));
        currentIndexText.setText("" + (currentIndex + 1));
        totalCountText.setText("/" + pictures.size());
        // This total is counted from doodleViews, which stays the same length as pictures.
        totalText.setText("" + doodleViews.size());

        // For statuses 14, 1, 3, 4, 5, 10, 12 and 13 the correction bar is hidden. This is the
        // same set for which ll_correction_title locks the drawing tools.
        int current_status = pictures.get(currentIndex).getStatus();
        if (current_status == 14 || current_status == 1 || current_status == 3 ||
                current_status == 4 || current_status == 5 || current_status == 10 || current_status == 12
                || current_status == 13) {
            correctionBar.setVisibility(View.GONE);
        } else {
            correctionBar.setVisibility(View.VISIBLE);
        }

        // The answer list is replaced only when this page has cached answers; a page with none
        // leaves answerCaches as it was.
        List<AnswerCacheData> caches = pictures.get(currentIndex).getAnswerList();
        if (null != caches && caches.size() > 0) {
            answerCaches.clear();
            answerCaches.addAll(caches);
            if (answerCaches.size() > 0) {
                emptyAnswerPanel.setVisibility(View.GONE);
                answerRecycler.setVisibility(View.VISIBLE);
                answerAdapter.notifyDataSetChanged();
            } else {
                emptyAnswerPanel.setVisibility(View.VISIBLE);
                answerRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a tap on a filter item; the item's type gives its level: 1 for book, 2 for unit, 3
     * for period. Picking a book or unit shows its name on the level's label, stores the tapped
     * position in the label's tag, clears the lower ids and switches the list to the next level.
     * Picking a period completes the choice and loads the answers.
     */
    private void onFilterSelected(FiltrateData data, int position) {
        int type = data.getType();
        if (type == 1) {
            bookFilterText.setBackground(null);
            bookFilterText.setText(data.getBookName());
            // The tag is read back by the tv_book case of doClick to mark this book again when its
            // label is tapped.
            bookFilterText.setTag(position);
            bookId = data.getBookId();
            unitFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
            periodFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
            // An item already marked selected keeps the lower labels as they were. A newly picked
            // book resets them to their prompts and clears their tags, which the label cases in
            // doClick test.
            if (!data.isSelect()) {
                unitFilterText.setText(getString(R.string.select_unit));
                unitFilterText.setTag(null);
                periodFilterText.setText(getString(R.string.select_period));
                periodFilterText.setTag(null);
            }
            // The next level's items come from the picked book's own JSON, all unselected, so the
            // list shows only this book's units.
            unitFilters.clear();
            for (JsonElement book : data.getUnits()) {
                FiltrateData unitFilter = gson.fromJson(book, FiltrateData.class);
                unitFilter.setType(2);
                unitFilter.setSelect(false);
                unitFilters.add(unitFilter);
            }
            filterAdapter.replaceItems(unitFilters);
            // selectBook rebuilds the book list with this position marked and sets unitArray,
            // which selectUnit reads later.
            selectBook(position);
            // A new book invalidates any earlier unit and period, so both ids are emptied and will
            // not be sent.
            unitId = "";
            periodId = "";
        } else if (type == 2) {
            unitFilterText.setBackground(null);
            unitFilterText.setText(data.getUnitName());
            unitFilterText.setTag(position);
            unitId = data.getUnitId();
            bookFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
            periodFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
            if (!data.isSelect()) {
                periodFilterText.setText(getString(R.string.select_period));
                periodFilterText.setTag(null);
            }
            periodFilters.clear();
            for (JsonElement period : data.getPeriods()) {
                FiltrateData periodFilter = gson.fromJson(period, FiltrateData.class);
                periodFilter.setType(3);
                periodFilter.setSelect(false);
                periodFilters.add(periodFilter);
            }
            filterAdapter.replaceItems(periodFilters);
            selectUnit(position);
            periodId = "";
        } else if (type == 3) {
            periodFilterText.setBackground(null);
            periodFilterText.setText(data.getPeriodName());
            periodFilterText.setTag(position);
            periodId = data.getPeriodId();
            unitFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
            bookFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
            selectPeriod(position);
            loadAnswerList(false);
        }
        data.setSelect(true);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the automatic recognition result for the current picture and, when discernType is 1,
     * loads the answers it points to. With isUpdateHomeworkInfo true the recognised book, unit,
     * period and page numbers are written to the homework for loadAnswerList(true). With false
     * they go to the manual filter fields instead.
     */
    private void recognizeHomework(final boolean isUpdateHomeworkInfo) {
        // Pictures with secondType 1 are skipped without a request.
        if (pictures.get(currentIndex).getSecondType() == 1) {
            return;
        }
        showLoading(null);
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkPictureId", pictures.get(currentIndex).getHomeworkPictureId());
        RetrofitClient.getInstance().getApiService().getRecognitionResult(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse o) throws Exception {
                LogUtils.log(tag, "recognitionResult data=" + o.toString());
                // The loading indicator is hidden before the result is examined, so loadAnswerList
                // can show its own.
                dismissLoading();
                if ("success".equals(o.getStatus())) {
                    JsonElement data = o.getData();
                    if (null != data) {
                        RecognitionResultData resultData = new Gson().fromJson(data.toString(), RecognitionResultData.class);
                        if (null != resultData) {
                            // The discern value decides both the message shown and whether answers
                            // are loaded.
                            int discern = resultData.getDiscernType();
                            showDiscernResult(discern);
                            if (discern == 1) {
                                // Either way questionIds takes the recognised ids, since both
                                // kinds of answer query send them.
                                if (isUpdateHomeworkInfo) {
                                    LogUtils.log(tag, "识别更新前mData=" + homework.toString());
                                    homework.setBookId(resultData.getBookId());
                                    homework.setUnitId(resultData.getUnitId());
                                    homework.setPeriodId(resultData.getPeriodId());
                                    homework.setPageIndexs(resultData.getPageIndexs());
                                    questionIds = resultData.getQuestionIds();
                                    LogUtils.log(tag, "识别更新后mData=" + homework.toString());
                                } else {
                                    bookId = resultData.getBookId();
                                    unitId = resultData.getUnitId();
                                    periodId = resultData.getPeriodId();
                                    questionIds = resultData.getQuestionIds();
                                }
                                // The answer query uses the same flag, so it reads the fields that
                                // were just written.
                                loadAnswerList(isUpdateHomeworkInfo);
                            }
                            // Any parsed result returns here; only a failed, empty or unparsable
                            // reply falls through to the problem-picture state below.
                            return;
                        }
                    }
                }
                showDiscernResult(2);
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                dismissLoading();
                // A request failure shows the same problem-picture state as an unusable reply.
                showDiscernResult(2);
            }
        });
    }

    /**
     * Dismisses a dialog still showing when the activity stops and clears the shared reference.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Back first closes the knowledge panel, then leaves the drawing panel for the correcting
     * panel. Only when neither is open does the default back handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (knowledgePanel.getVisibility() == View.VISIBLE) {
                knowledgePanel.setVisibility(View.GONE);
                return true;
            } else if (doodlePanel.getVisibility() == View.VISIBLE) {
                doodlePanel.setVisibility(View.GONE);
                correctingPanel.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the knowledge points for the current picture, from the page's cache when it has any
     * and otherwise from the server. Fetched points are stored on the page, so DetailAdapter's
     * edits and submitCorrectHomework work on the same objects.
     */
    private void loadKnowledgePoints() {
        // The list is emptied first, so a failed fetch leaves no points from another page.
        knowledgePoints.clear();
        showLoading(null);
        List<KnowledePointCacheData> list = pictures.get(currentIndex).getPointList();
        // A page that already has points opens the panel at once without a request.
        if (null != list && list.size() > 0) {
            knowledgePanel.setVisibility(View.VISIBLE);
            LogUtils.log(tag, "local:" + gson.toJson(list));
            knowledgePoints.addAll(list);
            knowledgeAdapter.notifyDataSetChanged();
            dismissLoading();
        } else {
            // Only pages without cached points reach the server.
            Map<String, Object> param = new HashMap<>();
            param.put("homeworkPictureId", pictures.get(currentIndex).getHomeworkPictureId());
            RetrofitClient.getInstance().getApiService().getKnowledgeDetails(UserPrefs.getToken(), AppUtil.toJsonBody(param))
                    .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
                @Override
                public void accept(ApiResponse o) throws Exception {
                    if ("success".equals(o.getStatus())) {
                        knowledgePanel.setVisibility(View.VISIBLE);
                        JsonArray data = o.getData().get("list").getAsJsonArray();
                        List<KnowledePointCacheData> caches = new ArrayList<>();
                        for (JsonElement element : data) {
                            KnowledePointData pointData = gson.fromJson(element, KnowledePointData.class);
                            KnowledePointCacheData cacheData = new KnowledePointCacheData();
                            cacheData.setHowId(pointData.getHowId());
                            cacheData.setHowName(pointData.getHowName());
                            // Each point's details are parsed straight into the cache type,
                            // keeping their selected flag and counts from the server.
                            for (JsonElement detail : pointData.getDetails()) {
                                KnowledePointCacheData.Details details = gson.fromJson(detail, KnowledePointCacheData.Details.class);
                                cacheData.getmDetails().add(details);
                            }
                            caches.add(cacheData);
                        }
                        knowledgePoints.addAll(caches);
                        // Storing the list on the page means later openings of this page use the
                        // cache branch above.
                        pictures.get(currentIndex).setPointList(caches);
                        knowledgeAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(context, o.getMsg());
                    }
                    dismissLoading();
                }
            }, new ErrorConsumer() {
                // Failures only hide the loading indicator; the panel stays closed.
                @Override
                public void accept(Throwable throwable) throws Exception {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Rebuilds the book list from bookArray with only position marked and takes that book's units
     * as unitArray. position must be a valid index into the list; with no stored books nothing
     * changes.
     */
    private void selectBook(int position) {
        if (null != bookArray && bookArray.size() > 0) {
            bookFilters.clear();
            for (JsonElement book : bookArray) {
                FiltrateData data = gson.fromJson(book, FiltrateData.class);
                data.setType(1);
                data.setSelect(false);
                bookFilters.add(data);
            }
            // Only the item at position is marked, so the check mark moves rather than adding to
            // earlier ones.
            bookFilters.get(position).setSelect(true);
            unitArray = bookFilters.get(position).getUnits();
        }
    }

    /**
     * Rebuilds the unit list from unitArray with only position marked and takes that unit's
     * periods as periodArray; with no unit array nothing changes.
     */
    private void selectUnit(int position) {
        if (null != unitArray && unitArray.size() > 0) {
            unitFilters.clear();
            for (JsonElement unit : unitArray) {
                FiltrateData data = gson.fromJson(unit, FiltrateData.class);
                data.setType(2);
                data.setSelect(false);
                unitFilters.add(data);
            }
            unitFilters.get(position).setSelect(true);
            periodArray = unitFilters.get(position).getPeriods();
        }
    }

    /**
     * Rebuilds the period list from periodArray with only position marked. It is the last level,
     * so nothing further is derived.
     */
    private void selectPeriod(int position) {
        if (null != periodArray && periodArray.size() > 0) {
            periodFilters.clear();
            for (JsonElement period : periodArray) {
                FiltrateData data = gson.fromJson(period, FiltrateData.class);
                data.setType(3);
                data.setSelect(false);
                periodFilters.add(data);
            }
            periodFilters.get(position).setSelect(true);
        }
    }

    /**
     * Loads the page image at screen size on a worker thread and hands it to the UI thread through
     * uiHandler. The corrected picture is preferred over the original.
     */
    private void loadPictureBitmap(boolean isReuqest, final int position) {
        if (TextUtils.isEmpty(pictures.get(position).getCorrectedPictureUrl())) {
            imageUrl = pictures.get(position).getFileKey();
        } else {
            imageUrl = pictures.get(position).getCorrectedPictureUrl();
        }
        // With neither a corrected picture nor a file key there is nothing to load, and the view
        // keeps what it had.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // The URL is copied into a final local so the thread reads the value from this call, not a
        // later one.
        final String pageUrl = imageUrl;
        // Glide's blocking get must run off the main thread, which is why a new thread is started
        // here.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String imageUrl = pageUrl;
                // Relative paths are prefixed with the image host base; a URL already starting
                // with it is left as it is.
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("https://img.cdn.example")) {
                    imageUrl = "https://img.cdn.example" + imageUrl;
                }
                LogUtils.log(tag, "doladImage:" + imageUrl);
                DoodleView doodleView = (DoodleView) doodleViews.get(position);
                Bitmap pageBitmap;
                try {
                    // The image is fetched synchronously, sized to the screen's width and height.
                    pageBitmap = com.bumptech.glide.Glide.with(context).load(imageUrl).asBitmap().
                            into(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context)).get();
                    doodleView.setCanDraw(true);
                } catch (Exception e) {
                    // On any load failure a placeholder resource is shown and drawing is turned
                    // off, so marks can only be made over a loaded image.
                    pageBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.load_pic_fail);
                    dismissLoading();
                    LogUtils.log(tag, "load fail:" + e.getMessage());
                    doodleView.setCanDraw(false);
                }

                // Both currentBitmap and the page's slot are written before the message is sent,
                // so the handler finds them set.
                currentBitmap = pageBitmap;
                pageBitmaps.set(position, pageBitmap);
                Message message = new Message();
                // The message code is the one uiHandler checks before calling showDoodlePage with
                // arg1 as the position.
                message.what = 1045;
                message.arg1 = position;
                // A pending message with the same code is dropped before sending, so when loads
                // finish close together only the latest position is laid out.
                if (uiHandler.hasMessages(message.what)) {
                    uiHandler.removeMessages(message.what);
                }
                uiHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Paints the three course tabs from their selected state: the selected tab gets its selected
     * icon and the blue text colour, the other two get their unselected icons and grey text. With
     * no tab selected nothing changes.
     */
    private void updateCourseTabs() {
        if (tabOneText.isSelected()) {
            tabIconFirst.setImageResource(R.mipmap.subject1_selected_icon);
            tabIconSecond.setImageResource(R.mipmap.subject2_unselect_icon);
            tabIconThird.setImageResource(R.mipmap.subject3_unselect_icon);
            tabOneText.setTextColor(getResources().getColor(R.color.colorBlueText));
            tabTwoText.setTextColor(getResources().getColor(R.color.color8d96aa));
            tabThreeText.setTextColor(getResources().getColor(R.color.color8d96aa));
        } else if (tabTwoText.isSelected()) {
            tabIconFirst.setImageResource(R.mipmap.subject1_unselect_icon);
            tabIconSecond.setImageResource(R.mipmap.subject2_selected_icon);
            tabIconThird.setImageResource(R.mipmap.subject3_unselect_icon);
            tabOneText.setTextColor(getResources().getColor(R.color.color8d96aa));
            tabTwoText.setTextColor(getResources().getColor(R.color.colorBlueText));
            tabThreeText.setTextColor(getResources().getColor(R.color.color8d96aa));
        } else if (tabThreeText.isSelected()) {
            tabIconFirst.setImageResource(R.mipmap.subject1_unselect_icon);
            tabIconSecond.setImageResource(R.mipmap.subject2_unselect_icon);
            tabIconThird.setImageResource(R.mipmap.subject3_selected_icon);
            tabOneText.setTextColor(getResources().getColor(R.color.color8d96aa));
            tabTwoText.setTextColor(getResources().getColor(R.color.color8d96aa));
            tabThreeText.setTextColor(getResources().getColor(R.color.colorBlueText));
        }
    }

    /**
     * Inflates one drawing page from its own layout.
     */
    private DoodleView createDoodleView() {
        DoodleView view = (DoodleView) LayoutInflater.from(context).inflate(R.layout.activity_doodle, null);
        // With no parent at inflation the layout params are set here; showDoodlePage later
        // replaces them with a screen-width size.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Removes the current picture on the server and, on success, from this screen. The page lists
     * are pruned in step so they stay aligned, and removing the last picture finishes the
     * activity. The server message is shown whether or not the removal succeeded.
     */
    private void deleteHomework() {
        Map<String, Object> params = new HashMap<>();
        params.put("homeworkPictureId", pictures.get(currentIndex).getHomeworkPictureId());
        RetrofitClient.getInstance().getApiService().removeHomeworkPicture(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse o) throws Exception {
                if ("success".equals(o.getStatus())) {
                    // The answer, filter and drawing panels are closed so the correcting panel
                    // shows the next page.
                    answerPanel.setVisibility(View.GONE);
                    filterPanel.setVisibility(View.GONE);
                    correctingPanel.setVisibility(View.VISIBLE);
                    doodlePanel.setVisibility(View.GONE);
                    DoodleView doodleView = (DoodleView) doodleViews.get(currentIndex);
                    if (doodleView.hasDrawing()) {
                        doodleView.reset();
                    }
                    // pictures is pruned first so that removing the last picture can finish the
                    // activity before the other lists are touched.
                    pictures.remove(currentIndex);
                    if (pictures.size() < 1) {
                        finish();
                    } else {
                        doodleViews.remove(currentIndex);
                        pageBitmaps.remove(currentIndex);
                        submitData.remove(currentIndex);
                        // The pager gets a new adapter over the shortened view list, and a
                        // position past the end wraps to the first page.
                        viewPager.setAdapter(new ViewPagerAdapter(doodleViews));
                        if (currentIndex > pictures.size() - 1) {
                            currentIndex = 0;
                        }
                        refreshCurrentPage();
                    }
                }
                // The server message is shown on both branches.
                ToastUtils.showToast(context, o.getMsg());
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                ToastUtils.showToast(context, getString(R.string.op_fail));
            }
        });
    }

    /**
     * Looks up the views, creates the adapters over the shared lists and builds the per-page state
     * from the homework JSON. The pager and thumbnail adapters must be set before
     * refreshCurrentPage, which redraws both.
     */
    private void initViews() {
        correctingPanel = (PercentRelativeLayout) findViewById(R.id.correcting_pannel);
        doodlePanel = (PercentRelativeLayout) findViewById(R.id.doodle_pannel);
        avatarImage = (RoundedImageView) findViewById(R.id.imgUrl);
        childNameText = (TextView) findViewById(R.id.tv_child_name);
        schoolGradeText = (TextView) findViewById(R.id.tv_school_grade);
        thumbnailRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        RelativeLayout indexLayout = (RelativeLayout) findViewById(R.id.iv_index_panel);
        totalCountText = (TextView) findViewById(R.id.tv_index_subfix);
        indexText = (TextView) findViewById(R.id.tv_index);
        menuPanel = (RelativeLayout) findViewById(R.id.rl_settings_panel);
        tabIconFirst = (ImageView) findViewById(R.id.iv_en_course_icon);
        tabIconSecond = (ImageView) findViewById(R.id.iv_math_course_icon);
        tabIconThird = (ImageView) findViewById(R.id.iv_cn_course_icon);
        tabOneText = (TextView) findViewById(R.id.tv_en_course);
        tabTwoText = (TextView) findViewById(R.id.tv_math_course);
        tabThreeText = (TextView) findViewById(R.id.tv_cn_course);
        pictureView = (PhotoView) findViewById(R.id.iv_page);
        answerRecycler = (RecyclerView) findViewById(R.id.rv_recognition_result);
        bookPanel = (LinearLayout) findViewById(R.id.ll_recognition_filter_panel);
        filterRecycler = (RecyclerView) findViewById(R.id.rv_filter);
        bookFilterText = (TextView) findViewById(R.id.tv_book);
        unitFilterText = (TextView) findViewById(R.id.tv_section);
        periodFilterText = (TextView) findViewById(R.id.tv_period);
        pageInput = (EditText) findViewById(R.id.ev_page_pic);
        knowledgeRecycler = (RecyclerView) findViewById(R.id.rv_knowledge_point);
        answerPanel = (RelativeLayout) findViewById(R.id.rl_result_panel);
        refreshButton = (ImageView) findViewById(R.id.iv_refresh);
        courseTitleText = (TextView) findViewById(R.id.tag_course);
        correctionBar = (LinearLayout) findViewById(R.id.ll_correction_title);
        knowledgeToggle = (ImageView) findViewById(R.id.iv_knowledge_toggle);
        filterPanel = (LinearLayout) findViewById(R.id.ll_filter_panel);
        filterToggle = (ImageView) findViewById(R.id.iv_filter_toggle);
        answerPanelToggle = (ImageView) findViewById(R.id.iv_result_toggle);
        knowledgePanel = (LinearLayout) findViewById(R.id.lv_knowledgeTag_bottom);
        knowledgeHintText = (TextView) findViewById(R.id.tv_how_title);
        currentIndexText = (TextView) findViewById(R.id.tv_total_index);
        totalText = (TextView) findViewById(R.id.tv_total);
        tickTool = (ImageView) findViewById(R.id.draw_tick_btn);
        rectTool = (ImageView) findViewById(R.id.draw_quadrangle_btn);
        clearButton = (ImageView) findViewById(R.id.correction_draw_clear_icon);
        undoButton = (ImageView) findViewById(R.id.correction_undo_icon);
        graphTool = (ImageView) findViewById(R.id.draw_graph_btn);
        tickLabel = (TextView) findViewById(R.id.tv_remind_text);
        graphLabel = (TextView) findViewById(R.id.tv_graph_text);
        rectLabel = (TextView) findViewById(R.id.tv_draw_quadrangle_text);
        toolPanel = (LinearLayout) findViewById(R.id.draw_tools_panel);
        editPanel = (LinearLayout) findViewById(R.id.correction_edit_panel);
        stepTool = (ImageView) findViewById(R.id.step_iv);
        stepLabel = (TextView) findViewById(R.id.tv_step);
        unstandLabel = (TextView) findViewById(R.id.tv_unstand);
        unstandTool = (ImageView) findViewById(R.id.draw_unstand_btn);
        viewPager = (ViewPagerSlide) findViewById(R.id.vp_pages);
        recognitionButton = (ImageView) findViewById(R.id.tag_page_recognition);
        submitText = (TextView) findViewById(R.id.tv_status);
        emptyAnswerPanel = (LinearLayout) findViewById(R.id.ll_no_result_panel);
        clearLayout = (RelativeLayout) findViewById(R.id.draw_clear_layout);
        undoLayout = (RelativeLayout) findViewById(R.id.undo_layout);
        graphLayout = (RelativeLayout) findViewById(R.id.draw_graph_layout);
        rectLayout = (RelativeLayout) findViewById(R.id.draw_quadrangle_layout);
        tickLayout = (RelativeLayout) findViewById(R.id.draw_tick_layout);
        unstandLayout = (RelativeLayout) findViewById(R.id.draw_unstand_layout);
        stepLayout = (RelativeLayout) findViewById(R.id.draw_step_layout);
        statusIcon = (ImageView) findViewById(R.id.iv_page_status_icon);
        discernText = (TextView) findViewById(R.id.tv_book_name);
        tipText = (TextView) findViewById(R.id.tv_book_retest);
        ImageView previewButton = (ImageView) findViewById(R.id.correction_preview_button);
        correctedBadge = (TextView) findViewById(R.id.iv_correct_status);
        compositionPanel = (FrameLayout) findViewById(R.id.composition_panel);
        pictureView.enable();
        // Thumbnails scroll horizontally; the answer, filter and knowledge lists scroll
        // vertically.
        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        answerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        knowledgeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The image cache helper is later given each recomputed picture path by
        // refreshCorrectedPicture.
        imageCacheHelper = new ShowImageUtil(context);
        bookFilters = new ArrayList<>();
        unitFilters = new ArrayList<>();
        periodFilters = new ArrayList<>();
        submitData = new ArrayList<>();
        doodleViews = new ArrayList<>();
        pageBitmaps = new ArrayList<>();
        // The filter list starts on the book level; onFilterSelected and the label cases swap its
        // items between levels.
        filterAdapter = new FiltrateAdapter(bookFilters);
        filterRecycler.setAdapter(filterAdapter);

        // The knowledge and answer adapters wrap the shared lists, so clearing and refilling those
        // lists plus a notify is all a refresh needs.
        knowledgeAdapter = new KnowledgePointAdapter(knowledgePoints);
        knowledgeRecycler.setAdapter(knowledgeAdapter);
        answerAdapter = new AnswerAdapter(answerCaches);
        answerRecycler.setAdapter(answerAdapter);

        childNameText.setText(homework.getChildName());

        // pictures is created here, so any method reading it must run after initViews.
        pictures = new ArrayList<>();
        JsonArray array = homework.getList();
        if (null != array && array.size() > 0) {
            // Each picture yields one page object, one null bitmap slot, one submit record
            // carrying its id and one DoodleView, all at the same index. An empty or missing list
            // leaves all four empty.
            for (JsonElement element : array) {
                ZuoyeMohuData data = gson.fromJson(element, ZuoyeMohuData.class);
                pageBitmaps.add(null);
                pictures.add(data);
                SubmitAnswerData answerData = new SubmitAnswerData();
                answerData.setHomeworkPictureId(data.getHomeworkPictureId());
                submitData.add(answerData);
                doodleViews.add(createDoodleView());
            }
        }
        // The pager shows the DoodleViews directly, one page per picture, starting at
        // currentIndex.
        viewPager.setAdapter(new ViewPagerAdapter(doodleViews));
        viewPager.setCurrentItem(currentIndex);
        totalCountText.setText("/" + pictures.size());
        totalText.setText("" + pictures.size());
        // Creating the thumbnail adapter also sets the activity's context field, as its
        // constructor shows.
        thumbnailAdapter = new ThumbnailAdapter(context, pictures);
        thumbnailRecycler.setAdapter(thumbnailAdapter);
        ImageLoader.load(context, homework.getImgUrl(), avatarImage);
        // School and grade are shown joined by a hyphen.
        schoolGradeText.setText(homework.getSchool() + "-" + homework.getGrade());

        // Runs before uiHandler exists, which is fine because refreshCurrentPage does not load
        // bitmaps.
        refreshCurrentPage();
        // Created on the main thread, so it handles messages there. The code 1045 sent by
        // loadPictureBitmap triggers showDoodlePage for arg1, and any message hides the loading
        // indicator.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1045) {
                    showDoodlePage(msg.arg1);
                }
                dismissLoading();
            }
        };

        // Only page selection matters here; scroll events are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe makes the new page current before anything reads currentIndex.
                currentIndex = i;

                // Replays a tap on the correction title, so the new page gets the same set-up as a
                // manual tap: panels, tools by status, image load and answers.
                findViewById(R.id.ll_correction_title).performClick();
                showDoodlePage(currentIndex);
                refreshCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * True when the text is made of digits only: "07" passes, while "-3" and "3a" fail. The
     * pattern also accepts an empty string; loadAnswerList skips empty tokens before calling it.
     */
    private boolean isNumeric(String value) {
        if (!Pattern.compile("[0-9]*").matcher(value).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Sizes the DoodleView at position to the screen width, gives it the page's bitmap and
     * attaches a fresh zoom helper. Height follows the aspect ratio of currentBitmap: a 1000×1400
     * image on a 1080-pixel screen gives 1080×1512. With no bitmap loaded yet the view is square.
     */
    public void showDoodlePage(final int position) {
        double scale = 1;
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // The ratio comes from currentBitmap, the most recently loaded or rotated image.
        if (currentBitmap != null) {
            scale = currentBitmap.getHeight() / (double) currentBitmap.getWidth();
        }

        ViewGroup.LayoutParams params = doodleViews.get(position).getLayoutParams();
        params.width = screenWidth;
        // The cast to int drops the fraction, so a ratio of 1.33 on 1080 pixels gives 1436.
        params.height = (int) (screenWidth * scale);
        DoodleView targetView = (DoodleView) doodleViews.get(position);
        targetView.setLayoutParams(params);
        targetView.setMaxWidth(screenWidth);
        // The view may grow to at most five screen widths tall.
        targetView.setMaxHeight(screenWidth * 5);
        // The bitmap comes from pageBitmaps, so it is null until loadPictureBitmap has filled this
        // page's slot.
        targetView.setOriginBitmap(pageBitmaps.get(position));
        LogUtils.log(tag, "setDoolBitmao position :" + position);
        // The pager's current width and height are passed as the container size; before the
        // pager's first layout both are 0.
        if (null != viewPager) {
            targetView.setContainerSize(viewPager.getWidth(), viewPager.getHeight());
        }
        LogUtils.log(tag, "targetView getWidth=" + targetView.getWidth() + ", getHeight=" + targetView.getHeight());
        LogUtils.log(tag, "mViewPager getWidth=" + viewPager.getWidth() + ", getHeight=" + viewPager.getHeight());
        // A new ZoomHelper is attached on every call for currentIndex, and sliding is re-enabled
        // until the page is zoomed.
        zoomHelper = ZoomHelper.attach(this, viewPager, targetView, currentIndex);
        zoomHelper.setZoomEnabled(true);
        zoomHelper.init();
        viewPager.setSlide(true);
        zoomHelper.setOnZoomListener(new ZoomHelper.ZoomListener() {
            @Override
            public void onScaleChanged(float v) {
                // Each reported scale is stored for the page, and the pager stops sliding while
                // the scale is above 1, so drags pan the zoomed page.
                zoomScales[currentIndex] = v;
                if (v <= 1) {
                    viewPager.setSlide(true);
                } else {
                    viewPager.setSlide(false);
                }
            }
        });
    }

    /**
     * Click handler for the layout's buttons; each case works on the page at currentIndex. Cases
     * that break fall through to the last step, which lets the pager slide only when no tick,
     * rectangle or graph tool is armed and the page is not zoomed in. Cases that return skip that
     * step.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            // Retest runs recognition again and writes its result to the homework.
            case R.id.tv_book_retest:
                recognizeHomework(true);
                break;
            case R.id.btn_knowledge_tag_close:
                knowledgePanel.setVisibility(View.GONE);
                break;
            case R.id.correction_preview_button:
            // Opens the composition comment screen for the current picture with the grade, course
            // and earlier module selections; the result comes back through onActivityResult.
            case R.id.composition_panel: {
                Intent intent = new Intent(context, PCompCommentActivity.class);
                intent.putExtra("grade", homework.getGrade());
                intent.putExtra("subject", homework.getCourseName());
                intent.putExtra("homeworkPictureId", submitData.get(currentIndex).getHomeworkPictureId());
                // The list is cast to Serializable so it can travel as an Intent extra.
                intent.putExtra("mBackCompsDataList", (Serializable) backCompositions);
                startActivityForResult(intent, compRequestCode);
                break;
            }
            case R.id.tag_page_recognition:
                // Pictures with secondType 1 get no book filter, only a toast.
                if (pictures.get(currentIndex).getSecondType() == 1) {
                    ToastUtils.showToast(context, getString(R.string.photo_not_analyze_answer));
                    return;
                }
                menuPanel.setVisibility(View.GONE);
                // The book panel toggles, and the books are fetched again each time it opens.
                if (bookPanel.getVisibility() == View.VISIBLE) {
                    bookPanel.setVisibility(View.GONE);
                } else {
                    loadBooks();
                }
                // The knowledge list is hidden while the book panel is in use.
                knowledgeRecycler.setVisibility(View.GONE);
                break;
            case R.id.iv_refresh:
                refreshCorrectedPicture();
                break;
            case R.id.correction_menu_toggle:
                // The menu toggles; opening it repaints the course tabs from their current
                // selection.
                if (menuPanel.getVisibility() == View.VISIBLE) {
                    menuPanel.setVisibility(View.GONE);
                    break;
                }
                menuPanel.setVisibility(View.VISIBLE);
                updateCourseTabs();
                break;
            case R.id.delete_button:
                menuPanel.setVisibility(View.GONE);
                // The page is deleted only after the confirm button; the other button just closes
                // the dialog.
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.delete_homework), getString(R.string.dialog_cancel),
                        getString(R.string.dialog_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // The dialog is closed before the request, so the server reply
                                // decides what happens next.
                                deleteHomework();
                            }
                        });

                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.fuzzy_button:
                menuPanel.setVisibility(View.GONE);
                // A page already in status 4 is not reported again. Confirming sends type 1, which
                // sets that status.
                if (pictures.get(currentIndex).getStatus() == 4) {
                    ToastUtils.showToast(context, getString(R.string.choice_correct));
                    return;
                }
                // The three verdict buttons share this pattern: close the menu, refuse a page
                // already in the matching status, then confirm before sending.
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.fuzzy_picture_remind), getString(R.string.dialog_cancel),
                        getString(R.string.dialog_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                sendVagueImgRemind(currentIndex, 1);
                            }
                        });
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.correct_button:
                menuPanel.setVisibility(View.GONE);
                // A page already in status 1 is not reported again. Confirming sends type 0, which
                // sets status 1.
                if (pictures.get(currentIndex).getStatus() == 1) {
                    ToastUtils.showToast(context, getString(R.string.choice_not_correct));
                    return;
                }
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.correction_confirm_correct), getString(R.string.dialog_cancel),
                        getString(R.string.dialog_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                sendVagueImgRemind(currentIndex, 0);
                            }
                        });

                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.other_button:
                menuPanel.setVisibility(View.GONE);
                // A page already in status 10 is not reported again. Confirming sends type 10,
                // which sets status 10.
                if (pictures.get(currentIndex).getStatus() == 10) {
                    ToastUtils.showToast(context, getString(R.string.choice_other));
                    return;
                }
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.other_question), getString(R.string.dialog_cancel),
                        getString(R.string.dialog_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                sendVagueImgRemind(currentIndex, 10);
                            }
                        });

                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.iv_status:
                // With nothing drawn and no corrected picture there is nothing to discard, so only
                // a message is shown.
                if (TextUtils.isEmpty(pictures.get(currentIndex).getCorrectedPictureUrl()) && !((DoodleView) doodleViews.get(currentIndex)).hasDrawing()) {
                    dialog = DialogUtils.showMessageDialog(context, getString(R.string.correction_nothing_to_undo), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                    dialog.show();
                    return;
                }
                // Here the first button handler performs the discard and the second only closes
                // the dialog.
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.sure_abandon_correct),
                        getString(R.string.dialog_confirm), getString(R.string.dialog_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                ((DoodleView) doodleViews.get(currentIndex)).reset();
                                // The pager is rebuilt on the same page so the cleared view is
                                // shown again.
                                viewPager.setAdapter(new ViewPagerAdapter(doodleViews));
                                viewPager.setCurrentItem(currentIndex);
                                // Emptying the corrected URL and the bitmap slot makes the reload
                                // below fetch the original file.
                                pictures.get(currentIndex).setCorrectedPictureUrl("");
                                pageBitmaps.set(currentIndex, null);
                                loadPictureBitmap(true, currentIndex);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });

                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.tv_status:
                // The submission is posted to run after the current click has been handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A tap while a submission is running does nothing.
                        if (!submitting) {
                            LogUtils.log(tag, "点击提交");
                            submitting = true;
                            showLoading(getString(R.string.submitting));
                            DoodleView doodleView = (DoodleView) doodleViews.get(currentIndex);
                            // Before capture the page's zoom and offset are reset, its stored
                            // scale set back to 1, sliding re-enabled and the tools disarmed.
                            if (doodleView != null) {
                                doodleView.setScaleX(1);
                                doodleView.setScaleY(1);
                                doodleView.setX(0);
                                doodleView.setY(0);
                                doodleView.setTranslationX(0);
                                doodleView.setTranslationY(0);
                                zoomScales[currentIndex] = 1;
                                viewPager.setSlide(true);
                                resetDrawTools();
                                LogUtils.log(tag, "correct_sumbit mPosition=" + currentIndex);
                            }

                            // A page without a picture id cannot be submitted; the guard and
                            // loading indicator are released before returning.
                            if (TextUtils.isEmpty(pictures.get(currentIndex).getHomeworkPictureId())) {
                                dialog = DialogUtils.showMessageDialog(context, getString(R.string.answer_loading), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    }
                                });
                                dialog.show();
                                submitting = false;
                                dismissLoading();
                                return;
                            }
                            // A page with neither marks nor a corrected picture is refused with
                            // the not-marked message.
                            if (TextUtils.isEmpty(pictures.get(currentIndex).getCorrectedPictureUrl()) && !((DoodleView) doodleViews.get(currentIndex)).hasDrawing()) {
                                dialog = DialogUtils.showMessageDialog(context, getString(R.string.correction_not_marked), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    }
                                });
                                dialog.show();
                                submitting = false;
                                dismissLoading();
                                return;
                            }
                            // A mark the DoodleView reports as unfinished also blocks submission,
                            // with the same message.
                            if (((DoodleView) doodleViews.get(currentIndex)).hasUnfinishedMark()) {
                                dialog = DialogUtils.showMessageDialog(context, getString(R.string.correction_not_marked), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    }
                                });
                                dialog.show();
                                submitting = false;
                                dismissLoading();
                                return;
                            }
                            // The book panel is closed so the upload runs with the drawing panel
                            // in view.
                            if (bookPanel.getVisibility() == View.VISIBLE) {
                                bookPanel.setVisibility(View.GONE);
                            }
                            // The rest of the submission continues in uploadCorrectedImage for the
                            // current page.
                            uploadCorrectedImage(currentIndex);
                        }
                    }
                });
                break;
            case R.id.correction_knowledge_toggle:
                // With the knowledge list open this closes it; otherwise the activity finishes.
                if (knowledgeRecycler.getVisibility() == View.VISIBLE) {
                    knowledgeRecycler.setVisibility(View.GONE);
                    break;
                }
                finish();
                break;
            case R.id.ll_correction_title: {
                // Opens a page for correction: switches to the drawing panel with the filter and
                // answer panels folded, and updates the page counter.
                viewPager.setCurrentItem(currentIndex);
                correctingPanel.setVisibility(View.GONE);
                doodlePanel.setVisibility(View.VISIBLE);
                answerPanel.setVisibility(View.GONE);
                filterPanel.setVisibility(View.GONE);
                answerPanelToggle.setImageResource(R.drawable.correction_result_expand);
                filterToggle.setImageResource(R.drawable.correction_filter_expand);
                currentIndexText.setText("" + (currentIndex + 1));
                // The knowledge toggle is stored per page, so each page shows its own choice.
                if (pictures.get(currentIndex).isSelectKnowledge()) {
                    knowledgeToggle.setSelected(true);
                    knowledgeToggle.setImageResource(R.drawable.knowledge_toggle_on);
                    knowledgeHintText.setVisibility(View.GONE);
                } else {
                    knowledgeToggle.setSelected(false);
                    knowledgeToggle.setImageResource(R.drawable.knowledge_toggle_off);
                }
                // Tools are disarmed before the image loads, so none stays armed from the previous
                // page.
                resetDrawTools();

                // The image load ends with showDoodlePage on the UI thread through uiHandler.
                loadPictureBitmap(true, currentIndex);
                final List<AnswerCacheData> answers = pictures.get(currentIndex).getAnswerList();
                answerCaches.clear();
                int current_status = pictures.get(currentIndex).getStatus();
                // Cached answers are shown at once. A page with none in status 0 or 2 starts
                // recognition, which updates the homework and loads answers from it.
                if (null != answers && answers.size() > 0) {
                    answerCaches.addAll(answers);
                    answerAdapter.notifyDataSetChanged();
                    emptyAnswerPanel.setVisibility(View.GONE);
                    answerRecycler.setVisibility(View.VISIBLE);
                } else {
                    if (current_status == 0 || current_status == 2) {
                        recognizeHomework(true);
                    }
                }
                answerAdapter.notifyDataSetChanged();
                // Statuses 14, 12, 13, 1, 3, 4, 5 and 10 lock the page: the recognition,
                // composition, edit and filter controls are hidden, every tool and its layout is
                // made unclickable and the tool panel becomes invisible.
                if (current_status == 14 || current_status == 12 || current_status == 13 || current_status == 1 || current_status == 3 ||
                        current_status == 4 || current_status == 5 || current_status == 10) {
                    recognitionButton.setVisibility(View.GONE);
                    compositionPanel.setVisibility(View.GONE);
                    editPanel.setVisibility(View.GONE);
                    filterToggle.setVisibility(View.GONE);
                    submitText.setVisibility(View.VISIBLE);
                    clearLayout.setClickable(false);
                    undoLayout.setClickable(false);
                    rectLayout.setClickable(false);
                    tickLayout.setClickable(false);
                    unstandLayout.setClickable(false);
                    stepLayout.setClickable(false);
                    graphLayout.setClickable(false);
                    graphTool.setClickable(false);
                    clearButton.setClickable(false);
                    undoButton.setClickable(false);
                    tickTool.setClickable(false);
                    rectTool.setClickable(false);
                    stepTool.setClickable(false);
                    unstandTool.setClickable(false);
                    toolPanel.setVisibility(View.INVISIBLE);
                    // The status label shows the text for the page's status; 12 and 13 share one
                    // text.
                    switch (current_status) {
                        case 1:
                            submitText.setText(getString(R.string.feedback));
                            submitText.setTextColor(getResources().getColor(R.color.correction_label_active));
                            break;
                        case 4:
                            submitText.setText(getString(R.string.correct));
                            submitText.setTextColor(getResources().getColor(R.color.correction_label_active));
                            break;
                        case 5:
                            submitText.setText(getString(R.string.retract));
                            submitText.setTextColor(getResources().getColor(R.color.correction_label_active));
                            break;
                        case 10:
                            submitText.setText(getString(R.string.add_sucess));
                            submitText.setTextColor(getResources().getColor(R.color.correction_label_active));
                            break;
                        case 12:
                        case 13:
                            submitText.setText(getString(R.string.correction_done_by_other));
                            submitText.setTextColor(getResources().getColor(R.color.correction_label_active));
                            break;
                        case 14:
                            submitText.setText(getString(R.string.correction_returned));
                            submitText.setTextColor(getResources().getColor(R.color.correction_label_active));
                            break;
                        // Status 3 is the only locked status without its own case, so it lands
                        // here and the label is hidden.
                        default:
                            submitText.setVisibility(View.GONE);
                            submitText.setText(getString(R.string.commit));
                            submitText.setTextColor(getResources().getColor(R.color.colorBlueText));
                            break;
                    }
                } else {
                    // Any other status opens the page for editing: the label reads commit, tools
                    // become clickable and the tool panel is shown.
                    submitText.setText(getString(R.string.commit));
                    // Correction is reported as begun each time an editable page is opened, with a
                    // fresh begin time.
                    beginCorrection(false, currentIndex);
                    submitText.setTextColor(getResources().getColor(R.color.colorBlueText));
                    toolPanel.setVisibility(View.VISIBLE);
                    filterToggle.setVisibility(View.VISIBLE);
                    recognitionButton.setVisibility(View.VISIBLE);
                    // The composition panel follows the same English-only rule as in onCreate.
                    if (getString(R.string.english).equals(homework.getCourseName())) {
                        compositionPanel.setVisibility(View.VISIBLE);
                    } else {
                        compositionPanel.setVisibility(View.GONE);
                    }
                    editPanel.setVisibility(View.VISIBLE);
                    submitText.setVisibility(View.VISIBLE);
                    clearLayout.setClickable(true);
                    undoLayout.setClickable(true);
                    rectLayout.setClickable(true);
                    tickLayout.setClickable(true);
                    unstandLayout.setClickable(true);
                    stepLayout.setClickable(true);
                    graphLayout.setClickable(true);
                    clearButton.setClickable(true);
                    undoButton.setClickable(true);
                    tickTool.setClickable(true);
                    rectTool.setClickable(true);
                    stepTool.setClickable(true);
                    unstandTool.setClickable(true);
                    graphTool.setClickable(true);
                }
                break;
            }
            case R.id.iv_filter_toggle:
                // The filter and answer panels exclude each other: opening one folds the other and
                // switches its toggle icon.
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterToggle.setImageResource(R.drawable.correction_filter_expand);
                    filterPanel.setVisibility(View.GONE);
                } else {
                    filterToggle.setImageResource(R.drawable.correction_filter_fold);
                    filterPanel.setVisibility(View.VISIBLE);
                    // Opening the filter panel folds an open answer panel and resets its toggle
                    // icon.
                    if (answerPanel.getVisibility() == View.VISIBLE) {
                        answerPanel.setVisibility(View.GONE);
                        answerPanelToggle.setImageResource(R.drawable.correction_result_expand);
                    }
                }
                break;
            case R.id.ll_result_toggle:
                // Folding the answer panel needs no checks; opening it does.
                if (answerPanel.getVisibility() == View.VISIBLE) {
                    answerPanelToggle.setImageResource(R.drawable.correction_result_expand);
                    answerPanel.setVisibility(View.GONE);
                } else {
                    // Pictures with secondType 1 have no answer analysis, so the panel stays
                    // closed with a toast.
                    if (pictures.get(currentIndex).getSecondType() == 1) {
                        ToastUtils.showToast(context, getString(R.string.photo_not_analyze_answer));
                        return;
                    }
                    answerPanelToggle.setImageResource(R.drawable.correction_result_fold);
                    answerPanel.setVisibility(View.VISIBLE);
                    // The panel shows the list when answers are cached and the empty-result area
                    // otherwise.
                    if (answerCaches.size() > 0) {
                        LogUtils.log(tag, "mAnswerList:" + gson.toJson(answerCaches));
                        emptyAnswerPanel.setVisibility(View.GONE);
                        answerRecycler.setVisibility(View.VISIBLE);
                        answerAdapter.notifyDataSetChanged();
                    } else {
                        emptyAnswerPanel.setVisibility(View.VISIBLE);
                        answerRecycler.setVisibility(View.GONE);
                    }
                    // Opening the answer panel folds an open filter panel.
                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        filterPanel.setVisibility(View.GONE);
                        filterToggle.setImageResource(R.drawable.correction_filter_expand);
                    }
                }
                break;
            case R.id.tag_recognition:
                // Recognition from the filter needs a chosen book, detected by the book label no
                // longer showing the total-book text.
                if (bookFilterText.getText().equals(getString(R.string.total_book))) {
                    ToastUtils.showToast(context, getString(R.string.please_select) + getString(R.string.total_book));
                    break;
                }
                recognizeHomework(false);
                break;
            case R.id.draw_graph_btn:
            case R.id.draw_graph_layout:
                // Each tool button toggles. A second tap disarms it and makes the page not
                // editable; a first tap disarms the others and arms this one. The graph tool
                // stamps the edit_graph image in GRAPH_MODE.
                if (graphTool.isSelected()) {
                    graphTool.setSelected(false);
                    ((DoodleView) doodleViews.get(currentIndex)).setEditable(false);
                    graphTool.setImageResource(R.mipmap.draw_graph_select);
                    graphLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                    // Slide state is recomputed here because the return below skips the shared
                    // step at the end of doClick.
                    if (!tickTool.isSelected() && !rectTool.isSelected() && !graphTool.isSelected() && zoomScales[currentIndex] <= 1) {
                        viewPager.setSlide(true);
                    } else {
                        viewPager.setSlide(false);
                    }
                    return;
                }
                // Arming one tool always deselects the other four and restores their icons and
                // label colours.
                tickTool.setSelected(false);
                rectTool.setSelected(false);
                stepTool.setSelected(false);
                unstandTool.setSelected(false);
                graphTool.setSelected(true);
                tickTool.setImageResource(R.mipmap.draw_tick_select);
                stepTool.setImageResource(R.mipmap.draw_step_select);
                unstandTool.setImageResource(R.mipmap.draw_ununderstand_select);
                rectTool.setImageResource(R.mipmap.draw_rect_select);
                graphTool.setImageResource(R.mipmap.draw_graph_unselect);
                tickLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                rectLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                graphLabel.setTextColor(getResources().getColor(R.color.colorBlueText));
                unstandLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                stepLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                ((DoodleView) doodleViews.get(currentIndex)).setEditable(true);
                ((DoodleView) doodleViews.get(currentIndex)).setTxtBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.edit_graph));
                ((DoodleView) doodleViews.get(currentIndex)).setMode(DoodleView.DrawMode.GRAPH_MODE);
                break;
            case R.id.draw_quadrangle_btn:
            case R.id.draw_quadrangle_layout:
                LogUtils.log(tag, "draw_quadrangle_layout click");
                // The rectangle tool uses GRAPH_MODE with no stamp image, and its second tap
                // disarms it the same way.
                if (rectTool.isSelected()) {
                    rectTool.setSelected(false);
                    ((DoodleView) doodleViews.get(currentIndex)).setEditable(false);
                    rectTool.setImageResource(R.mipmap.draw_rect_select);
                    rectLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                    if (!tickTool.isSelected() && !rectTool.isSelected() && !graphTool.isSelected() && zoomScales[currentIndex] <= 1) {
                        viewPager.setSlide(true);
                    } else {
                        viewPager.setSlide(false);
                    }
                    return;
                }
                // The rectangle icon switches to its selected image while the others are restored.
                tickTool.setSelected(false);
                rectTool.setSelected(true);
                stepTool.setSelected(false);
                unstandTool.setSelected(false);
                graphTool.setSelected(false);
                tickTool.setImageResource(R.mipmap.draw_tick_select);
                stepTool.setImageResource(R.mipmap.draw_step_select);
                unstandTool.setImageResource(R.mipmap.draw_ununderstand_select);
                rectTool.setImageResource(R.mipmap.draw_rect_unselect);
                graphTool.setImageResource(R.mipmap.draw_graph_select);
                tickLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                rectLabel.setTextColor(getResources().getColor(R.color.colorBlueText));
                unstandLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                graphLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                stepLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                ((DoodleView) doodleViews.get(currentIndex)).setEditable(true);
                ((DoodleView) doodleViews.get(currentIndex)).setTxtBitmap(null);
                ((DoodleView) doodleViews.get(currentIndex)).setMode(DoodleView.DrawMode.GRAPH_MODE);
                break;
            case R.id.correction_draw_clear_icon:
            case R.id.draw_clear_layout:
                // Clear removes the marks when there are any.
                if (((DoodleView) doodleViews.get(currentIndex)).hasDrawing()) {
                    ((DoodleView) doodleViews.get(currentIndex)).clearDrawing();
                    break;
                }
                // With nothing drawn only a toast is shown.
                Toast.makeText(context, getString(R.string.screenshots_out), Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_draw_rotate:
            case R.id.draw_rotate_layout:
                // Rotation needs a loaded image to turn.
                if (null != currentBitmap) {
                    rotateBitmap();
                }
                break;
            case R.id.step_iv:
            case R.id.draw_step_layout:
                LogUtils.log(tag, "draw_step_layout click");
                // The step tool stamps edit_step in GRAPH_MODE.
                if (stepTool.isSelected()) {
                    stepTool.setSelected(false);
                    ((DoodleView) doodleViews.get(currentIndex)).setEditable(false);
                    stepTool.setImageResource(R.mipmap.draw_step_select);
                    stepLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                    // Disarming the step tool returns without recomputing slide state, since step
                    // does not affect it.
                    return;
                }
                tickTool.setSelected(false);
                rectTool.setSelected(false);
                stepTool.setSelected(true);
                unstandTool.setSelected(false);
                graphTool.setSelected(false);
                tickTool.setImageResource(R.mipmap.draw_tick_select);
                stepTool.setImageResource(R.mipmap.draw_step_unselect);
                unstandTool.setImageResource(R.mipmap.draw_ununderstand_select);
                rectTool.setImageResource(R.mipmap.draw_rect_select);
                graphTool.setImageResource(R.mipmap.draw_graph_select);
                tickLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                rectLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                unstandLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                graphLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                stepLabel.setTextColor(getResources().getColor(R.color.colorBlueText));
                ((DoodleView) doodleViews.get(currentIndex)).setEditable(true);
                ((DoodleView) doodleViews.get(currentIndex)).setTxtBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.edit_step));
                ((DoodleView) doodleViews.get(currentIndex)).setMode(DoodleView.DrawMode.GRAPH_MODE);
                break;
            case R.id.draw_tick_btn:
            case R.id.draw_tick_layout:
                LogUtils.log(tag, "draw_tick_layout click");
                // The tick tool uses TICK_MODE with no stamp image.
                if (tickTool.isSelected()) {
                    tickTool.setSelected(false);
                    ((DoodleView) doodleViews.get(currentIndex)).setEditable(false);
                    tickTool.setImageResource(R.mipmap.draw_tick_select);
                    tickLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                    if (!tickTool.isSelected() && !rectTool.isSelected() && !graphTool.isSelected() && zoomScales[currentIndex] <= 1) {
                        viewPager.setSlide(true);
                    } else {
                        viewPager.setSlide(false);
                    }
                    return;
                }
                // Arming the tick tool deselects the other four and shows the tick icon as
                // selected.
                tickTool.setSelected(true);
                rectTool.setSelected(false);
                stepTool.setSelected(false);
                unstandTool.setSelected(false);
                graphTool.setSelected(false);
                tickTool.setImageResource(R.mipmap.draw_tick_unselect);
                stepTool.setImageResource(R.mipmap.draw_step_select);
                unstandTool.setImageResource(R.mipmap.draw_ununderstand_select);
                graphTool.setImageResource(R.mipmap.draw_graph_select);
                rectTool.setImageResource(R.mipmap.draw_rect_select);
                tickLabel.setTextColor(getResources().getColor(R.color.colorBlueText));
                rectLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                unstandLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                graphLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                stepLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                ((DoodleView) doodleViews.get(currentIndex)).setEditable(true);
                ((DoodleView) doodleViews.get(currentIndex)).setTxtBitmap(null);
                ((DoodleView) doodleViews.get(currentIndex)).setMode(DoodleView.DrawMode.TICK_MODE);
                break;
            case R.id.correction_undo_icon:
            case R.id.undo_layout:
                // Undo works only when the view reports something to undo; otherwise a toast says
                // so.
                if (((DoodleView) doodleViews.get(currentIndex)).canUndo()) {
                    ((DoodleView) doodleViews.get(currentIndex)).undo();
                    break;
                }
                Toast.makeText(context, getString(R.string.correction_nothing_to_undo), Toast.LENGTH_SHORT).show();
                break;
            case R.id.draw_unstand_btn:
            case R.id.draw_unstand_layout:
                LogUtils.log(tag, "draw_unstand_layout click");
                // The unstand tool stamps edit_unstand in GRAPH_MODE and, like step, returns
                // without recomputing slide state when disarmed.
                if (unstandTool.isSelected()) {
                    unstandTool.setSelected(false);
                    ((DoodleView) doodleViews.get(currentIndex)).setEditable(false);
                    unstandTool.setImageResource(R.mipmap.draw_ununderstand_select);
                    unstandLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                    return;
                }
                tickTool.setSelected(false);
                rectTool.setSelected(false);
                stepTool.setSelected(false);
                unstandTool.setSelected(true);
                graphTool.setSelected(false);
                tickTool.setImageResource(R.mipmap.draw_tick_select);
                stepTool.setImageResource(R.mipmap.draw_step_select);
                unstandTool.setImageResource(R.mipmap.draw_ununderstand_unselect);
                rectTool.setImageResource(R.mipmap.draw_rect_select);
                graphTool.setImageResource(R.mipmap.draw_graph_select);
                tickLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                rectLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                unstandLabel.setTextColor(getResources().getColor(R.color.colorBlueText));
                graphLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                stepLabel.setTextColor(getResources().getColor(R.color.correction_label_active));
                ((DoodleView) doodleViews.get(currentIndex)).setEditable(true);
                ((DoodleView) doodleViews.get(currentIndex)).setTxtBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.edit_unstand));
                ((DoodleView) doodleViews.get(currentIndex)).setMode(DoodleView.DrawMode.GRAPH_MODE);
                break;
            case R.id.tv_book:
                // Tapping a level label reopens that level at its stored position. tv_book needs a
                // chosen book, tv_period a chosen period and tv_section a chosen unit, each
                // detected by its label no longer showing the prompt text.
                if (bookFilterText.getText().equals(getString(R.string.total_book))) {
                    ToastUtils.showToast(context, getString(R.string.please_select) + getString(R.string.total_book));
                    return;
                }
                bookFilterText.setBackground(null);
                unitFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
                periodFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
                // The tag set by onFilterSelected gives the position to mark when the book list is
                // shown again.
                selectBook((Integer) bookFilterText.getTag());
                filterAdapter.replaceItems(bookFilters);
                break;
            case R.id.tv_period:
                // The period label reopens the period list at the position in its tag.
                if (periodFilterText.getText().equals(getString(R.string.select_period))) {
                    ToastUtils.showToast(context, getString(R.string.please_select) + getString(R.string.select_period));
                    return;
                }
                periodFilterText.setBackground(null);
                bookFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
                unitFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
                selectPeriod((Integer) periodFilterText.getTag());
                filterAdapter.replaceItems(periodFilters);
                break;
            case R.id.tv_section:
                // The unit label reopens the unit list at the position in its tag.
                if (unitFilterText.getText().equals(getString(R.string.select_unit))) {
                    ToastUtils.showToast(context, getString(R.string.please_select) + getString(R.string.select_unit));
                    return;
                }
                unitFilterText.setBackground(null);
                bookFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
                periodFilterText.setBackgroundResource(R.color.correction_filter_label_bg);
                selectUnit((Integer) unitFilterText.getTag());
                filterAdapter.replaceItems(unitFilters);
                break;
            case R.id.correction_book_toggle:
                // The book toggle closes an open book panel; otherwise it returns from drawing to
                // the correcting panel.
                if (bookPanel.getVisibility() == View.VISIBLE) {
                    bookPanel.setVisibility(View.GONE);
                    return;
                }
                // Leaving the drawing panel keeps the page's marks.
                correctingPanel.setVisibility(View.VISIBLE);
                doodlePanel.setVisibility(View.GONE);
                break;
            case R.id.correction_load_knowledge:
                // Knowledge points open from the page cache or the server.
                loadKnowledgePoints();
                break;
            case R.id.tv_subject_math:
                // Course tabs only change the selection in the menu; the btn_menu_save case sends
                // it through updateCourseName.
                if (!tabTwoText.isSelected()) {
                    tabOneText.setSelected(false);
                    tabTwoText.setSelected(true);
                    tabThreeText.setSelected(false);
                    updateCourseTabs();
                }
                break;
            case R.id.correction_menu_close:
                menuPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_menu_save:
                // The save button applies the course chosen in the tabs to the current picture.
                updateCourseName();
                break;
            case R.id.iv_knowledge_toggle:
                // The knowledge toggle is stored on the page and restored by the correction-title
                // case.
                if (knowledgeToggle.isSelected()) {
                    knowledgeToggle.setImageResource(R.drawable.knowledge_toggle_off);
                    knowledgeToggle.setSelected(false);
                    pictures.get(currentIndex).setSelectKnowledge(false);
                } else {
                    knowledgeToggle.setImageResource(R.drawable.knowledge_toggle_on);
                    knowledgeToggle.setSelected(true);
                    knowledgeHintText.setVisibility(View.GONE);
                    pictures.get(currentIndex).setSelectKnowledge(true);
                }
                break;
            case R.id.tv_subject_cn:
                if (!tabThreeText.isSelected()) {
                    tabOneText.setSelected(false);
                    tabTwoText.setSelected(false);
                    tabThreeText.setSelected(true);
                    updateCourseTabs();
                }
                break;
            case R.id.tv_subject_en:
                if (!tabOneText.isSelected()) {
                    tabOneText.setSelected(true);
                    tabTwoText.setSelected(false);
                    tabThreeText.setSelected(false);
                    updateCourseTabs();
                }
                break;
            case R.id.iv_page:
                // Tapping the picture closes the book panel.
                if (bookPanel.getVisibility() == View.VISIBLE) {
                    bookPanel.setVisibility(View.GONE);
                }
                // Statuses 3 and 5 return before the slide step; other statuses reach it.
                if (3 != pictures.get(currentIndex).getStatus() && 5 != pictures.get(currentIndex).getStatus()) {
                    break;
                }
                return;
            default:
                break;
        }
        // A zoomed page or an armed tick, rectangle or graph tool keeps the pager still, so drags
        // reach the DoodleView.
        if (!tickTool.isSelected() && !rectTool.isSelected() && !graphTool.isSelected() && zoomScales[currentIndex] <= 1) {
            viewPager.setSlide(true);
        } else {
            viewPager.setSlide(false);
        }
    }

    /**
     * Lists the items of one filter level; each item's type picks which name it shows, and a
     * selected item shows a check mark. A tap hands the item and its position to onFilterSelected.
     */
    class FiltrateAdapter extends BaseAdapter2<FiltrateData> {

        public FiltrateAdapter(List<FiltrateData> models) {
            super(context, R.layout.item_recognition_section_filter, models);
        }

        @Override
        public void bindItemData(BaseViewHolder viewHolder, FiltrateData data, int position) {
            // Type 1 shows the book name, type 2 the unit name, and any other type the period
            // name.
            int type = data.getType();
            if (type == 1) {
                viewHolder.setText(R.id.section_filter_book_name, data.getBookName());
            } else if (type == 2) {
                viewHolder.setText(R.id.section_filter_book_name, data.getUnitName());
            } else {
                viewHolder.setText(R.id.section_filter_book_name, data.getPeriodName());
            }

            // Only items marked selected show the check mark.
            if (data.isSelect()) {
                viewHolder.setVisibility(R.id.iv_selected, View.VISIBLE);
            } else {
                viewHolder.setVisibility(R.id.iv_selected, View.GONE);
            }
        }

        /**
         * Swaps the adapter's whole item list for another level and redraws it.
         */
        public void replaceItems(List<FiltrateData> data) {
            clearItems();
            setItems(data);
            this.notifyDataSetChanged();
        }

        /**
         * The tap listener is attached per bound item, with the position captured at bind time.
         */
        @Override
        public void bindItemView(BaseViewHolder holder, final FiltrateData data, final int position) {
            holder.setViewClickListener(R.id.ll_root_view_shade, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFilterSelected(data, position);
                }
            });
        }
    }

    /**
     * One row per knowledge point, each with a nested DetailAdapter for its details. A row opens
     * expanded when any detail is selected. Tapping the row toggles the detail list, while rows
     * without details show no arrow and ignore taps.
     */
    class KnowledgePointAdapter extends BaseAdapter2<KnowledePointCacheData> {

        public KnowledgePointAdapter(List<KnowledePointCacheData> models) {
            super(context, R.layout.kp_popup_item, models);
        }

        @Override
        public void bindItemData(final BaseViewHolder holder, KnowledePointCacheData data, int position) {
            holder.setText(R.id.tv_knowledge_point_name, data.getHowName());

            final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.kp_content_listview);
            final List<KnowledePointCacheData.Details> details = data.getmDetails();
            // Rows with no details hide the arrow.
            if (details.size() < 1) {
                holder.setVisibility(R.id.btn_kp_item_arrow, View.GONE);
            } else {
                holder.setVisibility(R.id.btn_kp_item_arrow, View.VISIBLE);
            }

            // One selected detail is enough to open the row with the down arrow.
            boolean selected = false;
            for (KnowledePointCacheData.Details d : details) {
                if (d.getSelected() == 1) {
                    selected = true;
                    break;
                }
            }

            if (selected) {
                holder.setVisibility(R.id.kp_content_listview, View.VISIBLE);
                holder.setImageResource(R.id.btn_kp_item_arrow, R.drawable.kp_arrow_down);
            } else {
                holder.setVisibility(R.id.kp_content_listview, View.GONE);
                holder.setImageResource(R.id.btn_kp_item_arrow, R.drawable.kp_arrow_right);
            }
            // The nested list gets its own layout manager and a new adapter at each bind.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new DetailAdapter(details, position));

            // The row tap switches between the open and closed states, with the arrow changed to
            // match.
            holder.setViewClickListener(R.id.kp_item_view_relative_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (details.size() > 0) {
                        if (recyclerView.getVisibility() == View.VISIBLE) {
                            holder.setVisibility(R.id.kp_content_listview, View.GONE);
                            holder.setImageResource(R.id.btn_kp_item_arrow, R.drawable.kp_arrow_right);
                        } else {
                            holder.setVisibility(R.id.kp_content_listview, View.VISIBLE);
                            holder.setImageResource(R.id.btn_kp_item_arrow, R.drawable.kp_arrow_down);
                        }
                    }
                }
            });
        }

        /**
         * No per-view listeners are needed; the row listener is set while binding.
         */
        @Override
        public void bindItemView(BaseViewHolder holder, KnowledePointCacheData data, int position) {
        }

    }

    /**
     * Shows a point's details, with a check sign and blue text for selected ones. Tapping the sign
     * clears the selection and zeroes both counts. Tapping the name opens a dialog for the two
     * counts and selects the detail on confirm.
     */
    class DetailAdapter extends BaseAdapter2<KnowledePointCacheData.Details> {
        /**
         * Index of the owning point in the current page's point list, used to write back to the
         * page.
         */
        private int pointIndex;

        public DetailAdapter(List<KnowledePointCacheData.Details> models, int pointIndex) {
            super(context, R.layout.kp_popup_listview_item, models);
            this.pointIndex = pointIndex;
        }

        @Override
        public void bindItemData(BaseViewHolder holder, KnowledePointCacheData.Details details, int position) {
            holder.setText(R.id.kp_listview_item_name, details.getDetailName());
            // Selected details show the check sign and the blue text colour; others hide the sign.
            if (details.getSelected() == 1) {
                holder.setVisibility(R.id.lv_check_sign, View.VISIBLE);
                holder.setTextColor(R.id.kp_listview_item_name, context, R.color.colorBlueText);
            } else {
                holder.setVisibility(R.id.lv_check_sign, View.GONE);
                holder.setTextColor(R.id.kp_listview_item_name, context, R.color.color1F2E3D);
            }
        }

        @Override
        public void bindItemView(final BaseViewHolder holder, final KnowledePointCacheData.Details details, final int position) {
            // The sign only reacts when the detail is selected, so it works as a one-way clear.
            holder.setViewClickListener(R.id.lv_check_sign, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing sets both counts to "0", so the detail is not sent and its counts
                    // start from zero if chosen again.
                    if (details.getSelected() == 1) {
                        details.setSelected(0);
                        // Both the bound object and the page's entry are written; when the list
                        // came from loadKnowledgePoints they are the same object.
                        pictures.get(currentIndex).getPointList().get(pointIndex).getmDetails().get(position).setSelected(0);
                        pictures.get(currentIndex).getPointList().get(pointIndex).getmDetails().get(position).setDetailCount("0");
                        pictures.get(currentIndex).getPointList().get(pointIndex).getmDetails().get(position).setRightCount("0");
                        notifyDataSetChanged();
                    }
                }
            });
            // Tapping the name opens the count editor for this detail.
            holder.setViewClickListener(R.id.kp_listview_item_name, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One-element arrays let the text watchers store the latest text for the
                    // confirm handler. values follows the first field, which is seeded with the
                    // right count, and edits follows the second, seeded with the detail count.
                    final CharSequence[] edits = new CharSequence[1];
                    final CharSequence[] values = new CharSequence[1];
                    // The arguments are two watchers, the cancel handler, the confirm handler and
                    // the two starting values.
                    dialog = DialogUtils.showEditDialog(context, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            values[0] = charSequence;
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    }, new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            edits[0] = charSequence;
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    }, new View.OnClickListener() {
                                // Confirm handler: checks the input, fills untouched fields, then
                                // stores the counts and selects the detail.
                                @Override
                                public void onClick(View view) {
                                    // Confirm is refused when nothing would change: both counts
                                    // still "0" with no typing.
                                    if ("0".equals(details.getDetailCount()) && "0".equals(details.getRightCount())
                                            && TextUtils.isEmpty(values[0]) && TextUtils.isEmpty(edits[0])) {
                                        ToastUtils.showToast(context, getString(R.string.no_change) + getString(R.string.edit));
                                        return;
                                    }
                                    // Both fields typed as "0" are also refused.
                                    if ("0".equals(values[0]) && "0".equals(edits[0])) {
                                        ToastUtils.showToast(context, getString(R.string.no_change) + getString(R.string.edit));
                                        return;
                                    }

                                    // An untouched field keeps its current count. For example,
                                    // with right "0" and detail "0" and the user typing 3 only
                                    // into the first field, values is "3" and edits falls back to
                                    // "0", so the detail is saved as right 3, detail 0 and
                                    // selected.
                                    if (TextUtils.isEmpty(edits[0])) {
                                        edits[0] = details.getDetailCount();
                                    }

                                    if (TextUtils.isEmpty(values[0])) {
                                        values[0] = details.getRightCount();
                                    }

                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }

                                    // The counts are written to the page's entry and to the bound
                                    // object; submitCorrectHomework reads them from the page.
                                    pictures.get(currentIndex).getPointList().get(pointIndex).getmDetails().get(position).setSelected(1);
                                    pictures.get(currentIndex).getPointList().get(pointIndex).getmDetails().get(position).setDetailCount(edits[0].toString());
                                    pictures.get(currentIndex).getPointList().get(pointIndex).getmDetails().get(position).setRightCount(values[0].toString());
                                    details.setDetailCount(edits[0].toString());
                                    details.setRightCount(values[0].toString());
                                    LogUtils.log(tag, values[0].toString() + "-" + edits[0].toString());
                                    details.setSelected(1);
                                    notifyDataSetChanged();
                                }
                            }, details.getRightCount(),
                            details.getDetailCount());
                    // The dialog is shown only if the helper did not already show it.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                    // Redraws the list right after the dialog opens.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * One row per big question showing its index with a trailing dot, with a nested
     * QuestionListAdapter for its small questions. The row's position is passed down so deeper
     * adapters can find the same entry in the page's answers.
     */
    class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerHolder> {
        private List<AnswerCacheData> answers;

        public AnswerAdapter(List<AnswerCacheData> answers) {
            this.answers = answers;
        }

        @NonNull
        @Override
        public AnswerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recognition_big_question, parent, false);
            return new AnswerHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AnswerHolder holder, int position) {
            // The index is followed by a dot, so big question 3 reads "3.".
            holder.bigIndexText.setText(answers.get(position).getBigQuestionIndex() + ".");
            List<AnswerCacheData.QuestionList> questionLists = answers.get(position).getmQuestionList();
            // A big question with no small questions hides its nested list.
            if (questionLists.size() < 1) {
                holder.questionListRecycler.setVisibility(View.GONE);
            } else {
                holder.questionListRecycler.setVisibility(View.VISIBLE);
                QuestionListAdapter questionListAdapter = new QuestionListAdapter(questionLists, position);
                holder.questionListRecycler.setAdapter(questionListAdapter);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return answers == null ? 0 : answers.size();
        }

        /**
         * The nested list's layout manager is set once when the holder is created.
         */
        class AnswerHolder extends BaseViewHolder {
            public TextView bigIndexText;
            public RecyclerView questionListRecycler;

            public AnswerHolder(View itemView) {
                super(itemView);
                bigIndexText = (TextView) itemView.findViewById(R.id.big_question_index_text);
                questionListRecycler = (RecyclerView) itemView.findViewById(R.id.question_list_recycler);
                questionListRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
        }
    }

    /**
     * One row per small question, with a nested QuestionJsonAdapter for its items; both indices
     * are passed down.
     */
    class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionListHolder> {
        private int answerIndex;
        private List<AnswerCacheData.QuestionList> questionLists;

        public QuestionListAdapter(List<AnswerCacheData.QuestionList> questionLists, int answerIndex) {
            this.questionLists = questionLists;
            this.answerIndex = answerIndex;
        }

        @NonNull
        @Override
        public QuestionListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recognition_small_question, null, false);
            return new QuestionListHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionListHolder holder, int position) {
            AnswerCacheData.QuestionList questionList = questionLists.get(position);
            List<AnswerCacheData.QuestionJson> questions = questionList.getmQuestionList();
            if (questions.size() < 1) {
                holder.indexText.setVisibility(View.GONE);
                holder.questionRecycler.setVisibility(View.GONE);
            } else {
                // The small index is hidden when it is empty or "0", so a big question without
                // numbered parts shows no sub-number.
                if (TextUtils.isEmpty(questionList.getSmallQuestionIndex()) || "0".equals(questionList.getSmallQuestionIndex())) {
                    holder.indexText.setVisibility(View.GONE);
                } else {
                    holder.indexText.setVisibility(View.VISIBLE);
                    holder.indexText.setText(questionList.getSmallQuestionIndex() + ".");
                }
                holder.questionRecycler.setVisibility(View.VISIBLE);
                // The adapter receives the big-question index and this row's position, which
                // JsonListAdapter needs to write back.
                QuestionJsonAdapter adapter = new QuestionJsonAdapter(questions, answerIndex, position);
                holder.questionRecycler.setAdapter(adapter);
            }
        }

        @Override
        public int getItemCount() {
            return questionLists == null ? 0 : questionLists.size();
        }

        class QuestionListHolder extends BaseViewHolder {
            public TextView indexText;
            public RecyclerView questionRecycler;

            public QuestionListHolder(View itemView) {
                super(itemView);
                indexText = (TextView) itemView.findViewById(R.id.small_question_index_text);
                questionRecycler = (RecyclerView) itemView.findViewById(R.id.small_question_recycler);
                questionRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
        }
    }

    /**
     * One row per QuestionJson item, showing its value as the title and its entries in a nested
     * JsonListAdapter.
     */
    class QuestionJsonAdapter extends RecyclerView.Adapter<QuestionJsonAdapter.QuestionJsonHolder> {
        private int answerIndex, questionListIndex;
        private List<AnswerCacheData.QuestionJson> questions;

        public QuestionJsonAdapter(List<AnswerCacheData.QuestionJson> questions, int answerIndex, int questionListIndex) {
            this.questions = questions;
            this.answerIndex = answerIndex;
            this.questionListIndex = questionListIndex;
        }

        @NonNull
        @Override
        public QuestionJsonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recognition_small_question_json, null, false);
            return new QuestionJsonHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionJsonHolder holder, int position) {
            AnswerCacheData.QuestionJson question = questions.get(position);
            // The item's value is shown as its title text.
            holder.titleText.setText(question.getValue());
            List<AnswerCacheData.JsonList> jsonLists = question.getmJsonList();
            if (jsonLists.size() < 1) {
                holder.jsonRecycler.setVisibility(View.GONE);
            } else {
                holder.jsonRecycler.setVisibility(View.VISIBLE);
                JsonListAdapter adapter = new JsonListAdapter(jsonLists, answerIndex, questionListIndex, position);
                // The nested adapter uses stable ids, which JsonListAdapter supplies as positions.
                adapter.setHasStableIds(true);
                holder.jsonRecycler.setAdapter(adapter);
            }

        }

        @Override
        public int getItemCount() {
            return questions == null ? 0 : questions.size();
        }

        class QuestionJsonHolder extends BaseViewHolder {
            public TextView titleText;
            public RecyclerView jsonRecycler;

            public QuestionJsonHolder(View itemView) {
                super(itemView);
                LinearLayout questionLayout = (LinearLayout) itemView.findViewById(R.id.question_layout);
                titleText = (TextView) itemView.findViewById(R.id.question_text);
                ImageView questionIcon = (ImageView) itemView.findViewById(R.id.question_icon);
                jsonRecycler = (RecyclerView) itemView.findViewById(R.id.question_json_recycler);
                jsonRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
        }
    }

    /**
     * Shows the entries of one item: text for type "1", an image for type "2". selectType 1 shows
     * a check icon and any other non-zero value a cross. Binding also writes the shown state back
     * into the page's answer list at the four stored indices, so the page keeps selectType and
     * select matching what is drawn.
     */
    class JsonListAdapter extends RecyclerView.Adapter<JsonListAdapter.JsonListHolder> {
        private List<AnswerCacheData.JsonList> jsonList;
        private int answerIndex, questionIndex, questionJsonIndex;

        public JsonListAdapter(List<AnswerCacheData.JsonList> jsonList, int answerIndex, int questionIndex, int questionJsonIndex) {
            this.jsonList = jsonList;
            this.answerIndex = answerIndex;
            this.questionIndex = questionIndex;
            this.questionJsonIndex = questionJsonIndex;
        }

        @NonNull
        @Override
        public JsonListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recognition_small_question_json_obj, null, false);
            return new JsonListHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull JsonListHolder holder, final int position) {
            final AnswerCacheData.JsonList json = jsonList.get(position);
            // Type "1" entries show their value as text and hide the image.
            if ("1".equals(json.getType())) {
                holder.valueText.setText(json.getValue());
                holder.valueText.setVisibility(View.VISIBLE);
                holder.valueImage.setVisibility(View.GONE);
            } else if ("2".equals(json.getType())) {
                holder.valueText.setVisibility(View.GONE);
                holder.valueImage.setVisibility(View.VISIBLE);
                // The item view's tag remembers the loaded image URL, so rebinding the same entry
                // skips resizing and reloading.
                if (!json.getValue().equals(holder.itemView.getTag())) {
                    holder.itemView.setTag(json.getValue());
                    ViewGroup.LayoutParams imageParams = holder.valueImage.getLayoutParams();
                    // Image width is the entry's width in dp, capped at 290: 400 becomes 290 dp,
                    // while 120 stays 120 dp.
                    imageParams.width = DisplayUtils.dp2px(context, json.getWidth() < 290 ? json.getWidth() : 290);
                    holder.valueImage.setLayoutParams(imageParams);
                    ImageLoader.loadOriginal(context, json.getValue(), holder.valueImage);
                }
            }
            // selectType 0 hides the icon and stores the entry as unselected.
            if (json.getSelectType() == 0) {
                holder.selectIcon.setVisibility(View.GONE);
                pictures.get(currentIndex).getAnswerList().get(answerIndex).getmQuestionList().get(questionIndex).getmQuestionList().get(questionJsonIndex).getmJsonList().get(position).setSelectType(0);
                pictures.get(currentIndex).getAnswerList().get(answerIndex).getmQuestionList().get(questionIndex).getmQuestionList().get(questionJsonIndex).getmJsonList().get(position).setSelect(false);
            } else if (json.getSelectType() == 1) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setImageResource(R.mipmap.icon_choice_check);
                pictures.get(currentIndex).getAnswerList().get(answerIndex).getmQuestionList().get(questionIndex).getmQuestionList().get(questionJsonIndex).getmJsonList().get(position).setSelectType(1);
                pictures.get(currentIndex).getAnswerList().get(answerIndex).getmQuestionList().get(questionIndex).getmQuestionList().get(questionJsonIndex).getmJsonList().get(position).setSelect(true);
            } else {
                // Any selectType other than 0 and 1 is stored as 2, the value the click cycle
                // below uses.
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setImageResource(R.mipmap.icon_choice_false);
                pictures.get(currentIndex).getAnswerList().get(answerIndex).getmQuestionList().get(questionIndex).getmQuestionList().get(questionJsonIndex).getmJsonList().get(position).setSelectType(2);
                pictures.get(currentIndex).getAnswerList().get(answerIndex).getmQuestionList().get(questionIndex).getmQuestionList().get(questionJsonIndex).getmJsonList().get(position).setSelect(true);

            }

            // The click changes the entry in jsonList and redraws; the rebind then copies the new
            // state into the page's answers.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cycles the mark: none -> wrong -> right -> none
                    if (json.getSelectType() == 0) {
                        jsonList.get(position).setSelectType(2);
                        jsonList.get(position).setSelect(true);
                    } else if (json.getSelectType() == 1) {
                        jsonList.get(position).setSelectType(0);
                        jsonList.get(position).setSelect(false);
                    } else if (json.getSelectType() == 2) {
                        jsonList.get(position).setSelectType(1);
                        jsonList.get(position).setSelect(true);
                    }
                    // Redrawing the whole adapter rebinds every entry, so the write-back above
                    // runs for each.
                    notifyDataSetChanged();
                }
            });

        }

        /**
         * Positions serve as stable ids, matching the setHasStableIds(true) call in
         * QuestionJsonAdapter.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return jsonList == null ? 0 : jsonList.size();
        }

        /**
         * Holds the entry's container, text view, image view and selection icon.
         */
        class JsonListHolder extends BaseViewHolder {
            public LinearLayout container;
            public SSJTextView valueText;
            public ImageView valueImage, selectIcon;

            public JsonListHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.json_obj_container);
                valueText = (SSJTextView) itemView.findViewById(R.id.json_obj_text);
                valueImage = (ImageView) itemView.findViewById(R.id.json_obj_image);
                selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            }
        }
    }

    /**
     * Draws one card per page with its image, a status badge and a highlight for the current page.
     * Binding also sets each page's finish flag from its status, and the next-unfinished-page
     * scans read those flags.
     */
    class ThumbnailAdapter extends BaseAdapter2<ZuoyeMohuData> {
        public ThumbnailAdapter(Context context, List<ZuoyeMohuData> models) {
            super(context, R.layout.recycler_item_correction_thumbnail, models);
            // The constructor also replaces the activity's context field with the one passed in;
            // initViews passes the activity itself.
            PCorrectionActivity.this.context = context;
        }

        /**
         * The order of checks matters: listed statuses first, then the feedback flag, then status
         * 2, and finally the corrected-picture test.
         */
        @Override
        public void bindItemData(BaseViewHolder holder, final ZuoyeMohuData data, int position) {
            ImageView imageView = (ImageView) holder.getView(R.id.correction_thumbnail_image);
            int statusId = data.getStatus();
            // Statuses 1, 3, 4, 5, 14, 12, 13 and 10 count as finished, each with its own icon or
            // text.
            if (1 == statusId) {
                pictures.get(position).setFinish(1);
                holder.setVisibility(R.id.iv_status_icon_bg, View.VISIBLE);
                holder.setVisibility(R.id.tv_status_txt, View.GONE);
                holder.setImageResource(R.id.iv_status_icon_bg, R.mipmap.ok_icon);
            } else if (3 == statusId) {
                pictures.get(position).setFinish(1);
                holder.setVisibility(R.id.iv_status_icon_bg, View.VISIBLE);
                holder.setVisibility(R.id.tv_status_txt, View.GONE);
                holder.setImageResource(R.id.iv_status_icon_bg, R.mipmap.analyze_icon);
            } else if (4 == statusId) {
                pictures.get(position).setFinish(1);
                holder.setVisibility(R.id.tv_status_txt, View.GONE);
                holder.setVisibility(R.id.iv_status_icon_bg, View.VISIBLE);
                holder.setImageResource(R.id.iv_status_icon_bg, R.mipmap.error_up_icon);
            } else if (5 == statusId) {
                pictures.get(position).setFinish(1);
                holder.setVisibility(R.id.tv_status_txt, View.VISIBLE);
                holder.setText(R.id.tv_status_txt, getString(R.string.intercept_homework));
                holder.setVisibility(R.id.iv_status_icon_bg, View.GONE);
            } else if (14 == statusId) {
                pictures.get(position).setFinish(1);
                holder.setVisibility(R.id.tv_status_txt, View.VISIBLE);
                holder.setVisibility(R.id.iv_status_icon_bg, View.GONE);
                holder.setText(R.id.tv_status_txt, PCorrectionActivity.this.context.getString(R.string.correction_returned));
            } else if (12 == statusId) {
                pictures.get(position).setFinish(1);
                holder.setVisibility(R.id.tv_status_txt, View.VISIBLE);
                holder.setText(R.id.tv_status_txt, getString(R.string.correction_done_by_other));
                holder.setVisibility(R.id.iv_status_icon_bg, View.GONE);
            } else if (13 == statusId) {
                pictures.get(position).setFinish(1);
                holder.setText(R.id.tv_status_txt, getString(R.string.correction_done_by_other));
                holder.setVisibility(R.id.tv_status_txt, View.VISIBLE);
                holder.setVisibility(R.id.iv_status_icon_bg, View.GONE);
            } else if (10 == statusId) {
                pictures.get(position).setFinish(1);
                holder.setVisibility(R.id.tv_status_txt, View.GONE);
                holder.setVisibility(R.id.iv_status_icon_bg, View.VISIBLE);
                holder.setImageResource(R.id.iv_status_icon_bg, R.mipmap.other_error_icon);
            } else if (1 == data.getIsFeedback()) {
                pictures.get(position).setFinish(1);
                holder.setVisibility(R.id.iv_status_icon_bg, View.VISIBLE);
                holder.setVisibility(R.id.tv_status_txt, View.GONE);
                holder.setImageResource(R.id.iv_status_icon_bg, R.mipmap.back_ok_icon);
            } else if (2 == statusId) {
                pictures.get(position).setFinish(0);
                holder.setVisibility(R.id.iv_status_icon_bg, View.VISIBLE);
                holder.setVisibility(R.id.tv_status_txt, View.GONE);
                holder.setImageResource(R.id.iv_status_icon_bg, R.mipmap.alert_not_back_icon);
            } else {
                // Any other page counts as finished only when it already has a corrected picture.
                if (TextUtils.isEmpty(pictures.get(position).getCorrectedPictureUrl())) {
                    pictures.get(position).setFinish(0);
                } else {
                    pictures.get(position).setFinish(1);
                }
                holder.setVisibility(R.id.tv_status_txt, View.GONE);
                holder.setVisibility(R.id.iv_status_icon_bg, View.GONE);
            }
            // The card shows the corrected picture when there is one, otherwise the original, with
            // 8 dp rounded corners.
            if (TextUtils.isEmpty(data.getCorrectedPictureUrl())) {
                ImageLoader.loadRoundImage(PCorrectionActivity.this.context, DisplayUtils.dp2px(PCorrectionActivity.this.context, 8.0F), data.getFileKey(), imageView);
            } else {
                ImageLoader.loadRoundImage(PCorrectionActivity.this.context, DisplayUtils.dp2px(PCorrectionActivity.this.context, 8.0F), data.getCorrectedPictureUrl(), imageView);
            }
            // The page carrying the select flag gets the highlighted card background.
            if (data.isSelect()) {
                holder.setBackgroundRes(R.id.rl_thumbnail_panel, R.mipmap.icon_card_sel_2);
            } else {
                holder.setBackground(R.id.rl_thumbnail_panel, null);
            }
        }

        /**
         * The tap listener captures the position at bind time.
         */
        @Override
        public void bindItemView(final BaseViewHolder holder, final ZuoyeMohuData data, final int position) {
            holder.setViewClickListener(R.id.correction_thumbnail_image, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the current page's thumbnail does nothing.
                    if (currentIndex != position) {
                        // The page being left has its marks cleared before the switch.
                        if (doodleViews.get(currentIndex) != null) {
                            ((DoodleView) doodleViews.get(currentIndex)).reset();
                        }
                        answerPanel.setVisibility(View.GONE);
                        if (bookPanel.getVisibility() == View.VISIBLE) {
                            bookPanel.setVisibility(View.GONE);
                        }
                        // The tapped page becomes current and the shared views are refreshed for
                        // it.
                        currentIndex = position;
                        refreshCurrentPage();
                        // The image load ends with showDoodlePage for this position through
                        // uiHandler.
                        loadPictureBitmap(false, position);
                    }
                }
            });
        }
    }

}
