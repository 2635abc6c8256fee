/*
 * Drives a screen where the user picks one of three subject tabs, walks a tree of units fetched
 * from the server level by level, and opens PDF files for the chosen leaf unit. Every level is
 * shown in one RecyclerView whose list, displayList, is replaced by each loader reply or by a
 * cached level. Three column TextViews show the chosen path and let the user jump back to a level.
 * Row taps go through ExcellentAdapter, which marks the row, copies the shown level into that
 * subject's cache and calls the loader for the next level. The two labels call openPdf with the
 * shared secondUnitId; the field subject picks the branch in every method.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.ExcellentData;
import com.bralavio.user.Mode.Data.PeiyouData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.View.GifView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The primary (physics) and tertiary (biology) tabs use two levels and the secondary (chemistry)
 * tab uses three, so every per-subject branch below differs mainly in how many levels it checks,
 * caches and reloads.
 */
public class PExcellentActivity extends BaseActivity {
    private TextView tabPrimary, indicatorPrimary, tabSecondary, indicatorSecondary, tabTertiary, indicatorTertiary;
    private TextView leftLabel, rightLabel, firstColumn, secondColumn, thirdColumn;
    private RecyclerView recyclerView;
    private ExcellentAdapter adapter;
    private List<ExcellentData> displayList;
    private LinearLayout emptyLayout;
    private RelativeLayout loadingLayout;
    private GifView loadingGif;

    /**
     * Per-subject caches of each level, filled only when a row of that level is tapped, by copying
     * the rows then on screen; tapping a higher level clears the deeper caches. They hold the same
     * ExcellentData objects as the list, so select flags changed later by selectOnly show up here
     * too. For example, after a physics tap on row A of [A, B], firstSubjectUnits is [A*, B] and
     * firstSubjectSecondUnits is empty until a level-two row is tapped.
     */
    private List<ExcellentData> firstSubjectUnits = new ArrayList<>();
    private List<ExcellentData> firstSubjectSecondUnits = new ArrayList<>();
    private List<ExcellentData> secondSubjectUnits = new ArrayList<>();
    private List<ExcellentData> secondSubjectSecondUnits = new ArrayList<>();
    private List<ExcellentData> secondSubjectThirdUnits = new ArrayList<>();
    private List<ExcellentData> thirdSubjectUnits = new ArrayList<>();
    private List<ExcellentData> thirdSubjectSecondUnits = new ArrayList<>();

    /**
     * Null until a tab case of doClick runs, then one of the physics, chemistry or biology
     * strings; openPdf, the column cases, the loaders and the adapter all compare against it.
     */
    private String subject;
    /**
     * Leaf unit id that openPdf sends; set by a leaf-row tap or by openPdf itself, and reset to
     * empty by a chemistry level-one tap and by any non-empty loadSecondLevel reply.
     */
    private String secondUnitId;
    private Context context;

    private void initViews() {
        tabPrimary = findViewById(R.id.tv_tab_primary);
        tabSecondary = findViewById(R.id.tv_tab_secondary);
        tabTertiary = findViewById(R.id.tv_tab_tertiary);
        indicatorPrimary = findViewById(R.id.tv_indicator_primary);
        indicatorSecondary = findViewById(R.id.tv_indicator_secondary);
        indicatorTertiary = findViewById(R.id.tv_indicator_tertiary);
        leftLabel = findViewById(R.id.tv_left_label);
        rightLabel = findViewById(R.id.tv_right_label);
        firstColumn = findViewById(R.id.tv_col_1);
        secondColumn = findViewById(R.id.tv_col_2);
        thirdColumn = findViewById(R.id.tv_col_3);
        recyclerView = findViewById(R.id.rv_data);
        loadingLayout = findViewById(R.id.rl_loading);
        loadingGif = findViewById(R.id.gv_loading);
        emptyLayout = findViewById(R.id.ll_empty);
        loadingGif.setImageResource(R.drawable.loading);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        displayList = new ArrayList<>();
        // displayList is both the field and the adapter's displayItems, so the adapter sees every later
        // change to it.
        adapter = new ExcellentAdapter(displayList);
        recyclerView.setAdapter(adapter);
    }

    private void setEmptyVisible(boolean visible) {
        emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks that every level of the current subject has been chosen, toasting the prompt for the
     * first missing level, then takes secondUnitId from the selected row of the deepest level.
     * studentType goes to the server as type and to PDFActivity as pdf_student. If no row of that
     * level is selected, secondUnitId keeps whatever value it had before.
     */
    private void openPdf(final int studentType) {
        if (subject.equals(getString(R.string.physics))) {
            // A level cache is non-empty only after one of its rows was tapped, so each size check
            // stands for a choice having been made at that level.
            if (firstSubjectUnits.size() < 1) {
                Toast.makeText(context, getString(R.string.select_ju), Toast.LENGTH_SHORT).show();
                return;
            }
            if (firstSubjectSecondUnits.size() < 1) {
                Toast.makeText(context, getString(R.string.select_zhang), Toast.LENGTH_SHORT).show();
                return;
            }
            for (ExcellentData unit : firstSubjectSecondUnits) {
                if (unit.isSelect()) {
                    secondUnitId = unit.getSecondUnitId();
                    break;
                }
            }
        } else if (subject.equals(getString(R.string.chemistry))) {
            if (secondSubjectUnits.size() < 1) {
                Toast.makeText(context, getString(R.string.select_hua), Toast.LENGTH_SHORT).show();
                return;
            }
            if (secondSubjectSecondUnits.size() < 1) {
                Toast.makeText(context, getString(R.string.select_ju), Toast.LENGTH_SHORT).show();
                return;
            }
            if (secondSubjectThirdUnits.size() < 1) {
                Toast.makeText(context, getString(R.string.select_third_unit), Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: chemistry caches [X*], [U*] and [L1, L2*] pass all three checks and set
            // secondUnitId to L2's secondUnitId; a right-label tap then sends that id with type 2.
            for (ExcellentData unit : secondSubjectThirdUnits) {
                if (unit.isSelect()) {
                    secondUnitId = unit.getSecondUnitId();
                    break;
                }
            }
        } else {
            if (thirdSubjectUnits.size() < 1) {
                Toast.makeText(context, getString(R.string.select_he), Toast.LENGTH_SHORT).show();
                return;
            }
            if (thirdSubjectSecondUnits.size() < 1) {
                Toast.makeText(context, getString(R.string.select_dian), Toast.LENGTH_SHORT).show();
                return;
            }
            for (ExcellentData unit : thirdSubjectSecondUnits) {
                if (unit.isSelect()) {
                    secondUnitId = unit.getSecondUnitId();
                    break;
                }
            }
        }

        // The request pairs the leaf unit with studentType; the reply's list alone decides whether
        // PDFActivity opens.
        Map<String, Object> params = new HashMap<>();
        params.put("secondUnitId", secondUnitId);
        params.put("type", studentType);

        RetrofitClient.getInstance().getApiService()
                .getBookFileInfo(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if ("success".equals(response.getStatus())) {
                            JsonArray array = response.getData().getAsJsonArray("list");
                            // A success reply with a missing or empty list shows no toast and
                            // opens nothing.
                            if (array != null && array.size() > 0) {
                                ArrayList<PeiyouData> list = new ArrayList<>();
                                for (JsonElement element : array) {
                                    list.add(gson.fromJson(element, PeiyouData.class));
                                }
                                if (list.size() > 0) {
                                    // The parsed PeiyouData list travels as a parcelable extra, so
                                    // PDFActivity gets the file entries without a second request.
                                    Intent intent = new Intent(context, PDFActivity.class);
                                    intent.putExtra("pdf_student", studentType);
                                    intent.putExtra("pdf_subject", subject);
                                    intent.putParcelableArrayListExtra("pdf_view_data", list);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, getString(R.string.no_result), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        Toast.makeText(context, getString(R.string.retry),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Handles the back button, the three tabs, the three path columns and the two labels,
     * switching on the view id.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_tab_primary:
                // Tapping the tab that is already selected returns at once, so its list and caches
                // are not reloaded or redrawn.
                if (tabPrimary.isSelected()) {
                    return;
                }
                subject = getString(R.string.physics);
                tabPrimary.setSelected(true);
                tabSecondary.setSelected(false);
                tabTertiary.setSelected(false);
                tabPrimary.setTextColor(getResources().getColor(R.color.main_text_color));
                tabSecondary.setTextColor(getResources().getColor(R.color.second_text_gray));
                tabTertiary.setTextColor(getResources().getColor(R.color.second_text_gray));
                indicatorPrimary.setVisibility(View.VISIBLE);
                indicatorSecondary.setVisibility(View.INVISIBLE);
                indicatorTertiary.setVisibility(View.INVISIBLE);
                leftLabel.setText(getString(R.string.wu_li) + getString(R.string.new_word));
                rightLabel.setText(getString(R.string.wu_li) + getString(R.string.old_word));

                // With a level-one choice cached, the columns are rebuilt from the selected rows
                // and the deepest cached level is shown; otherwise level one is fetched fresh.
                // Example: caches [A*, B] and [] put A's name in column 1 and call
                // loadUnitChildren with A's unitId and type 2.
                if (firstSubjectUnits.size() > 0) {
                    String parentId = null;
                    for (ExcellentData unit : firstSubjectUnits) {
                        if (unit.isSelect()) {
                            parentId = unit.getUnitId();
                            firstColumn.setText(unit.getUnitName());
                            break;
                        }
                    }
                    firstColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                    if (firstSubjectSecondUnits.size() > 0) {
                        for (ExcellentData unit : firstSubjectSecondUnits) {
                            if (unit.isSelect()) {
                                secondColumn.setText(unit.getSecondUnitName());
                                break;
                            }
                        }
                        secondColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                        displayList.clear();
                        displayList.addAll(firstSubjectSecondUnits);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadUnitChildren(parentId, 2);
                    }
                    // Column 3 is cleared because this subject has only two levels and the text
                    // may be left over from chemistry.
                    thirdColumn.setText("");
                    setEmptyVisible(false);
                } else {
                    loadSecondLevel("", 1);
                }
                break;
            case R.id.ll_tab_secondary:
                if (tabSecondary.isSelected()) {
                    return;
                }
                subject = getString(R.string.chemistry);
                tabPrimary.setSelected(false);
                tabSecondary.setSelected(true);
                tabTertiary.setSelected(false);
                tabPrimary.setTextColor(getResources().getColor(R.color.second_text_gray));
                tabSecondary.setTextColor(getResources().getColor(R.color.main_text_color));
                tabTertiary.setTextColor(getResources().getColor(R.color.second_text_gray));
                indicatorPrimary.setVisibility(View.INVISIBLE);
                indicatorSecondary.setVisibility(View.VISIBLE);
                indicatorTertiary.setVisibility(View.INVISIBLE);
                leftLabel.setText(getString(R.string.hua_xue) + getString(R.string.new_word));
                rightLabel.setText(getString(R.string.hua_xue) + getString(R.string.old_word));
                // parentId starts as the selected level-one object string and is replaced by the
                // selected level-two unitId when level two is cached, so it reaches
                // loadSecondLevel as a book name or loadUnitChildren as a unit id depending on
                // which branch runs.
                if (secondSubjectUnits.size() > 0) {
                    String parentId = null;
                    for (ExcellentData unit : secondSubjectUnits) {
                        if (unit.isSelect()) {
                            parentId = unit.getObject();
                            firstColumn.setText(unit.getObject());
                            break;
                        }
                    }
                    firstColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                    if (secondSubjectSecondUnits.size() > 0) {
                        for (ExcellentData unit : secondSubjectSecondUnits) {
                            if (unit.isSelect()) {
                                parentId = unit.getUnitId();
                                secondColumn.setText(unit.getUnitName());
                                break;
                            }
                        }
                        secondColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                        if (secondSubjectThirdUnits.size() > 0) {
                            for (ExcellentData unit : secondSubjectThirdUnits) {
                                if (unit.isSelect()) {
                                    thirdColumn.setText(unit.getSecondUnitName());
                                    break;
                                }
                            }
                            thirdColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                            displayList.clear();
                            displayList.addAll(secondSubjectThirdUnits);
                            adapter.notifyDataSetChanged();
                        } else {
                            loadUnitChildren(parentId, 3);
                        }
                    } else {
                        loadSecondLevel(parentId, 2);
                    }
                    setEmptyVisible(false);
                } else {
                    // Chemistry's first level comes from loadCourses, which returns plain strings,
                    // not from loadSecondLevel.
                    loadCourses();
                }
                break;
            case R.id.ll_tab_tertiary:
                if (tabTertiary.isSelected()) {
                    return;
                }
                subject = getString(R.string.biology);
                tabPrimary.setSelected(false);
                tabSecondary.setSelected(false);
                tabTertiary.setSelected(true);
                tabPrimary.setTextColor(getResources().getColor(R.color.second_text_gray));
                tabSecondary.setTextColor(getResources().getColor(R.color.second_text_gray));
                tabTertiary.setTextColor(getResources().getColor(R.color.main_text_color));
                indicatorPrimary.setVisibility(View.INVISIBLE);
                indicatorSecondary.setVisibility(View.INVISIBLE);
                indicatorTertiary.setVisibility(View.VISIBLE);
                leftLabel.setText(getString(R.string.sheng_wu) + getString(R.string.new_word));
                rightLabel.setText(getString(R.string.sheng_wu) + getString(R.string.old_word));
                // Same two-level flow as the primary tab, reading the tertiary caches instead.
                if (thirdSubjectUnits.size() > 0) {
                    String parentId = null;
                    for (ExcellentData unit : thirdSubjectUnits) {
                        if (unit.isSelect()) {
                            parentId = unit.getUnitId();
                            firstColumn.setText(unit.getUnitName());
                            break;
                        }
                    }
                    firstColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                    if (thirdSubjectSecondUnits.size() > 0) {
                        for (ExcellentData unit : thirdSubjectSecondUnits) {
                            if (unit.isSelect()) {
                                secondColumn.setText(unit.getSecondUnitName());
                                break;
                            }
                        }
                        secondColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                        displayList.clear();
                        displayList.addAll(thirdSubjectSecondUnits);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadUnitChildren(parentId, 2);
                    }
                    thirdColumn.setText("");
                    setEmptyVisible(false);
                } else {
                    loadSecondLevel("", 1);
                }
                break;
            case R.id.tv_col_1:
                // An empty column means no level has been reached there yet, so the tap is
                // ignored.
                if (TextUtils.isEmpty(firstColumn.getText())) {
                    return;
                }
                // Shows this subject's cached level one or refetches it; afterwards the tapped
                // column turns blue and the other two return to the normal color.
                if (subject.equals(getString(R.string.chemistry))) {
                    if (secondSubjectUnits.size() > 0) {
                        displayList.clear();
                        displayList.addAll(secondSubjectUnits);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadCourses();
                    }
                } else if (subject.equals(getString(R.string.physics))) {
                    if (firstSubjectUnits.size() > 0) {
                        displayList.clear();
                        displayList.addAll(firstSubjectUnits);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadSecondLevel("", 1);
                    }
                } else {
                    if (thirdSubjectUnits.size() > 0) {
                        displayList.clear();
                        displayList.addAll(thirdSubjectUnits);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadSecondLevel("", 1);
                    }
                }
                secondColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                firstColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                thirdColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                break;
            case R.id.tv_col_2:
                if (TextUtils.isEmpty(secondColumn.getText())) {
                    return;
                }
                if (subject.equals(getString(R.string.physics))) {
                    if (firstSubjectSecondUnits.size() > 0) {
                        displayList.clear();
                        displayList.addAll(firstSubjectSecondUnits);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no level-two cache, level two is refetched under the selected
                        // level-one row; nothing is fetched if no row there is selected.
                        for (ExcellentData unit : firstSubjectUnits) {
                            if (unit.isSelect()) {
                                loadUnitChildren(unit.getUnitId(), 2);
                                break;
                            }
                        }
                    }
                } else if (subject.equals(getString(R.string.chemistry))) {
                    if (secondSubjectSecondUnits.size() > 0) {
                        displayList.clear();
                        displayList.addAll(secondSubjectSecondUnits);
                        adapter.notifyDataSetChanged();
                    } else {
                        for (ExcellentData unit : secondSubjectUnits) {
                            if (unit.isSelect()) {
                                // Chemistry's level two is looked up by the level-one object
                                // string sent as bookName, not by a unit id.
                                loadSecondLevel(unit.getObject(), 2);
                                break;
                            }
                        }
                    }
                } else {
                    if (thirdSubjectSecondUnits.size() > 0) {
                        displayList.clear();
                        displayList.addAll(thirdSubjectSecondUnits);
                        adapter.notifyDataSetChanged();
                    } else {
                        for (ExcellentData unit : thirdSubjectUnits) {
                            if (unit.isSelect()) {
                                loadUnitChildren(unit.getUnitId(), 2);
                                break;
                            }
                        }
                    }
                }
                secondColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                firstColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                thirdColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                break;
            case R.id.tv_col_3:
                if (TextUtils.isEmpty(thirdColumn.getText())) {
                    return;
                }
                // The case reads the chemistry level-three cache for any subject; column 3 text is
                // set non-empty only along chemistry paths, and the other tabs clear it.
                if (secondSubjectThirdUnits.size() > 0) {
                    displayList.clear();
                    displayList.addAll(secondSubjectThirdUnits);
                    adapter.notifyDataSetChanged();
                } else {
                    for (ExcellentData unit : secondSubjectSecondUnits) {
                        if (unit.isSelect()) {
                            loadUnitChildren(unit.getUnitId(), 3);
                            break;
                        }
                    }
                }
                thirdColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                secondColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                firstColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                break;
            // The left label asks openPdf for type 1 and the right label for type 2.
            case R.id.tv_left_label:
                openPdf(1);
                break;
            case R.id.tv_right_label:
                openPdf(2);
                break;
        }
    }

    /**
     * Fetches one level of units for the current subject and shows them tagged with type: type 1
     * with an empty unitName gives level one of the primary and tertiary tabs, type 2 with a
     * chemistry object string gives chemistry's level two. type also chooses which columns get the
     * prompt or the no_result text.
     */
    private void loadSecondLevel(final String unitName, final int type) {
        // Captured before the request so the reply can be checked against the tab showing when it
        // arrives.
        final String requestSubject = subject;
        Map<String, Object> params = new HashMap<>();
        params.put("courseName", subject);
        // bookName is sent only when a parent name is given; the level-one calls pass an empty
        // string and so omit it.
        if (!TextUtils.isEmpty(unitName)) {
            params.put("bookName", unitName);
        }
        params.put("vipId", UserPrefs.getVipId());

        RetrofitClient.getInstance().getApiService()
                .getPeiyouBookUnits(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        // A reply for a subject that is no longer showing is ignored.
                        if (!requestSubject.equals(subject)) {
                            loadingLayout.setVisibility(View.GONE);
                            return;
                        }
                        if ("success".equals(response.getStatus())) {
                            // The list is cleared and redrawn before parsing, so a success reply
                            // replaces whatever level was on screen even when its list is empty.
                            displayList.clear();
                            adapter.notifyDataSetChanged();
                            JsonArray dataArray = response.getData().getAsJsonArray("list");
                            if (dataArray != null && dataArray.size() > 0) {
                                // A non-empty reply starts a new path at this level, so any
                                // earlier leaf id is dropped.
                                secondUnitId = "";
                                for (JsonElement element : dataArray) {
                                    ExcellentData data = gson.fromJson(element, ExcellentData.class);
                                    // The subject and type tags are what bindItemData and the row
                                    // click handler read to choose the name field and the next
                                    // step.
                                    data.setSubject(subject);
                                    data.setType(type);
                                    displayList.add(data);
                                }
                                // type 1 resets all three columns to a level-one prompt,
                                // R.string.select_ju for physics and select_he otherwise; type 2
                                // keeps column 1 and prompts in column 2.
                                if (type == 1) {
                                    firstColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                                    if (subject.equals(getString(R.string.physics))) {
                                        firstColumn.setText(getString(R.string.select_ju));
                                        secondColumn.setText("");
                                        thirdColumn.setText("");
                                    } else {
                                        firstColumn.setText(getString(R.string.select_he));
                                        secondColumn.setText("");
                                        thirdColumn.setText("");
                                    }
                                } else if (type == 2) {
                                    secondColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                                    secondColumn.setText(getString(R.string.select_ju));
                                    thirdColumn.setText("");
                                }
                            }
                            // Because the list was cleared above, its size here equals the number
                            // of rows in the reply.
                            if (displayList.size() > 0) {
                                setEmptyVisible(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                // type 1 with no rows also shows the empty view; type 2 only marks
                                // column 2 with no_result and leaves the empty view as it was.
                                if (type == 1) {
                                    setEmptyVisible(true);
                                    firstColumn.setText(getString(R.string.no_result));
                                    secondColumn.setText("");
                                    thirdColumn.setText("");
                                } else {
                                    secondColumn.setText(getString(R.string.no_result));
                                    thirdColumn.setText("");
                                }
                            }
                        } else {
                            // A non-success status leaves the rows already on screen in place
                            // while showing the empty view and a retry toast.
                            setEmptyVisible(true);
                            Toast.makeText(context, getString(R.string.retry),
                                    Toast.LENGTH_LONG).show();
                        }
                        // The loading overlay is hidden on every path of this reply and in the
                        // error callback.
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        setEmptyVisible(true);
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context, getString(R.string.retry),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Fetches chemistry's level one. The reply's list holds plain strings; each is wrapped in a
     * new ExcellentData whose object field carries the string, tagged type 1 and the current
     * subject, which bindItemData then shows through getObject.
     */
    private void loadCourses() {
        Map<String, Object> params = new HashMap<>();
        params.put("courseName", subject);
        params.put("vipId", UserPrefs.getVipId());

        RetrofitClient.getInstance().getApiService()
                .getPeiyouBookVersion(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if ("success".equals(response.getStatus())) {
                            displayList.clear();
                            adapter.notifyDataSetChanged();
                            JsonArray dataArray = response.getData().getAsJsonArray("list");
                            // Column 1 becomes the R.string.select_hua prompt only when rows
                            // arrived; an empty reply sets it to no_result below.
                            if (dataArray != null && dataArray.size() > 0) {
                                for (JsonElement element : dataArray) {
                                    ExcellentData data = new ExcellentData();
                                    data.setObject(element.getAsString());
                                    data.setType(1);
                                    data.setSubject(subject);
                                    displayList.add(data);
                                }
                                firstColumn.setText(getString(R.string.select_hua));
                                firstColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                            }
                            if (displayList.size() > 0) {
                                setEmptyVisible(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                setEmptyVisible(true);
                                firstColumn.setText(getString(R.string.no_result));
                            }
                            // Columns 2 and 3 are cleared on every success, since a new level one
                            // invalidates any deeper choice shown there.
                            secondColumn.setText("");
                            thirdColumn.setText("");
                        } else {
                            // The server's own message is shown here, where the other loaders show
                            // the retry text.
                            setEmptyVisible(true);
                            Toast.makeText(context, response.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        setEmptyVisible(true);
                        Toast.makeText(context, getString(R.string.retry),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Fetches the children of unitId and shows them as level type, 2 for the second level of any
     * subject or 3 for chemistry's third. The type 2 prompt depends on subject:
     * R.string.select_zhang for physics, select_ju for chemistry, select_dian otherwise; type 3
     * prompts in column 3. The empty view and the loading overlay are never changed here.
     */
    private void loadUnitChildren(String unitId, final int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("unitId", unitId);

        RetrofitClient.getInstance().getApiService()
                .getSecondUnitInfo(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        if ("success".equals(response.getStatus())) {
                            // As in loadSecondLevel, a success reply replaces the list even when
                            // it has no rows.
                            displayList.clear();
                            adapter.notifyDataSetChanged();
                            JsonArray dataArray = response.getData().getAsJsonArray("list");
                            if (dataArray != null && dataArray.size() > 0) {
                                for (JsonElement element : dataArray) {
                                    ExcellentData data = gson.fromJson(element, ExcellentData.class);
                                    data.setSubject(subject);
                                    data.setType(type);
                                    displayList.add(data);
                                }
                                if (type == 2) {
                                    secondColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                                    if (subject.equals(getString(R.string.physics))) {
                                        secondColumn.setText(getString(R.string.select_zhang));
                                    } else if (subject.equals(getString(R.string.chemistry))) {
                                        secondColumn.setText(getString(R.string.select_ju));
                                    } else {
                                        secondColumn.setText(getString(R.string.select_dian));
                                    }
                                } else {
                                    thirdColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                                    thirdColumn.setText(getString(R.string.select_third_unit));
                                }
                            }
                            if (displayList.size() > 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // With no rows, only the column text reports no_result; type 2
                                // also clears column 3 because no third level can follow.
                                if (type == 2) {
                                    secondColumn.setText(getString(R.string.no_result));
                                    thirdColumn.setText("");
                                } else {
                                    thirdColumn.setText(getString(R.string.no_result));
                                }
                            }
                        } else {
                            // A non-success status keeps the current rows and columns and only
                            // toasts.
                            Toast.makeText(context, getString(R.string.retry),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new ErrorConsumer() {
                    // The error callback does only the base handling, so the list, columns and
                    // empty view stay as they were.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_excellent_root);
        context = PExcellentActivity.this;
        initViews();
        // Runs the primary tab's click, handled by doClick's ll_tab_primary case, which sets
        // subject to physics and, with empty caches, starts the level-one fetch; later taps on the
        // columns and labels rely on subject being set this way.
        findViewById(R.id.ll_tab_primary).performClick();
    }

    /**
     * Binds ExcellentData rows into R.layout.item_text and turns a row tap into selection, cache
     * updates and the next load, reaching the activity's columns, caches and loaders as an inner
     * class.
     */
    private class ExcellentAdapter extends BaseAdapter2<ExcellentData> {
        private List<ExcellentData> displayItems;

        ExcellentAdapter(List<ExcellentData> items) {
            super(context, R.layout.item_text, items);
            // displayItems is the same list instance as displayList, so copying displayItems into a cache
            // snapshots exactly what is on screen.
            displayItems = items;
        }

        /**
         * Clears select on every shown row and then marks one, so each level has at most one
         * selected row; since the caches share these objects, their flags change too.
         */
        private void selectOnly(ExcellentData data) {
            for (ExcellentData item : displayItems) {
                item.setSelect(false);
            }
            data.setSelect(true);
        }

        /**
         * The selected row is drawn blue. The name field depends on subject and type: chemistry
         * reads object at level 1, unitName at level 2 and secondUnitName at level 3; the other
         * subjects read unitName at level 1 and secondUnitName at level 2, matching what the
         * loaders fetched for each level.
         */
        @Override
        public void bindItemData(BaseViewHolder holder, ExcellentData data, int position) {
            TextView text = (TextView) holder.getView(R.id.tv_text);
            // Size and gravity are set on every bind, so a recycled holder always shows the same
            // text style.
            text.setTextSize(14);
            text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (data.isSelect()) {
                holder.setTextColor(R.id.tv_text, context, R.color.main_text_blue);
            } else {
                holder.setTextColor(R.id.tv_text, context, R.color.main_text_color);
            }
            if (data.getSubject().equals(getString(R.string.physics))) {
                if (data.getType() == 1) {
                    holder.setText(R.id.tv_text, data.getUnitName());
                } else {
                    holder.setText(R.id.tv_text, data.getSecondUnitName());
                }
            } else if (data.getSubject().equals(getString(R.string.chemistry))) {
                if (data.getType() == 1) {
                    holder.setText(R.id.tv_text, data.getObject());
                } else if (data.getType() == 2) {
                    holder.setText(R.id.tv_text, data.getUnitName());
                } else {
                    holder.setText(R.id.tv_text, data.getSecondUnitName());
                }
            } else {
                if (data.getType() == 1) {
                    holder.setText(R.id.tv_text, data.getUnitName());
                } else {
                    holder.setText(R.id.tv_text, data.getSecondUnitName());
                }
            }
        }

        /**
         * Each bind attaches a fresh listener capturing its own item, so a recycled holder acts on
         * the row it currently shows.
         */
        @Override
        public void bindItemView(BaseViewHolder holder, final ExcellentData item, int position) {
            holder.setViewClickListener(R.id.tv_text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already-selected row does nothing, which keeps the deeper caches
                    // and secondUnitId intact.
                    if (item.isSelect()) {
                        return;
                    }
                    // Selection comes first so the copy of displayItems taken below already
                    // carries the new choice.
                    selectOnly(item);
                    if (item.getSubject().equals(getString(R.string.physics))) {
                        if (item.getType() == 1) {
                            firstColumn.setText(item.getUnitName());
                            firstColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                            // A non-leaf tap clears the deeper cache, so tab switches and openPdf
                            // treat that level as unchosen until a row there is tapped.
                            firstSubjectUnits.clear();
                            firstSubjectSecondUnits.clear();
                            // The copy is taken before loadUnitChildren, whose reply clears
                            // displayList; the cache is a separate list and keeps its rows.
                            firstSubjectUnits.addAll(displayItems);
                            loadUnitChildren(item.getUnitId(), 2);
                        } else {
                            // A leaf tap fills the level-two cache and sets secondUnitId, which is
                            // all openPdf needs for this subject.
                            firstSubjectSecondUnits.clear();
                            firstSubjectSecondUnits.addAll(displayItems);
                            secondUnitId = item.getSecondUnitId();
                            secondColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                            secondColumn.setText(item.getSecondUnitName());
                        }
                    } else if (item.getSubject().equals(getString(R.string.chemistry))) {
                        if (item.getType() == 1) {
                            firstColumn.setText(item.getObject());
                            firstColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                            // A chemistry level-one tap resets secondUnitId and all three caches;
                            // its object string becomes the bookName for loadSecondLevel.
                            secondUnitId = "";
                            secondSubjectUnits.clear();
                            secondSubjectSecondUnits.clear();
                            secondSubjectThirdUnits.clear();
                            secondSubjectUnits.addAll(displayItems);
                            loadSecondLevel(item.getObject(), 2);
                        } else if (item.getType() == 2) {
                            secondColumn.setText(item.getUnitName());
                            secondColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                            secondSubjectSecondUnits.clear();
                            secondSubjectThirdUnits.clear();
                            secondSubjectSecondUnits.addAll(displayItems);
                            loadUnitChildren(item.getUnitId(), 3);
                        } else {
                            // Chemistry's leaf is level three; the tap fills its cache and sets
                            // secondUnitId.
                            secondUnitId = item.getSecondUnitId();
                            thirdColumn.setText(item.getSecondUnitName());
                            secondSubjectThirdUnits.clear();
                            secondSubjectThirdUnits.addAll(displayItems);
                            thirdColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                        }
                    } else {
                        // Same two-level flow as physics, writing into the tertiary caches.
                        if (item.getType() == 1) {
                            firstColumn.setText(item.getUnitName());
                            firstColumn.setTextColor(getResources().getColor(R.color.main_text_color));
                            thirdSubjectUnits.clear();
                            thirdSubjectSecondUnits.clear();
                            thirdSubjectUnits.addAll(displayItems);
                            loadUnitChildren(item.getUnitId(), 2);
                        } else {
                            secondUnitId = item.getSecondUnitId();
                            secondColumn.setText(item.getSecondUnitName());
                            thirdSubjectSecondUnits.clear();
                            thirdSubjectSecondUnits.addAll(displayItems);
                            secondColumn.setTextColor(getResources().getColor(R.color.main_text_blue));
                        }
                    }
                    // Redraws at once so the new selection color shows before any load reply
                    // replaces the list.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
