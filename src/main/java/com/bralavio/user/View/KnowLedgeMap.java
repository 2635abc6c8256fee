/*
 * Draws a radial tree of PAtlasData nodes as a custom View, with the root at (offsetX, offsetY)
 * and each child set on a circle around its parent. Child nodes are rebuilt from each node's JSON
 * subModel with Gson on every draw. onTouchEvent turns touches into one-shot values: a tap point,
 * a drag delta in scrollX/scrollY, or a two-finger zoom step that setScale applies to every
 * radius, orbit and text size. draw() uses these values, hit-tests the tap against each node, and
 * resets them at the end. The chosen node is kept in selectedData and HighlightInfo and shown in
 * the layout given to setPointLayout, which must be set before any node is tapped.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Parent.Activity.PPointDetailActivity;
import com.bralavio.user.Parent.Data.PAtlasData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识图谱
 * <p/>
 * 单指拖动，双指缩放；点击节点后显示该知识点的信息。
 */
public class KnowLedgeMap extends View {

    /**
     * Real display size in pixels, set by the constructor. These fields are static, so every
     * instance uses the values from the most recently built one. They are used for clipping
     * circles and limiting drags.
     */
    private static int screenWidth, screenHeight;

    //已绘制节点坐标的边界，用于限制拖动范围
    private static float minX, minY, maxX, maxY;

    //根节点圆心坐标，初始为屏幕中心
    private int offsetX, offsetY;

    //本次绘制的平移量
    private float scrollX, scrollY;

    //当前缩放倍数
    float scale = 1;

    //双指缩放的中心点
    private PointF pinchCenter;

    /**
     * Stored by initPaints. Used for colour resources and for starting the detail activity.
     */
    private Context context;

    /**
     * Turns each element of a node's subModel array into a PAtlasData on every draw.
     */
    private Gson gson;

    /**
     * Position of the last ACTION_DOWN in view coordinates. A value within 0.1 of zero on either
     * axis counts as no tap, so the initial 0,0 never selects anything.
     */
    private float downX = 0, downY = 0;

    /**
     * Geometry of the selected node as it was last drawn. It is redrawn on frames where no tap hit
     * a node.
     */
    private HighlightInfo highlight;

    /**
     * Name given to the placeholder selection made in initPaints. The detail click refuses to open
     * a node with this name.
     */
    private final String rootName = "KnowLedgeMap";
    /**
     * Root node set by setData. draw returns right after super.draw while this is null.
     */
    private PAtlasData mapData;

    //手指当前选取的点信息
    private PAtlasData selectedData;


    //本次绘制中是否有节点被点中
    private static boolean hasSelection;

    //是否为单手
    private boolean isSingleFinger = true;

    //是否为点击（按下后尚未拖动或缩放）
    private boolean downType = true;

    /**
     * One paint shared by all labels. Its text size is changed for each tier just before each
     * drawLabel call.
     */
    private TextPaint textPaint;

    //连线和圆圈的画笔
    private Paint linePaint, fillPaint;

    //根节点和各层节点的圆圈半径
    private float centerRadius,
            tier1Radius, tier2Radius, tier3Radius;

    //各层节点到父节点圆心的距离
    private float tier1Orbit, tier2Orbit, tier3Orbit;

    //层级不在1~3时到父节点圆心的距离
    private float defaultOrbit;

    //子节点多于8个时，偶数位子节点额外外移的距离
    private float orbitGap;

    //文本的大小
    private float centerTextSize,
            tier1TextSize, baseTextSize, tier2TextSize, tier3TextSize;

    private float bubbleSize, labelSpacing;

    /**
     * Reference point for drag deltas. On each axis it only moves forward when that axis's delta
     * passes the threshold, so small moves add up until they are large enough.
     */
    private float lastTouchX, lastTouchY;
    float deltaX, deltaY;
    /**
     * Finger distance at the previous sample, finger distance now, and the absolute change between
     * them. draw uses that change to shift the root during a pinch.
     */
    private float startDistance, currentDistance, pinchOffset;
    /**
     * Views inside the layout passed to setPointLayout. They stay null until that method runs.
     */
    private TextView titleView;
    private LinearLayout infoLayout, detailLayout;

    public KnowLedgeMap(Context context) {
        this(context, null);
    }

    public KnowLedgeMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the real display metrics so the root starts at the centre of the whole physical
     * screen, not at the centre of the view bounds.
     */
    public KnowLedgeMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        offsetX = screenWidth / 2;
        offsetY = screenHeight / 2;

        // initSizes must run first, because initPaints reads baseTextSize to set the initial text
        // sizes.
        initSizes(context);
        initPaints(context);
    }

    /**
     * Lays out one sibling list around its parent. For each child it picks a colour and size by
     * tier, places it, hit-tests the tap, and draws the connecting line, the circle and the label.
     * It then records the highlight and the bounds, and recurses into the child's own children.
     * For example, 3 children give a 120° step and angles -90°, 30° and 150°, so the first child
     * sits straight above the parent.
     */
    private void drawChildren(String parentName, Canvas canvas, float parentCenterX, float parentCenterY, List<PAtlasData> tier, float parentR) {

        int size = tier.size();
        boolean hasDarkLine = true;
        // With an empty list this float division gives Infinity, but the loop body never runs.
        float degree = (360.0F / size);

        // Above 8 siblings, the even-index children are pushed out by orbitGap so neighbouring
        // labels are staggered.
        if (size > 8) {
            hasDarkLine = true;
        } else {
            hasDarkLine = false;
        }
        // Sets the step for 1, 2 or 4 siblings to the base step plus 45° (mod 360). For example, 2
        // children use a 225° step, which gives angles -90° and 135°. One child stays at -90°.
        if (size == 1 || size == 2 || size == 4) {
            degree = (degree + 45) % 360;
        }
        for (int i = 0; i < size; i++) {
            PAtlasData child = tier.get(i);

            int tierIndex = child.getTier();
            // Subtracting 90 makes index 0 point upward, since screen y grows downward.
            float currentDegree = (degree * i) - 90;

            float currentY = 0, currentX = 0;
            float orbitRadius = 0, nodeR = 0;
            // Tiers above 3 are clamped to 3, so the default branch is reached only for tier
            // values below 1.
            if (tierIndex > 3) {
                tierIndex = 3;
            }
            switch (tierIndex) {
                case 1:
                    //设置圈
                    fillPaint.setColor(context.getResources().getColor(R.color.orbit_tier_one));
                    //设置大小
                    textPaint.setTextSize(tier1TextSize);
                    orbitRadius = tier1Orbit;
                    nodeR = tier1Radius;
                    break;
                case 2:
                    fillPaint.setColor(context.getResources().getColor(R.color.orbit_tier_two));
                    textPaint.setTextSize(tier2TextSize);
                    orbitRadius = tier2Orbit;
                    nodeR = tier2Radius;
                    break;
                case 3:
                    fillPaint.setColor(context.getResources().getColor(R.color.orbit_tier_three));
                    textPaint.setTextSize(tier3TextSize);
                    orbitRadius = tier3Orbit;
                    nodeR = tier3Radius;
                    break;
                default:
                    fillPaint.setColor(context.getResources().getColor(R.color.orbit_tier_three));
                    textPaint.setTextSize(tier3TextSize);
                    orbitRadius = defaultOrbit;
                    nodeR = tier3Radius;
                    break;
            }

            // The polar-to-screen conversion uses the parent's centre plus orbit times cos/sin of
            // the angle in radians.
            if (hasDarkLine) {
                if (i % 2 == 0) {
                    currentX = (float) (parentCenterX + (orbitRadius + orbitGap) * Math.cos(currentDegree * Math.PI / 180));
                    currentY = (float) (parentCenterY + (orbitRadius + orbitGap) * Math.sin(currentDegree * Math.PI / 180));
                } else {
                    currentX = (float) (parentCenterX + orbitRadius * Math.cos(currentDegree * Math.PI / 180));
                    currentY = (float) (parentCenterY + orbitRadius * Math.sin(currentDegree * Math.PI / 180));
                }
            } else {
                currentX = (float) (parentCenterX + orbitRadius * Math.cos(currentDegree * Math.PI / 180));
                currentY = (float) (parentCenterY + orbitRadius * Math.sin(currentDegree * Math.PI / 180));
            }
            //attention: 连线起点，父节点圆周上朝向当前节点的点
            float startX = (float) (parentCenterX + parentR * Math.cos(currentDegree * Math.PI / 180));
            // For example, with parentR 240 and angle -90°, the line starts at (parentX, parentY -
            // 240), the top of the parent circle.
            float startY = (float) (parentCenterY + parentR * Math.sin(currentDegree * Math.PI / 180));

            //attention: 连线终点，当前节点圆周上朝向父节点的点
            float endX = (float) (currentX - (nodeR * Math.cos(currentDegree * Math.PI / 180)));
            float endY = (float) (currentY - (nodeR * Math.sin(currentDegree * Math.PI / 180)));


            //attention：判定当前手指位置是否在某个节点内部
            if (downType && Math.abs(downX) > 0.1 && Math.abs(downY) > 0.1) {
                if (downX > currentX - nodeR && downX < currentX + nodeR &&
                        downY > currentY - nodeR && downY < currentY + nodeR) {
                    child.setSelect(true);
                    selectedData = child;
                    hasSelection = true;
                } else {
                    child.setSelect(false);
                }
            }
            // fillPaint is shared, so the highlight colour replaces the tier colour only for this
            // circle. The next child resets it in the switch above.
            if (child.isSelect()) {
                fillPaint.setColor(context.getResources().getColor(R.color.line_point_highlight));
            }
            //attention: 画两点之间的连线
            canvas.drawLine(startX, startY, endX, endY, linePaint);

            // The circle is skipped when this screen test judges the node off-screen. The line and
            // the label are drawn either way.
            if (!((currentX - nodeR > screenWidth) || (currentX + nodeR < -0.00001 && (currentY - nodeR > screenHeight) || (currentY + nodeR < -0.00001)))) {
                //attention: 画圈
                canvas.drawCircle(currentX, currentY, nodeR, fillPaint);
            }

            //attention: 知识点文本画在圆心上
            drawLabel(canvas, child.getName(), currentX, currentY, textPaint, nodeR);

            // Matches the selection by tier and name, not by identity, because child objects are
            // rebuilt on every frame. The highlight takes this frame's position, so it follows
            // drags and zooms.
            if (selectedData.getTier() ==child.getTier()&&selectedData.getName().equals(child.getName())) {

                float tSize = 0;
                tSize = tier3TextSize;
                // Uses the unclamped tier, so tiers above 3 keep tier3TextSize.
                if (child.getTier() == 1) {
                    tSize = tier1TextSize;
                }
                if (child.getTier() == 2) {
                    tSize = tier2TextSize;
                }
                if (child.getTier() == 3) {
                    tSize = tier3TextSize;
                }
                highlight.setLabel(currentX, currentY, nodeR, child.getName(), tSize);
            }

            //初始化最大值和最小值参考点
            if (minX > -0.00001 && minX < 0.00001 && maxX > -0.00001 && maxX < 0.00001 && minY > -0.00001 && minY < 0.00001 && maxY > -0.00001 && maxY < 0.00001) {
                maxX = currentX;
                minX = currentX;
                maxY = currentY;
                minY = currentY;
            }

            //更新边界，X左右，Y上下
            if (currentX < minX) {
                minX = currentX;
            }
            if (currentX > maxX) {
                maxX = currentX;
            }
            if (currentY < minY) {
                minY = currentY;
            }
            if (currentY > maxY) {
                maxY = currentY;
            }

            // Recursion depth follows the nesting of the JSON. Because getChildren makes fresh
            // objects, a selection flag set on a child lasts only for the current frame; draw
            // makes up for this by redrawing from HighlightInfo.
            List<PAtlasData> children = getChildren(child);
            if (children.size() > 0) {
                drawChildren(child.getName(), canvas, currentX, currentY, getChildren(child), nodeR);
            }
        }
    }

    //在圆心处居中绘制文本，超过5个字时截断
    private void drawLabel(Canvas canvas, String text, float centerX, float centerY, TextPaint textPaint, float circleRaduis) {
        if (text.length() > 5) {
            text = text.substring(0, 5) + "...";
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint rectPaint_ = new Paint();
        rectPaint_.setStyle(Paint.Style.FILL);
        rectPaint_.setColor(Color.TRANSPARENT);
        RectF rectf_ = new RectF(centerX - 400, centerY - 200, centerX + 400, centerY + 200);//左上角、右下角坐标
        canvas.drawRect(rectf_, rectPaint_);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // baseline到文本底部的距离
        float bottomDistance = fontMetrics.bottom;
        // 文本的总高度
        float lineToBaseDistance = bottomDistance - fontMetrics.top;
        // baseline到y轴的偏移量，让文本在矩形框中居中
        float extraDistance = (lineToBaseDistance / 2) - bottomDistance;
        float topDistance = rectf_.centerY() + extraDistance;
        canvas.drawText(text, rectf_.centerX(), topDistance, textPaint);
    }


    /**
     * Returns an empty list when subModel is null or not an array. Each parsed child's tier is set
     * to the parent's tier plus one.
     */
    private List<PAtlasData> getChildren(PAtlasData ldata) {
        List<PAtlasData> children = new ArrayList<>();
        if (ldata.getSubModel() != null && ldata.getSubModel().isJsonArray()) {
            for (JsonElement e : ldata.getSubModel().getAsJsonArray()) {
                PAtlasData child = gson.fromJson(e, PAtlasData.class);
                child.setTier(ldata.getTier() + 1);
                children.add(child);
            }
        }
        return children;
    }

    /**
     * All rendering happens here rather than in onDraw. The steps run in order: apply the drag,
     * apply the pinch shift, clear selection and bounds, draw the subtree, draw the root on top,
     * then update the info layout.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (mapData == null) {
            return;
        }

        // The drag delta is added once here and cleared at the end of this method, so a frame with
        // no new touch does not move the map.
        offsetX += scrollX;
        offsetY += scrollY;

        //设置xy轴的偏移位置

        if (pinchCenter != null) {
            if (offsetX < pinchCenter.x) {
                if (scale < 1) {
                    offsetX += (pinchOffset * 0.5);
                } else {
                    offsetX -= (pinchOffset * 0.5);
                }
            } else {
                if (scale < 1) {
                    offsetX -= (pinchOffset * 0.5);
                } else {
                    offsetX += (pinchOffset * 0.5);
                }
            }
            if (offsetY < pinchCenter.y) {

                if (scale < 1) {
                    offsetY += (pinchOffset * 0.5);
                } else {
                    offsetY -= (pinchOffset * 0.5);
                }
            } else {
                if (scale < 1) {
                    offsetY -= (pinchOffset * 0.5);
                } else {
                    offsetY += (pinchOffset * 0.5);
                }
            }
        }


        // Cleared before drawing so that hasSelection reflects only hits found in this frame.
        hasSelection = false;

        maxX = 0;
        minX = 0;
        maxY = 0;
        minY = 0;


        // Children are drawn first so that the root circle covers their lines.
        drawChildren(mapData.getName(), canvas, offsetX, offsetY, getChildren(mapData), centerRadius);


        //attention：判定当前手指位置是否在某个节点内部
        if (downType && Math.abs(downX) > 0.1 && Math.abs(downY) > 0.1) {
            if (downX > offsetX - centerRadius && downX < offsetX + centerRadius &&
                    downY > offsetY - centerRadius && downY < offsetY + centerRadius) {
                mapData.setSelect(true);
                selectedData = mapData;
                hasSelection = true;
            } else {
                mapData.setSelect(false);
            }
        }

        if (mapData.isSelect()) {
            fillPaint.setColor(context.getResources().getColor(R.color.line_point_highlight));

        } else {

            fillPaint.setColor(context.getResources().getColor(R.color.circle_point));
        }


        if (!((offsetX - centerRadius > screenWidth) || (offsetX + centerRadius < -0.00001 && (offsetY - centerRadius > screenHeight) || (offsetY + centerRadius < -0.00001)))) {
            //attention: 画圈
            canvas.drawCircle(offsetX, offsetY, centerRadius, fillPaint);
        }
        //attention: 知识点文本画在圆心上
        textPaint.setTextSize(centerTextSize);
        drawLabel(canvas, mapData.getName(), offsetX, offsetY,
                textPaint, centerRadius);

        if (selectedData.getTier() == mapData.getTier() && selectedData.getName().equals(mapData.getName())){
            highlight.setLabel(offsetX, offsetY, centerRadius, mapData.getName(),centerTextSize);
        }

        // A node was hit in this frame. Its name is shown, and the detail row appears only when
        // the node has a non-empty id.
        if (hasSelection) {
            if (selectedData != null && selectedData.isSelect()) {
                infoLayout.setVisibility(VISIBLE);

                titleView.setText(selectedData.getName());
                if (TextUtils.isEmpty(selectedData.getId())) {
                    detailLayout.setVisibility(GONE);
                } else {
                    detailLayout.setVisibility(VISIBLE);
                }
            } else {
                infoLayout.setVisibility(GONE);
            }
        } else {
            // No hit in this frame, such as after a drag, a zoom or a tap on empty space. The
            // previous selection is redrawn from HighlightInfo and stays shown, as long as one has
            // been recorded.
            if (selectedData != null && !highlight.text.equals("")) {

                fillPaint.setColor(context.getResources().getColor(R.color.line_point_highlight));
                canvas.drawCircle(highlight.centerX, highlight.centerY, highlight.radius, fillPaint);
                textPaint.setTextSize(highlight.textSize);
                drawLabel(canvas, highlight.text, highlight.centerX, highlight.centerY,
                        textPaint, highlight.radius);

                infoLayout.setVisibility(VISIBLE);

                titleView.setText(selectedData.getName());
                if (TextUtils.isEmpty(selectedData.getId())) {
                    detailLayout.setVisibility(GONE);
                } else {
                    detailLayout.setVisibility(VISIBLE);
                }
            }
        }


        //一次绘制结束，保证滑行停止
        scrollX = 0;
        scrollY = 0;
        pinchOffset = 0;

    }


    /**
     * Adds nothing to the superclass, since drawing is done in draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Always returns true, so the view receives the whole gesture. After a pinch, isSingleFinger
     * stays false until ACTION_UP, so a lone remaining finger still takes the multi-finger branch
     * and cannot drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if ((event.getPointerCount() == 1) && isSingleFinger) {
            pinchCenter = null;

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    deltaX = event.getX() - lastTouchX;
                    deltaY = event.getY() - lastTouchY;

                    // Movement below 6% of the screen on an axis is ignored, for example 64.8 px
                    // on a 1080 px width. Since lastTouch is not moved forward, the drag then
                    // jumps by the whole accumulated delta.
                    double paddingX = (Math.abs(deltaX) - screenWidth * 0.06);
                    if (paddingX < 0) {
                        deltaX = 0;
                    }
                    double paddingY = (Math.abs(deltaY) - screenHeight * 0.06);
                    if (paddingY < 0) {
                        deltaY = 0;
                    }

                    // Right drags stop once the leftmost node centre is past 80% of the width, and
                    // left drags stop once the rightmost is below 20%. The vertical limits are 60%
                    // for downward and 20% for upward drags. All limits use the bounds from the
                    // previous frame.
                    if (deltaX > 0.00001) {
                        if (minX > (screenWidth * 0.8)) {
                            scrollX = 0;
                        } else {
                            scrollX = deltaX;
                        }
                    } else if (deltaX < -0.00001) {
                        if (maxX < (screenWidth * 0.2)) {
                            scrollX = 0;
                        } else {
                            scrollX = deltaX;
                        }

                    } else {
                        scrollX = deltaX;
                    }

                    if (deltaY > 0.00001) {
                        if (minY > (screenHeight * 0.6)) {
                            scrollY = 0;
                        } else {

                            scrollY = deltaY;
                        }
                    } else if (deltaY < -0.00001) {
                        if (maxY < (screenHeight * 0.2)) {
                            scrollY = 0;
                        } else {

                            scrollY = deltaY;
                        }
                    } else {

                        scrollY = deltaY;
                    }

                    if (deltaX < -0.00001 || deltaX > 0.00001) {
                        lastTouchX = event.getX();
                    }
                    if (deltaY < -0.00001 || deltaY > 0.00001) {
                        lastTouchY = event.getY();
                    }

                    // Any real scroll turns the gesture into a drag, so draw stops hit-testing
                    // until the next ACTION_DOWN.
                    if ((scrollX < -0.00001 || scrollX > 0.00001) || (scrollY < -0.00001 || scrollY > 0.00001)) {
                        invalidate();
                        downType = false;
                    }
                    break;
                // Records the tap point and redraws right away, so draw can hit-test it against
                // the nodes.
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    downX = event.getX();
                    downY = event.getY();
                    downType = true;
                    invalidate();
                    break;
            }

        } else if ((event.getPointerCount() >= 2) || !isSingleFinger) {

            // Nothing is selected while more than one finger is involved.
            downType = false;

            // The mask strips the pointer index that ACTION_POINTER_DOWN carries in its high bits.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:

                    //当有两个手指按在屏幕上时，计算两指之间的距离
                    isSingleFinger = false;
                    if (event.getPointerCount() >= 2) {
                        //startDistance指两指初始距离
                        startDistance = spacing(event);
                        // 计算两个手指间的中间点
                        pinchCenter = midPoint(event);
                        lastTouchX = pinchCenter.x;
                        lastTouchY = pinchCenter.y;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    //如果两根手指在触摸屏幕，并且开始的时候有初始距离
                    isSingleFinger = false;
                    if (event.getPointerCount() >= 2) {
                        //currentDistance指两指当前距离，startDistance为之前存的起始距离
                        currentDistance = spacing(event);

                        //zoom指二者之间差了多少倍
                        float zoom = currentDistance / startDistance;

                        // 双指缩放倍数限制在0.2到5之间
                        if (zoom > 0.2f && zoom < 5f) {

                            scale = zoom;
                            //计算两指之间距离的变化量（正数）
                            pinchOffset = Math.abs(currentDistance - startDistance);


                        } else if (zoom < 0.2f) {
                            scale = 0.2f;
                            pinchOffset = 0;

                        } else if (zoom > 5f) {
                            scale = 5f;
                            pinchOffset = 0;
                        }

                        //执行缩放
                        setScale(scale);

                        //保存本次进度
                        startDistance = currentDistance;

                        //更新界面，重绘
                        if (pinchOffset < -0.00001 || pinchOffset > 0.00001) {

                            pinchCenter = midPoint(event);
                            lastTouchX = pinchCenter.x;
                            lastTouchY = pinchCenter.y;

                            invalidate();
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:

                    // Lifting the last finger returns to single-finger mode for the next gesture.
                    isSingleFinger = true;
                    break;
            }

        }

        return true;
    }

    /**
     * Reads pointers 0 and 1, so the event must hold at least two pointers. Both callers check
     * this first.
     */
    private PointF midPoint(MotionEvent event) {
        PointF pointF = new PointF();
        float x = event.getX() + event.getX(1);
        float y = event.getY() + event.getY(1);
        pointF.x = x / 2;
        pointF.y = y / 2;
        return pointF;
    }


    /**
     * Straight-line distance between pointers 0 and 1 in pixels.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX() - event.getX(1);
        float y = event.getY() - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Replaces the root. Pan offset, zoom and the current selection are kept.
     */
    public void setData(PAtlasData mapData) {
        this.mapData = mapData;
        invalidate();
    }

    //设置显示知识点信息的弹出布局
    public void setPointLayout(LinearLayout layout) {

        infoLayout = layout;
        titleView = infoLayout.findViewById(R.id.title_kp);
        detailLayout = (LinearLayout) infoLayout.findViewById(R.id.point_detail);

        detailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedData != null && !selectedData.getName().equals(rootName) && !selectedData.getName().equals("") && !TextUtils.isEmpty(selectedData.getId())) {
                    Intent intent = new Intent(context, PPointDetailActivity.class);
                    intent.setType(mapData.getName());
                    intent.putExtra("point_id", selectedData.getId());
                    intent.putExtra("point_name", selectedData.getName());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Besides the paints, it sets up the selection state. Empty highlight text keeps draw's
     * fallback branch idle, and the placeholder selectedData lets the name comparisons run before
     * any tap. The initial text size is replaced for each node during drawing.
     */
    private void initPaints(Context context) {

        highlight = new HighlightInfo();
        highlight.text = "";

        selectedData = new PAtlasData(rootName);

        gson = new Gson();

        this.context = context;

        //文本的Paint
        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(context.getResources().getColor(R.color.text_graph));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.sp2px(context, baseTextSize));

        //圆圈的Paint
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.circle_point));
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(DisplayUtils.sp2px(context, baseTextSize));

        //线的Paint
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(context.getResources().getColor(R.color.orbit_tier_three));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DisplayUtils.dp2px(this.getContext(), 1));
    }


    /**
     * Values are in raw pixels and are not scaled for density, unlike the stroke width. They are
     * also the upper limits that setScale clamps to.
     */
    private void initSizes(Context context) {
        centerRadius = 240;

        tier1Radius = 150;
        tier2Radius = 90;
        tier3Radius = 60;

        tier1Orbit = 2600;
        tier2Orbit = 1000;
        tier3Orbit = 210;

        defaultOrbit = 45;

        orbitGap = 90;

        centerTextSize = 120;

        bubbleSize = 90;
        labelSpacing = 60;

        tier1TextSize = 45;
        baseTextSize = 24;
        tier2TextSize = 24;
        tier3TextSize = 18;
    }

    /**
     * Multiplies each size by times and clamps it. Because each value stops at its own limit,
     * repeated steps at a limit change the ratios between values. For example, centerRadius stays
     * at 48 while others may still shrink.
     */
    public void setScale(float times) {
        centerRadius *= times;
        if (centerRadius < 48) {
            centerRadius = 48;
        } else if (centerRadius > 240) {
            centerRadius = 240;
        }

        tier1Radius *= times;
        if (tier1Radius < 30) {
            tier1Radius = 30;
        } else if (tier1Radius > 150) {
            tier1Radius = 150;
        }

        tier2Radius *= times;
        if (tier2Radius < 18) {
            tier2Radius = 18;
        } else if (tier2Radius > 90) {
            tier2Radius = 90;
        }

        tier3Radius *= times;
        if (tier3Radius < 12) {
            tier3Radius = 12;
        } else if (tier3Radius > 60) {
            tier3Radius = 60;
        }

        tier1Orbit *= times;
        if (tier1Orbit < 520) {
            tier1Orbit = 520;
        } else if (tier1Orbit > 2600) {
            tier1Orbit = 2600;
        }

        tier2Orbit *= times;
        if (tier2Orbit < 200) {
            tier2Orbit = 200;
        } else if (tier2Orbit > 1000) {
            tier2Orbit = 1000;
        }

        tier3Orbit *= times;
        if (tier3Orbit < 42) {
            tier3Orbit = 42;
        } else if (tier3Orbit > 210) {
            tier3Orbit = 210;
        }

        defaultOrbit *= times;
        if (defaultOrbit < 9) {
            defaultOrbit = 9;
        } else if (defaultOrbit > 45) {
            defaultOrbit = 45;
        }

        orbitGap *= times;
        if (orbitGap < 6) {
            orbitGap = 6;
        } else if (orbitGap > 90) {
            orbitGap = 90;
        }

        centerTextSize *= times;
        if (centerTextSize < 24) {
            centerTextSize = 24;
        } else if (centerTextSize > 120) {
            centerTextSize = 120;
        }
        tier1TextSize *= times;
        if (tier1TextSize < 9) {
            tier1TextSize = 9;
        } else if (tier1TextSize > 45) {
            tier1TextSize = 45;
        }

        tier2TextSize *= times;
        if (tier2TextSize < 6) {
            tier2TextSize = 6;
        } else if (tier2TextSize > 24) {
            tier2TextSize = 24;
        }

        tier3TextSize *= times;
        if (tier3TextSize < 3) {
            tier3TextSize = 3;
        } else if (tier3TextSize > 18) {
            tier3TextSize = 18;
        }

        bubbleSize *= times;
        if (bubbleSize < 18) {
            bubbleSize = 18;
        } else if (bubbleSize > 90) {
            bubbleSize = 90;
        }

        labelSpacing *= times;
        if (labelSpacing < 12) {
            labelSpacing = 12;
        } else if (labelSpacing > 60) {
            labelSpacing = 60;
        }

        baseTextSize *= times;
        if (baseTextSize < 7) {
            baseTextSize = 7;
        } else if (baseTextSize > 24) {
            baseTextSize = 24;
        }
    }

    /**
     * Snapshot of the selected node's last drawn circle and label. draw reads its fields directly
     * to repaint the highlight on frames without a hit.
     */
    public class HighlightInfo {
        private float centerX;
        private float centerY;
        private float radius;
        private String text;
        private float textSize;

        public void setLabel(float cx, float cy, float radius, String text, float textSize) {
            centerX = cx;
            centerY = cy;
            this.radius = radius;
            this.text = text;
            this.textSize = textSize;
        }

        /**
         * Builds a readable dump of the five fields for logging.
         */
        @Override
        public String toString() {
            StringBuilder info = new StringBuilder();
            info.append("mCenterX=").append(centerX).append(", ");
            info.append("mCenterY=").append(centerY).append(", ");
            info.append("mCircleRaduis=").append(radius).append(", ");
            info.append("mTextName=").append(text).append(", ");
            info.append("mTextSize=").append(textSize);
            return info.toString();
        }
    }

}
