/*
 * Shows a child's knowledge points as a list, and each point can expand into its homework details
 * and their pictures. The activity reads a JSON array string from the launching intent, parses
 * each element into PKnowledgeData and hands the list to an outer adapter. For each row, that
 * adapter parses the row's count map and its work-detail array with the shared Gson instance. It
 * then builds a nested vertical list whose rows each build a horizontal picture strip, and tapping
 * a picture opens it in the shared image previewer. onCreate must set the context and Gson fields
 * and call initViews before loadData, because loadData and every bind rely on them.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.PKnowledgeData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ShowImageUtil;
import com.bralavio.user.adapter.SpaceItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//孩子知识点列表与详情页合一
public class PKnowledgeDetailActivity extends BaseActivity {

    /**
     * Set to the activity itself in onCreate; the nested adapters use it for their base class, dp
     * conversion and layout managers.
     */
    private Context context;
    private ShowImageUtil imagePreviewer;
    /**
     * One Gson instance does all parsing, both in loadData and in every adapter bind.
     */
    private Gson ownGson;
    private RecyclerView recyclerView;
    /**
     * Raw JSON text of the knowledge-point array taken from the intent extra; it is null if the
     * extra is absent.
     */
    private String subject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pknowledge_detail);

        context = this;
        ownGson = new Gson();
        subject = getIntent().getStringExtra("PSubjectFagment");

        // initViews must run first, since it creates the recyclerView that loadData gives an
        // adapter and the previewer used by picture clicks.
        initViews();

        loadData();
    }



    //初始化
    private void initViews() {
        recyclerView = findViewById(R.id.recycle);
        // 5 dp is converted to pixels for the current screen, e.g. 15 px at a density of 3.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(context, 5)));//设置间距
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // A single previewer is created here and shared by every picture row.
        imagePreviewer = new ShowImageUtil(context);
    }



    // 解析传入的知识点数据
    private void loadData() {
        // A null subject gives null here, and non-array JSON fails the check below, so both cases
        // end in an empty list rather than no adapter.
        JsonElement dataOfWeiTiShu = ownGson.fromJson(subject, JsonElement.class);
        List<PKnowledgeData> datas = new ArrayList<>();
        if (dataOfWeiTiShu != null && dataOfWeiTiShu.isJsonArray()) {

            for (JsonElement je : dataOfWeiTiShu.getAsJsonArray()) {
                // Each element is written back to text and parsed into a PKnowledgeData, keeping
                // the array's order so row positions match the source.
                PKnowledgeData detail = ownGson.fromJson(je.toString(), PKnowledgeData.class);
                datas.add(detail);
            }
        }
        // The adapter is set even for an empty list, which leaves the screen blank.
        PKnowledgeAdapter adapter = new PKnowledgeAdapter(context, datas);
        recyclerView.setAdapter(adapter);
    }



    // 外层适配器
    private class PKnowledgeAdapter extends BaseAdapter2<PKnowledgeData> {

        /**
         * Outer level with one row per knowledge point, inflated from item_pknowledge; each bind
         * parses that row's nested JSON again.
         */
        public PKnowledgeAdapter(Context context, List<PKnowledgeData> datas) {
            super(context, R.layout.item_pknowledge, datas);
        }

        //绑定数据
        @Override
        public void bindItemData(BaseViewHolder holder, final PKnowledgeData data, int position) {


            //作业与错题数量组成的map
            HowCounts map = ownGson.fromJson(data.getMap(), HowCounts.class);

            holder.setText(R.id.subject, data.getHowName()); //知识点

            // The count goes through String.format with the P_WorkCount resource as the pattern,
            // so that resource needs one placeholder suited to an int; the same holds for
            // P_WordBookCount below.
            holder.setText(R.id.paycount, String.format(getString(R.string.P_WorkCount), map.getZuoyeCount())); //作业数

            holder.setText(R.id.payocc, String.format(getString(R.string.P_WordBookCount), map.getCuotiCount())); // 错题数


           // 作业列表相关数据
            final RecyclerView recyclerViewInner = holder.getView(R.id.workdetails);
            // Rows are recycled and rebound, so the spacing decoration is added only on the first
            // bind; otherwise each rebind would stack one more decoration.
            if (recyclerViewInner.getItemDecorationCount() == 0) {
                recyclerViewInner.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(context, 5)));//设置间距
            }
            recyclerViewInner.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

            // 解析workhowdetails
            JsonElement workdetailsArray = data.getWorkHowDetailsList();
            List<WorkDetail> workdetails = new ArrayList<>();
            // A missing or non-array workHowDetailsList leaves the list empty, which hides the
            // inner list below.
            if (workdetailsArray != null && workdetailsArray.isJsonArray()) {
                for (JsonElement je : workdetailsArray.getAsJsonArray()) {
                    WorkDetail detail = ownGson.fromJson(je, WorkDetail.class);
                    workdetails.add(detail);
                }
            }

            // With details, a fresh adapter replaces the old one on every bind; with none, the
            // list is hidden but keeps its previous adapter.
            if (workdetails.size() > 0) {
                WorkDetailAdapter adapter = new WorkDetailAdapter(workdetails);
                recyclerViewInner.setAdapter(adapter);
                holder.setVisibility(R.id.workdetails,View.VISIBLE);
            }else {
                holder.setVisibility(R.id.workdetails,View.GONE);
            }
        }

        //设置点击事件
        @Override
        public void bindItemView(final BaseViewHolder holder, PKnowledgeData data, int position) {

            // Toggles the workdetails_layout container, which is separate from the workdetails
            // list whose visibility bindItemData sets from the data; the arrow icon follows the
            // container.
            holder.setViewClickListener(R.id.open_or_close, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container is looked up from the holder at click time, so the click acts
                    // on whatever row the holder shows then.
                    final View innerview = holder.getView(R.id.workdetails_layout);
                    //列表是展开的
                    if (innerview.getVisibility() == View.VISIBLE) {
                        innerview.setVisibility(View.GONE);
                        // icon_07002 marks the collapsed state and icon_07004 marks the expanded
                        // one.
                        holder.setImageResource(R.id.open_or_close, R.drawable.icon_07002);
                    }
                    //列表是折叠的
                    else {
                        innerview.setVisibility(View.VISIBLE);
                        holder.setImageResource(R.id.open_or_close, R.drawable.icon_07004);
                    }
                }
            });
        }





        /**
         * 作业和错题详情
         */
        class WorkDetailAdapter extends BaseAdapter2<WorkDetail> {

            /**
             * Middle level with one row per work detail, inflated from item_work_detail, showing
             * the module name and a picture strip.
             */
            public WorkDetailAdapter(List<WorkDetail> workDetails) {
                super(PKnowledgeDetailActivity.this.context, R.layout.item_work_detail, workDetails);

            }

            @Override
            public void bindItemData(BaseViewHolder holder, WorkDetail data, int position) {

                holder.setText(R.id.module,data.getModule());

                final RecyclerView picRecycle = holder.getView(R.id.pics);
                if (picRecycle.getItemDecorationCount() == 0) {
                    // As with the outer rows, the decoration is added only once per recycled view.
                    picRecycle.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(context, 5)));
                }
                // Horizontal, so pictures scroll sideways inside the vertical detail list.
                picRecycle.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                JsonElement jsonElement = data.getImgList();


                // The split line and picture strip show only when imgList is a non-empty JSON
                // array; in every other case both are set to GONE, so a recycled row never keeps
                // another detail's pictures visible.
                if (jsonElement != null && jsonElement.isJsonArray()) {
                    JsonArray pics = jsonElement.getAsJsonArray();
                    if(pics.size()>0){
                        //有图片
                        List<PictureInfo> pictureInfoList = new ArrayList<>();
                        for (JsonElement je : pics) {
                            // Each element is parsed directly from its JsonElement into a
                            // PictureInfo holding a path.
                            PictureInfo detail = ownGson.fromJson(je, PictureInfo.class);
                            pictureInfoList.add(detail);
                        }
                        if (pictureInfoList.size() > 0) {
                            PictureAdapter adapter = new PictureAdapter(pictureInfoList);
                            picRecycle.setAdapter(adapter);
                            holder.setVisibility(R.id.split,View.VISIBLE);
                            holder.setVisibility(R.id.pics,View.VISIBLE);
                        }else{
                            //隐藏分隔线与图片列表
                            holder.setVisibility(R.id.split,View.GONE);
                            holder.setVisibility(R.id.pics,View.GONE);
                        }
                    }else {
                        //隐藏分隔线与图片列表
                        holder.setVisibility(R.id.split,View.GONE);
                        holder.setVisibility(R.id.pics,View.GONE);
                    }


                }else {
                    //隐藏分隔线与图片列表
                    holder.setVisibility(R.id.split,View.GONE);
                    holder.setVisibility(R.id.pics,View.GONE);
                }

            }

            @Override
            public void bindItemView(final BaseViewHolder holder, WorkDetail data, int position) {
            }
        }


        /**
         * picture list
         */
        class PictureAdapter extends BaseAdapter2<PictureInfo> {

            /**
             * Innermost level with one thumbnail per picture, inflated from item_picture.
             */
            public PictureAdapter(List<PictureInfo> pictureInfos) {
                super(PKnowledgeDetailActivity.this.context, R.layout.item_picture, pictureInfos);
            }

            @Override
            public void bindItemData(BaseViewHolder viewHolder, PictureInfo data, int position) {
                // Loads the full address built by PictureInfo, not the raw path.
                viewHolder.setImageUrl(R.id.picture, data.getImageUrl());

            }

            @Override
            public void bindItemView(final BaseViewHolder holder, final PictureInfo data, int position) {
                holder.setViewClickListener(R.id.picture, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a thumbnail opens the same address in the activity-wide
                        // previewer.
                        imagePreviewer.showImage(data.getImageUrl());
                    }
                });
            }
        }


        //***********************照片详情实体*******************************
        class PictureInfo implements Serializable {


            /**
             * Relative image path from the JSON; getImageUrl appends it to a fixed base address
             * without adding a separator, so the path must bring its own leading slash.
             */
            private String path;

            public String getImageUrl() {
                return "https://img.edu-platform.example" + path;
            }

            @Override
            public String toString() {
                return path;
            }
        }


        //***********************作业详情实体*******************************
        class WorkDetail implements Serializable {
            /**
             * Gson fills each field from the JSON key of the same name; the adapters read module
             * and imgList, and toString prints all of them.
             */
            private String id;
            private String studentWorkId;
            private String workHowId;
            private String howDetailsId;
            private String name;
            private String manualName;
            private String num;
            private String yicuo;
            private String memorize;
            private String understanding;
            private String apply;
            private String duration;
            private String module;
            //图片路径列表
            private JsonElement imgList;

            /**
             * Kept as a raw JsonElement so its shape can be checked before it is parsed into
             * PictureInfo items.
             */
            public JsonElement getImgList() {
                return imgList;
            }


            public String getModule() {
                return module;
            }

            @Override
            public String toString() {
                return "id:" + id + ",studentWorkId:" + studentWorkId + ",workHowId:" + workHowId + ",howDetailsId:" + howDetailsId + ",name:" + name + ",manualName:" + manualName + ",num:" + num + ",yicuo:" + yicuo + ",memorize:" + memorize + ",understanding:" + understanding + ",apply:" + apply + ",duration:" + duration + ",module:" + module + ",imgList:" + imgList.toString();
            }
        }

        //***********************作业与错题数量实体*******************************
        class HowCounts implements Serializable {

            /**
             * Filled by Gson from the zuoyeCount and cuotiCount keys of the row's map JSON; if a
             * key is missing, its field stays at 0.
             */
            private int zuoyeCount;
            private int cuotiCount;

            public int getCuotiCount() {
                return cuotiCount;
            }

            public int getZuoyeCount() {
                return zuoyeCount;
            }


            @Override
            public String toString() {

                return "zuoyeCount:" + zuoyeCount + ",cuotiCount:" + cuotiCount;
            }
        }
    }

}
