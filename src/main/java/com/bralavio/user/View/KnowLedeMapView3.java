/*
 * A custom view that draws a hierarchical map as nested circles: one root circle at the view
 * centre plus a pan offset, with each node's children placed evenly on an orbit around it,
 * recursively. Child nodes are rebuilt from each node's JSON sub-model with Gson on every draw,
 * and their tier is the parent's plus one. Touches are hit-tested inside the draw pass against the
 * last touch point, so a tap selects a node and a redraw highlights it. Dragging pans, and
 * pinching shrinks or grows every size. setPointLayout must be called before data is drawn, since
 * draw writes to the info panel it supplies.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Parent.Activity.PPointDetailActivity;
import com.bralavio.user.Parent.Data.PAtlasData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KnowLedeMapView3 extends View {
    private String rootName = "KnowLedeMapView";
    private Paint fillPaint; //填充
    private TextPaint textPaint; // 文本画笔
    private Paint strokePaint; //线
    private LinearLayout infoLayout; // 信息布局
    private LinearLayout detailButton; // 详细信息按钮
    private Context context;
    private TextView nameView;
    /**
     * Pan offset in pixels, accumulated from single-finger drags and added to the view centre when
     * the root is placed.
     */
    private float offsetX;
    private float offsetY;
    private int centerX;
    private int centerY;
    /**
     * Last touch position, kept after the finger lifts; every later draw hit-tests nodes against
     * it.
     */
    private float touchX, touchY;
    /**
     * Ratio of the current to the previous finger spacing, not a running total; each pinch move
     * multiplies all sizes by it again.
     */
    float scale = 1F;
    private Gson gson;
    private PAtlasData pointData;
    /**
     * Node whose tier and name decide highlighting; child objects are rebuilt each draw, so
     * selection survives redraws only through this reference.
     */
    private PAtlasData selectedData;
    private float rootRadius;
    private float tierOneRadius;
    private float tierTwoRadius;
    private float tierThreeRadius;

    /**
     * Orbit values are distances from a parent's centre to its children's centres, in pixels, and
     * the tier-one orbit is the widest.
     */
    private float tierOneOrbit;
    private float tierTwoOrbit;
    private float tierThreeOrbit;
    private float defaultOrbit;
    private float orbitPadding;
    private float labelTextSize;
    private float tierOneTextSize;
    private float tierTwoTextSize;
    private float tierThreeTextSize;
    private float nodeGap;
    private float labelGap;
    /**
     * 文本大小
     */
    private float baseTextSize;

    public KnowLedeMapView3(Context context) {
        this(context, null);
    }

    public KnowLedeMapView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowLedeMapView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gson = new Gson();
        // Sizes must be set before the paints, because initPaints converts baseTextSize into the
        // text size.
        initSizes(context); // initialize radius, gaps, textSize sizes
        initPaints(context);
    }

    /**
     * 计算两个手指之间的距离
     */
    private float fingerSpacing(MotionEvent event) {
        // Straight-line distance between the first two pointers, e.g. pointers at (0,0) and (3,4)
        // give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Radii, orbits and the tier text sizes are used as raw pixels when drawing; only baseTextSize
     * is converted from sp.
     */
    private void initSizes(Context context) {
        //root 半径
        rootRadius = 240F;
        //一级半径
        tierOneRadius = 150F;
        //二级半径
        tierTwoRadius = 90F;
        //三级半径
        tierThreeRadius = 60F;
        //一级轨道
        tierOneOrbit = 2600F;
        //二级轨道
        tierTwoOrbit = 1000F;
        //三级轨道
        tierThreeOrbit = 210F;
        //默认轨道
        defaultOrbit = 45F;
        //轨道之间的间隙
        orbitPadding = 90F;
        //文本大小
        labelTextSize = 120F;
        //一级文展大小
        tierOneTextSize = 45F;
        //二级文本大小
        tierTwoTextSize = 24F;
        //三级文本大小
        tierThreeTextSize = 18F;
        //节点间隙
        nodeGap = 90F;
        //节点间隙
        labelGap = 60F;
        // 显示文本大小
        baseTextSize = 24F;
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context) {
        // Gives draw and getChildren a non-null selection to compare against before any node is
        // tapped.
        selectedData = new PAtlasData(rootName);
        this.context = context;
        textPaint = new TextPaint();
        // 文本要填充 文｜ 描边
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(context.getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);
        // 更多圆圈画笔
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.new_green));
        fillPaint.setAntiAlias(true);
        // set text size for both the fill paint and the text paint
        fillPaint.setTextSize(DisplayUtils.sp2px(context, baseTextSize));
        textPaint.setTextSize(DisplayUtils.sp2px(context, baseTextSize));
        // 线画笔
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(context.getResources().getColor(R.color.crayfish));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DisplayUtils.dp2px(getContext(), 1F));
    }

    /**
     * Multiplies every size by the pinch ratio and clamps it from below only, so repeated
     * shrinking stops at the floors, e.g. rootRadius 240 at 0.5 gives 120, then 60, then 48
     * instead of 30; growing has no upper limit.
     */
    private void setScale(float scale) {
        rootRadius = rootRadius * scale;
        if (rootRadius < 48) rootRadius = 48;
        tierOneRadius = tierOneRadius * scale;
        if (tierOneRadius < 30) tierOneRadius = 30;
        tierTwoRadius = tierTwoRadius * scale;
        if (tierTwoRadius < 18) tierTwoRadius = 18;
        tierThreeRadius = tierThreeRadius * scale;
        if (tierThreeRadius < 12) tierThreeRadius = 12;

        tierOneOrbit = tierOneOrbit * scale;
        if (tierOneOrbit < 520) tierOneOrbit = 520;
        tierTwoOrbit = tierTwoOrbit * scale;
        if (tierTwoOrbit < 200) tierTwoOrbit = 200;
        tierThreeOrbit = tierThreeOrbit * scale;
        if (tierThreeOrbit < 42) tierThreeOrbit = 42;
        defaultOrbit = defaultOrbit * scale;
        if (defaultOrbit < 9) defaultOrbit = 9;
        orbitPadding = orbitPadding * scale;
        if (orbitPadding < 6) orbitPadding = 6;
        labelTextSize = labelTextSize * scale;
        if (labelTextSize < 24) labelTextSize = 24;
        tierOneTextSize = tierOneTextSize * scale;
        if (tierOneTextSize < 9) tierOneTextSize = 9;
        tierTwoTextSize = tierTwoTextSize * scale;
        if (tierTwoTextSize < 6) tierTwoTextSize = 6;
        tierThreeTextSize = tierThreeTextSize * scale;
        if (tierThreeTextSize < 3) tierThreeTextSize = 3;

        nodeGap = nodeGap * scale;
        if (nodeGap < 18) nodeGap = 18;
        labelGap = labelGap * scale;
        if (labelGap < 12) labelGap = 12;
        baseTextSize = baseTextSize * scale;
        if (baseTextSize < 7) baseTextSize = 7;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (pointData == null)
            return;
        // Root centre is the view centre shifted by the pan offset, truncated to whole pixels.
        int drawX = (int) (centerX + offsetX);
        int drawY = (int) (centerY + offsetY);
        // Hit test uses the circle's square bounding box, so a touch just outside the circle near
        // a corner still selects the root.
        if (touchX > drawX - rootRadius && touchX < drawX + rootRadius && touchY > drawY - rootRadius && touchY < drawY + rootRadius) {
            selectedData = pointData;
        }

        // Nodes are matched by tier and name, so two nodes sharing both are treated as the same
        // selection.
        if (selectedData.getTier() == pointData.getTier() && selectedData.getName().equals(pointData.getName())) {
            fillPaint.setColor(context.getResources().getColor(R.color.new_yellow));
        } else
            fillPaint.setColor(context.getResources().getColor(R.color.new_green));
        float radius = rootRadius;
        canvas.drawCircle(drawX, drawY, radius, fillPaint);

        textPaint.setTextSize(labelTextSize);
        drawLabel(canvas, pointData.getName(), drawX, drawY, textPaint, radius);
        // Root children are drawn after the root so their lines and circles sit on top of it, and
        // each child's hit test can replace the selection set just above.
        drawOrbit(pointData.getName(), canvas, drawX, drawY, getChildren(pointData), radius);
        // Info panel is refreshed after the whole tree is drawn, so it reflects the last node hit
        // in this pass.
        if (selectedData.isSelect()) {
            infoLayout.setVisibility(View.VISIBLE);
            nameView.setText(selectedData.getName());
            // Detail button is hidden for nodes without an id, matching the guard in the click
            // handler.
            if (TextUtils.isEmpty(selectedData.getId())) {
                detailButton.setVisibility(View.GONE);
            } else
                detailButton.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre is recomputed on every resize; the pan offset is kept, so the root stays shifted
        // by the same amount.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
    }

    /**
     * 轨道
     */
    private void drawOrbit(String label, Canvas canvas, float orbitCenterX, float orbitCenterY, List<PAtlasData> children, float parentRadius) {
        int count = children.size();
        // With no children the loop does not run; callers below only recurse when a node has
        // children.
        float angle = 360f / count;
        boolean shouldExpandRadius = count > 8 ? true : false;
        // 1、2、4 个节点时旋转步进角度
        if (count == 1 || count == 2 || count == 4) {
            // Adds 45 degrees to the step: two children get step 225 and sit at -90 and 135
            // degrees; four get step 135 and sit at -90, 45, 180 and 315; a single child stays at
            // -90.
            angle = (angle + 45) % 360;
        }
        for (int i = 0; i < count; i++) {
            PAtlasData data = children.get(i);
            float orbitRadius = defaultOrbit;
            float tierRadius = tierThreeRadius;
            int tier = data.getTier();
            float startAngle = -90f;
            float viewAngle;
            float cx;
            float cy;
            float ox;
            float oy;
            float x;
            float y;

            // Angles start at -90, so the first child is drawn straight above its parent (canvas y
            // grows downward).
            viewAngle = i * angle + startAngle;
            // Tiers deeper than three share the tier-three look; a tier of zero or less falls to
            // the default branch with the shortest orbit.
            if (tier > 3)
                tier = 3;
            switch (tier) {
                case 1:
                    fillPaint.setColor(context.getResources().getColor(R.color.line_green));
                    textPaint.setTextSize(tierOneTextSize);
                    orbitRadius = tierOneOrbit;
                    tierRadius = tierOneRadius;
                    break;
                case 2:
                    fillPaint.setColor(context.getResources().getColor(R.color.k_gray_500));
                    textPaint.setTextSize(tierTwoTextSize);
                    orbitRadius = tierTwoOrbit;
                    tierRadius = tierTwoRadius;
                    break;
                case 3:
                    fillPaint.setColor(context.getResources().getColor(R.color.crayfish));
                    textPaint.setTextSize(tierThreeTextSize);
                    orbitRadius = tierThreeOrbit;
                    tierRadius = tierThreeRadius;
                    break;
                default:
                    fillPaint.setColor(context.getResources().getColor(R.color.crayfish));
                    textPaint.setTextSize(tierThreeTextSize);
                    orbitRadius = defaultOrbit;
                    tierRadius = tierThreeRadius;
                    break;
            }
            if (shouldExpandRadius) {

                // With more than eight children, even-indexed ones are pushed out by orbitPadding
                // so neighbouring circles and labels alternate between two rings.
                if (i % 2 == 0) {
                    // 偶数
                    cx = (float) (orbitCenterX + (orbitPadding + orbitRadius) * Math.cos(viewAngle  * Math.PI / 180f));
                    cy = (float) (orbitCenterY + (orbitPadding + orbitRadius) * Math.sin(viewAngle * Math.PI / 180f));
                } else {
                    // 基数
                    cx = (float) (orbitCenterX + orbitRadius * Math.cos(viewAngle * Math.PI / 180f));
                    cy = (float) (orbitCenterY + orbitRadius * Math.sin(viewAngle * Math.PI / 180f));
                }
            } else {
                cx = (float) (orbitCenterX + orbitRadius * Math.cos(viewAngle * Math.PI / 180f));
                cy = (float) (orbitCenterY + orbitRadius * Math.sin(viewAngle * Math.PI / 180f));
            }
            // Connector starts on the parent's circle edge along the child's angle.
            ox = (float) (orbitCenterX + parentRadius * Math.cos(viewAngle * Math.PI / 180f));
            oy = (float) (orbitCenterY + parentRadius * Math.sin(viewAngle * Math.PI / 180f));
            // Connector ends on the child's edge facing the parent, so the line runs only through
            // the gap between the circles.
            x = (float) (cx - tierRadius * Math.cos(viewAngle * Math.PI / 180f));
            y = (float) (cy - tierRadius * Math.sin(viewAngle * Math.PI / 180f));
            // A hit marks this node selected; if several boxes overlap the touch, the last one
            // drawn wins.
            if (touchX > cx - tierRadius && touchX < cx + tierRadius && touchY > cy - tierRadius && touchY < cy + tierRadius) {
                data.setSelect(true);
                selectedData = data;
            }
            // Yellow overrides the tier colour set above, for either a fresh hit or a match made
            // in getChildren.
            if (data.isSelect()) {
                fillPaint.setColor(context.getResources().getColor(R.color.new_yellow));
            }
            canvas.drawLine(ox, oy, x, y, strokePaint);
            canvas.drawCircle(cx, cy, tierRadius, fillPaint);
            drawLabel(canvas, data.getName(), cx, cy, textPaint, tierRadius);
            // Recursion places grandchildren around this child's centre, using the child's radius
            // as the connector's start.
            if (getChildren(data).size() > 0) {
                drawOrbit(data.getName(), canvas, cx, cy, getChildren(data), tierRadius);
            }
        }


    }

    /**
     * 文本太长显示
     */
    private void drawLabel(Canvas canvas, String text, float cx, float cy, TextPaint paint, float radius) {
        // Names longer than five characters are cut, e.g. a seven-character name shows its first
        // five followed by "...".
        int newLength = 5;
        String displayName;
        if (text.length() > newLength) {
            displayName = text.substring(0, newLength) + "...";
        } else {
            displayName = text;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.TRANSPARENT);

        // Fixed 800 by 400 pixel box centred on the node; it is drawn transparent and only its
        // centre is used to place the text.
        RectF rectF = new RectF(cx - 200 * 2, cy - 100 * 2, cx + 200 * 2, cy + 100 * 2);
        canvas.drawRect(rectF, bgPaint);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        // Moves the baseline so the glyphs' full height is centred on the node, using (bottom -
        // top) / 2 - bottom.
        float offY = fontTotalHeight / 2 - fontMetrics.bottom;
        float newY = rectF.centerY() + offY;
        canvas.drawText(displayName, rectF.centerX(), newY, paint);
    }

    /**
     * 直接获取子对象
     */
    private List<PAtlasData> getChildren(PAtlasData data) {
        List<PAtlasData> datas = new ArrayList<>();
        // A null or non-array sub-model yields an empty list, which makes the node a leaf.
        if (data.getSubModel() != null && data.getSubModel().isJsonArray()) {
            Iterator<JsonElement> iterator = data.getSubModel().getAsJsonArray().iterator();
            while (iterator.hasNext()) {
                JsonElement element = iterator.next();
                PAtlasData pAtlasData = gson.fromJson(element, PAtlasData.class);
                // Tier comes only from depth, overriding any tier in the JSON.
                pAtlasData.setTier(data.getTier() + 1);
                // Restores the highlight on the fresh object when it matches the stored selection
                // by tier and name.
                if (selectedData.getTier() == pAtlasData.getTier()
                        && selectedData.getName().equals(pAtlasData.getName()))
                    pAtlasData.setSelect(true);
                else
                    pAtlasData.setSelect(false);
                datas.add(pAtlasData);
            }
        }
        return datas;
    }

    float touchDeltaX;
    float touchDeltaY;
    private float lastSpacing;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One pointer pans; two or more pointers zoom and never pan.
        switch (event.getPointerCount()) {
            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only records the point and redraws; selection happens in draw through
                        // the hit tests.
                        touchX = event.getX();
                        touchY = event.getY();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Pans by the change since the last event, then stores the new point, so
                        // the node under a dragging finger can also become selected.
                        touchDeltaX = event.getX() - touchX;
                        touchDeltaY = event.getY() - touchY;
                        offsetX += touchDeltaX;
                        offsetY += touchDeltaY;
                        touchX = event.getX();
                        touchY = event.getY();
                        invalidate();
                        break;
                    default:
                        break;
                }
                break;
            default:
                // two or more fingers: pinch zoom
                switch (event.getActionMasked()) {
                    // Spacing is recorded when a second finger lands, so the first zoom ratio is
                    // measured from that moment.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastSpacing = fingerSpacing(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currSpacing = fingerSpacing(event);
                        float thirdDelta = (currSpacing / lastSpacing);
                        // Ratios below 0.2 are raised to 0.2; a ratio of 4 or more, or exactly
                        // 0.2, leaves the previous scale, which is applied again.
                        if (thirdDelta > 0.2F && thirdDelta < 4F) {
                            scale = thirdDelta;
                        } else if (thirdDelta < 0.2F) {
                            scale = 0.2F;
                        }
                        setScale(scale);
                        // Storing the new spacing makes each ratio step-to-step, so gradual
                        // pinches compound through setScale.
                        lastSpacing = currSpacing;
                        invalidate();
                        break;
                    default:
                        break;
                }
                break;
        }
        // Consumes every event, so the view keeps receiving the move events that drag and pinch
        // need.
        return true;
    }

    public void setData(PAtlasData pointData) {
        // Redraw makes the new root appear at once; sizes and pan offset are not reset.
        this.pointData = pointData;
        invalidate();
    }

    public void setPointLayout(LinearLayout informationLayout) {
        infoLayout = informationLayout;
        nameView = informationLayout.findViewById(R.id.setVll);
        detailButton = infoLayout.findViewById(R.id.userMeal);
        detailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for the current selection only when it has an id,
                // passing its id and name as extras.
                if (!TextUtils.isEmpty(selectedData.getId())) {
                    Intent intent = new Intent(context, PPointDetailActivity.class);
                    // Intent type carries the root's name, not the selected node's.
                    intent.setType(pointData.getName());
                    intent.putExtra("point_id", selectedData.getId());
                    intent.putExtra("point_name", selectedData.getName());
                    context.startActivity(intent);
                }
            }
        });
    }
}
