/*
 * Lists knowledge items for wrong-question printing in item_cuoti_print rows. Type 1 rows show the
 * wrong-question count. Other rows show a selection summary whose wording depends on question
 * status and print type, or blank text when unselected. Tapping a row parses its JSON know-how
 * details into a list and opens PCuotiDetailActivity for type 1, or otherwise
 * PSelectPrintImageActivity for result with request code 7005. The date range, year and time type
 * passed along must be set through the setters before the tap. For image selection, the row's
 * earlier chosen images are handed over through SSApplication, matched by position in
 * selectedImages.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PCuotiDetailActivity;
import com.bralavio.user.Parent.Activity.PSelectPrintImageActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.Parent.Data.SelectImageData;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;

import java.util.ArrayList;
import java.util.List;

public class CuotiPrintAdapter extends BaseAdapter2<PCuotiData> {


    private Gson gson;
    private String startTime, endTime, year;
    private List<ArrayList<SelectImageData>> selectedImages;
    /**
     * Stays 2 until setTimeType is called and is sent to both target screens under
     * "cuoti_time_time".
     */
    private int timeType = 2;
    private PChildInfo childInfo;
    private Context context;

    public CuotiPrintAdapter(Context context, List<PCuotiData> items, Gson gson, PChildInfo childInfo) {
        super(context, R.layout.item_cuoti_print, items);
        this.context = context;
        this.gson = gson;
        this.childInfo = childInfo;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, PCuotiData data, int position) {
        // Appending "" turns a null alias into the text "null" instead of passing null to setText.
        holder.setText(R.id.tv_cuoti_name, data.getKnowledgeAlias() + "");
        // Type 1 rows show the raw count in c3 with no background. Every other type uses c_87
        // unless the unselected branch resets it to c3.
        if (data.getType() == 1) {
            holder.setText(R.id.tv_cuoti_count, data.getWrongQuestionSum() + "");
            holder.setTextColor(R.id.tv_cuoti_count, context, R.color.c3);
            holder.setBackground(R.id.tv_cuoti_count, null);
        } else {
            holder.setTextColor(R.id.tv_cuoti_count, context, R.color.c_87);
            // A summary appears only when the item is selected with a count above zero. Status 2
            // uses the image-count text; otherwise "print_pdf_wrong" picks the wrong-question
            // wording and any other print type picks the right-question wording.
            if (data.isSelect() && data.getSelectCount() > 0) {
                holder.setBackground(R.id.tv_cuoti_count, null);
                if (data.getQuestionStatus() == 2) {
                    holder.setText(R.id.tv_cuoti_count, String.format(context.getString(R.string.has_print_image_count),
                            data.getSelectCount()));
                } else {
                    if (data.getPrintType().equals("print_pdf_wrong"))
                        holder.setText(R.id.tv_cuoti_count, String.format(context.getString(R.string.has_print_wrong_question),
                                data.getSelectCount()));
                    else {
                        holder.setText(R.id.tv_cuoti_count, String.format(context.getString(R.string.has_print_right_question),
                                data.getSelectCount()));
                    }
                }
            } else {
                // Clearing the text and resetting color and background means no earlier summary
                // stays on the view.
                holder.setText(R.id.tv_cuoti_count, "");
                holder.setTextColor(R.id.tv_cuoti_count, context, R.color.c3);
                holder.setBackground(R.id.tv_cuoti_count, null);
            }
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final PCuotiData a, final int position) {
        holder.setViewClickListener(R.id.rl_cuoti_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The knowledge alias is carried in the intent's type field rather than as an
                // extra.
                intent.setType(a.getKnowledgeAlias());
                ArrayList<PCuotiData.KnowHowDetailList> knowHowDetailList = new ArrayList<>();
                if (a.getKnowHowDetailList() != null && a.getKnowHowDetailList().size() > 0) {
                    for (JsonElement j : a.getKnowHowDetailList()) {
                        PCuotiData.KnowHowDetailList k =
                                gson.fromJson(j, PCuotiData.KnowHowDetailList.class);
                        knowHowDetailList.add(k);
                    }
                }
                intent.putParcelableArrayListExtra("cuoti_detail_data", knowHowDetailList);
                // Empty or null dates are sent as "", so these two extras are never null.
                intent.putExtra("start_time", TextUtils.isEmpty(startTime) ? "" : startTime);
                intent.putExtra("end_time", TextUtils.isEmpty(endTime) ? "" : endTime);
                // Sent as stored, so it is null if setDateRange was never called.
                intent.putExtra("cuoti_year", year);
                intent.putExtra("cuoti_time_time", timeType);
                if (a.getType() == 1) {
                    intent.putExtra("current_child", childInfo);
                    intent.putExtra("from_cuoti", true);
                    intent.putExtra("cuoti_type", "1");
                    intent.setClass(context, PCuotiDetailActivity.class);
                    context.startActivity(intent);
                } else {
                    intent.setClass(context, PSelectPrintImageActivity.class);
                    intent.putExtra("cuoti_id", a.getId());
                    intent.putExtra("errorRate", a.getErrorRate());
                    intent.putExtra("howDetailSortIdStr", a.getHowDetailSortIdStr());
                    intent.putExtra("moduleName", a.getModuleName());
                    intent.putExtra("cuoti_status", a.getQuestionStatus());
                    intent.putExtra("print_pdf", a.getPrintType());
                    // The cast requires context to be an Activity for startActivityForResult.
                    final Activity activity = (Activity) context;
                    intent.putExtra("select_positon", position);
                    // selectedImages is indexed by adapter position: for position 3 it needs at
                    // least 4 entries, otherwise the tap returns and nothing opens. When it is
                    // null or empty, the screen opens without stored images.
                    if (selectedImages != null && selectedImages.size() > 0) {
                        if (position > selectedImages.size() - 1) {
                            return;
                        }
                        ArrayList<SelectImageData> images = selectedImages.get(position);
                        SSApplication.getInstance().setSelectedImages(images);
                    }
                    activity.startActivityForResult(intent, 7005);
                }
            }
        });
    }

    /**
     * Kept by reference and read at tap time, so later changes to the list affect the next tap.
     */
    public void setSelectedImages(List<ArrayList<SelectImageData>> selectedImages) {
        this.selectedImages = selectedImages;
    }

    /**
     * Read when a row is tapped, not when it is bound, so new values reach the next opened screen
     * without rebinding.
     */
    public void setDateRange(String start, String end, String defaultYear) {
        startTime = start;
        endTime = end;
        year = defaultYear;
    }

    public void setTimeType(int type) {
        timeType = type;
    }
}
