/*
 * Shows a drawable that can be panned, pinched and rotated through an image matrix, and draws over
 * it a radial tree of PAtlasData nodes. onTouchEvent changes the matrix directly or through
 * dragBy, scaleGesture and rotateGesture. On release it may snap rotation, scale and position,
 * either at once or through MatrixAnimator. onDraw puts the root circle at the view centre plus
 * the accumulated pan, and drawTierNodes lays out children recursively, parsing each level's JSON
 * through getSubNodes. Hit tests run while drawing, against the last touch position, so a tap
 * takes effect on the next draw. setPointLayout must be called before the first draw that has
 * data, because onDraw writes to the panel's views.
 */
package com.bralavio.user.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
 * The node tree is drawn in view pixels from fixed sizes and the pan offset, while the image is
 * transformed separately through setImageMatrix.
 */
public class TransformativeImageView extends AppCompatImageView {

    private static final String TAG = TransformativeImageView.class.getSimpleName();
    /**
     * 中心正圆的初始半径
     */
    private float nodeRadius;
    /**
     * 第一层级正圆的初始半径
     */
    private float tier1Radius;
    /**
     * 第二层级正圆的初始半径
     */
    private float tier2Radius;
    /**
     * 第三层级正圆的初始半径
     */
    private float tier3Radius;
    /**
     * 第一层级正圆的初始坐标偏移量
     */
    private float tier1Offset;
    /**
     * 第二层级正圆的初始坐标偏移量
     */
    private float tier2Offset;
    /**
     * 第三层级正圆的初始坐标偏移量
     */
    private float tier3Offset;
    /**
     * 层级不在1到3之间时正圆的初始坐标偏移量
     */
    private float tier3LabelOffset;
    /**
     * 子节点过多时交替子节点额外增加的坐标偏移量
     */
    private float childRingOffset;
    /**
     * 中心正圆的初始标签字体大小
     */
    private float centerTextSize;
    /**
     * 第一层级正圆的初始标签字体大小
     */
    private float tier1TextSize;
    /**
     * 第二层级正圆的初始标签字体大小
     */
    private float tier2TextSize;
    /**
     * 第三层级正圆的初始标签字体大小
     */
    private float tier3TextSize;
    /**
     * 通用基准字体大小
     */
    private float baseTextSize;

    /**
     * 上次的坐标X
     */
    private float lastTouchX;
    /**
     * 上次的坐标Y
     */
    private float lastTouchY;
    /**
     * 二指触摸事件的第一个触摸点的坐标
     */
    private PointF startPoint1 = new PointF();
    /**
     * 二指触摸事件的第二个触摸点的坐标
     */
    private PointF startPoint2 = new PointF();
    /**
     * 二指触摸事件的第一个触摸点当前坐标
     */
    private PointF currentPoint1 = new PointF();
    /**
     * 二指触摸事件的第二个触摸点当前坐标
     */
    private PointF currentPoint2 = new PointF();
    /**
     * X坐标偏移量
     */
    private float translateX;
    /**
     * Y坐标偏移量
     */
    private float translateY;
    /**
     * 本次移动的坐标偏移量X
     */
    float touchDeltaX;
    /**
     * 本次移动的坐标偏移量Y
     */
    float touchDeltaY;
    /**
     * 上次累积计算缩放值
     */
    private float currentScale = 1;
    /**
     * 布局的中心X坐标
     */
    private int centerX;
    /**
     * 布局的中心y坐标
     */
    private int centerY;
    /**
     * 惯性动画时长
     */
    private int animDuration = 300;
    /**
     * 视图最大缩放因子
     */
    private float maxScaleFactor = 2f;
    /**
     * 视图固定缩放因子（不为-1时本值作为适配屏幕缩放因子）
     */
    private float fixedScale = -1;
    /**
     * 视图最小缩放因子
     */
    private float minScale = 1;
    /**
     * 视图初始化适配屏幕时的缩放因子
     */
    private float fitScale = 1;
    /**
     * 用户旋转角度时自动归为90倍数角度
     */
    private boolean autoRotate = false;
    /**
     * 松手时自动将缩放限制在允许范围以内
     */
    private boolean autoScale = false;
    /**
     * 移动时自动限制在规定界限以内
     */
    private boolean autoTranslate = false;
    /**
     * 数值放生变化时使用补间动画
     */
    private boolean animateSnap = false;
    /**
     * 缩放中心模式：0 以图片中心缩放，1 以手势位置缩放
     */
    private int scaleMode = 0;

    /**
     * Accumulated image transform. fitToView resets it on every layout pass, and gestures post
     * further operations onto it.
     */
    protected Matrix matrix = new Matrix();
    /**
     * Drawable bounds mapped into view coordinates by the matrix; only updateBounds refreshes it,
     * so read it after that call.
     */
    protected RectF bounds = new RectF();
    protected boolean dragging = false;
    /**
     * Centroid of the pointers at the last pointer-down, or the last drag position; dragBy
     * measures its deltas from here.
     */
    protected PointF lastPoint = new PointF();
    //正在缩放状态标识
    private boolean pinching = false;
    //正在旋转状态标识
    private boolean rotating = false;

    /**
     * Panel that shows the selected node. setPointLayout supplies it, and onDraw shows or hides it
     * after every draw.
     */
    private LinearLayout pointLayout;
    private TextView nameView;
    private LinearLayout detailButton;

    private Gson gson = new Gson();

    //当前点击的圆所属的数据对象
    private PAtlasData selectedData;
    /**
     * Root of the tree; while it is null, onDraw draws only the image.
     */
    private PAtlasData centerData;
    private Context context;

    //画笔
    private TextPaint textPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Added to the canvas in onDraw to turn on anti-aliasing and bitmap filtering for everything
     * drawn after it.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG);

    public TransformativeImageView(Context context) {
        this(context, null);
    }

    public TransformativeImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TransformativeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before init so that init's setDuration uses the configured
        // animDuration rather than the default 300.
        readAttributes(attrs);
        this.context = context;
        init(context);
    }


    /**
     * 自动调整图像使得视图被填满
     */
    private void fitToView() {
        matrix.reset();
        updateBounds();
        // Example: a 1000x500 drawable in a 1080x1920 view gives fitScale = min(1.08, 3.84) =
        // 1.08.
        fitScale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        // Width and height are swapped here, giving the scale that fits the image turned a quarter
        // turn; for the same example, min(1.92, 2.16) = 1.92.
        minScale = Math.min(getHeight() / bounds.width(), getWidth() / bounds.height());

        //初始化视图时缩放图片以适配屏幕
        float scale = fitScale * 1.2f;
        currentScale = scale;
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        // Bounds are re-read after scaling so that the centring translation below uses the scaled
        // centre.
        updateBounds();

        //初始化视图时先将图片移动到视图的中心位置
        matrix.postTranslate((getRight() - getLeft()) / 2 - bounds.centerX(),
                (getBottom() - getTop()) / 2 - bounds.centerY());

        applyMatrix();

        // A fixed scale replaces only the limits used later by clampScale; the initial scaling
        // above still uses the computed fitScale.
        if (fixedScale != -1) {
            fitScale = fixedScale;
            minScale = fixedScale;
        }
    }


    /**
     * 从配置文件读取视图属性
     */
    private void readAttributes(AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        // Values are read by index from the styleable array, each falling back to the same default
        // as its field, except index 2, which defaults animateSnap to true.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.TransformativeImageView);
        maxScaleFactor = typedArray.getFloat(0, 2);
        fixedScale = typedArray.getFloat(1, -1);
        animDuration = typedArray.getInteger(6,
                300);
        autoScale = typedArray.getBoolean(4, false);
        autoRotate = typedArray.getBoolean(3, false);
        autoTranslate = typedArray.getBoolean(5,
                false);
        animateSnap = typedArray.getBoolean(2, true);
        scaleMode = typedArray.getInt(7, 0);

        // The TypedArray has to be recycled after reading.
        typedArray.recycle();
    }

    /**
     * 更新显示图像的包围盒大小
     */
    private void updateBounds() {
        // Without a drawable the bounds keep their previous value.
        if (getDrawable() != null) {
            bounds.set(getDrawable().getBounds());
            // mapRect writes into the same rect it reads, turning drawable coordinates into view
            // coordinates under the current matrix.
            matrix.mapRect(bounds, bounds);
        }
    }


    /**
     * 初始化画笔及节点相关尺寸
     */
    private void init(Context context) {
        setScaleType(ImageView.ScaleType.MATRIX);
        // matrixAnimator is a field initialised before the constructor body runs, so it already
        // exists here.
        matrixAnimator.setDuration(animDuration);
        // Gives selectedData an object before any tap, because getSubNodes and onDraw read its
        // tier and name on every draw.
        selectedData=new PAtlasData(TAG);

        //文字画笔配置
        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(context.getResources().getColor(R.color.white_text_on_fill));
        textPaint.setAntiAlias(true);

        //实心圆画笔配置
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.tiv_fill_normal));
        fillPaint.setAntiAlias(true);
        // Both paints get their text size from baseTextSize as it stands at this point;
        // drawTierNodes and onDraw later set textPaint's size again for each node.
        fillPaint.setTextSize(DisplayUtils.sp2px(context, baseTextSize));
        textPaint.setTextSize(DisplayUtils.sp2px(context, baseTextSize));

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(context.getResources().getColor(R.color.tiv_stroke_tier3));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DisplayUtils.dp2px(getContext(), 1f));

        //设置节点及相关元素比例值
        nodeRadius = 240;
        tier1Radius = 150;
        tier2Radius = 90;
        tier3Radius = 60;

        // Distance from a parent's centre to its children's centres at each tier; a first-tier
        // child sits 2600 pixels from the root.
        tier1Offset = 2600;
        tier2Offset = 1000;
        tier3Offset = 210;

        tier3LabelOffset = 45;
        childRingOffset = 90;

        centerTextSize = 120;
        tier1TextSize = 45;
        tier2TextSize = 24;
        tier3TextSize = 18;
        baseTextSize = 24;

    }


    /**
     * 将图片归正到90的倍数角度
     */
    private void snapRotation() {
        // The angle from getCurrentRotateDegree lies between -180 and 180, so only its absolute
        // value picks the target.
        float degrees = getCurrentRotateDegree();
        float absoluteDegree = Math.abs(degrees);
        float targetDegree = 0;

        // Example: -100 degrees has absolute value 100, giving target 90 and then -90 below, so
        // the rotation posted is -90 - (-100) = 10 degrees.
        if (absoluteDegree > 45 && absoluteDegree <= 135) {
            targetDegree = 90;
        } else if (absoluteDegree > 135 && absoluteDegree <= 225) {
            targetDegree = 180;
        } else if (absoluteDegree > 225 && absoluteDegree <= 315) {
            targetDegree = 270;
        }

        if (degrees < 0) {
            targetDegree = -targetDegree;
        }

        // Rotating about the bounds centre keeps the image in place while it turns.
        matrix.postRotate(targetDegree - degrees, bounds.centerX(), bounds.centerY());
    }

    /**
     * 确保图像位于指定边界内
     */
    private void centerImage() {
        updateBounds();

        float offsetX = 0;
        float offsetY = 0;

        // An image wider than the view is pushed back only when an edge leaves a gap; for example,
        // left at 50 gives offsetX -50. A narrower image is centred instead.
        if (bounds.width() > getWidth()) {
            if (bounds.left > 0) {
                offsetX = -bounds.left;
            } else if (bounds.right < getWidth()) {
                offsetX = getWidth() - bounds.right;
            }
        } else {
            // Example: an 800-pixel-wide image centred at x=300 in a 1080-wide view moves by 540 -
            // 300 = 240. getWidth() / 2 is integer division.
            offsetX = getWidth() / 2 - bounds.centerX();
        }

        if (bounds.height() > getHeight()) {
            if (bounds.top > 0) {
                offsetY = -bounds.top;
            } else if (bounds.bottom < getHeight()) {
                offsetY = getHeight() - bounds.bottom;
            }
        } else {
            offsetY = getHeight() / 2 - bounds.centerY();
        }
        // Both axes are applied in one translation, and only to the matrix; the caller applies it
        // or animates to it.
        matrix.postTranslate(offsetX, offsetY);
    }

    /**
     * 确保图像在指定允许的缩放范围内
     */
    private void clampScale() {
        // A factor of 1 leaves the matrix as it is when the scale already lies within its limits.
        float scale = 1;
        PointF focus = getScaleCenter();
        // When upright, the lower limit is fitScale; for example, currentScale 0.8 with fitScale
        // 1.08 posts 1.35 and leaves currentScale at 1.08. A quarter turn uses minScale instead.
        if (quarterTurn() == 0 && currentScale < fitScale) {
            scale = fitScale / currentScale;
            matrix.postScale(scale, scale, focus.x, focus.y);
            currentScale *= scale;
        } else if (quarterTurn() == 1 && currentScale < minScale) {
            scale = minScale / currentScale;
            matrix.postScale(scale, scale, focus.x, focus.y);
            currentScale *= scale;
        } else if (currentScale > maxScaleFactor) {
            scale = maxScaleFactor / currentScale;
            matrix.postScale(scale, scale, focus.x, focus.y);
            currentScale *= scale;
        } else {
            matrix.postScale(scale, scale, focus.x, focus.y);
            currentScale *= scale;
        }
    }

    /**
     * Shared instance that getScaleCenter overwrites and returns, so callers must read it before
     * the next call.
     */
    private PointF scaleCenter = new PointF();

    /**
     * 获取缩放点位置
     */
    private PointF getScaleCenter() {
        // Any scaleMode other than 0 or 1 leaves the point from the previous call.
        if (scaleMode == 0) {
            //以图片中心缩放
            scaleCenter.set(bounds.centerX(), bounds.centerY());
        } else if (scaleMode == 1) {
            //以手势位置缩放
            scaleCenter.set(lastPoint.x, lastPoint.y);
        }
        return scaleCenter;
    }

    /**
     * 获取两点之间的距离
     */
    private float distance(PointF one, PointF two) {
        float x = two.x - one.x;
        float y = two.y - one.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    private PointF centroid = new PointF();

    /**
     * 获取一组触摸点的中心
     */
    private PointF getCentroid(MotionEvent event) {
        centroid.set(0, 0);
        // Averages every pointer; for example, (100,200) and (300,400) give (200,300). The result
        // is a shared instance that the next call overwrites.
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            centroid.x += event.getX(i);
            centroid.y += event.getY(i);
        }
        centroid.x /= count;
        centroid.y /= count;
        return centroid;
    }

    private PointF lastVector = new PointF();
    private PointF currentVector = new PointF();

    /**
     * 计算两个已知的向量之间的夹角
     */
    private float angleBetween (PointF last, PointF current) {
        // atan2 takes y first. Example: last (1,0) and current (0,1) give 90 degrees, which is
        // clockwise on screen, where y grows downwards.
        double angle1 = Math.atan2(last.y, last.x);
        double angle2 = Math.atan2(current.y, current.x);
        // The difference is not wrapped, so a move across the -180/180 boundary returns a value
        // near ±360, and postRotate treats that as a near-zero turn.
        return (float)Math.toDegrees(angle2 - angle1);
    }

    /**
     * 判断图片当前是否大致旋转了四分之一圈
     * @return 如果是 1 ，否则 0
     */
    private int quarterTurn() {
        // Example: -100 degrees gives 1. Any value of 135 or below in magnitude but 45 or above,
        // on either side, counts as a quarter turn.
        float degrees = getCurrentRotateDegree();
        if (Math.abs(degrees) > 45 && Math.abs(degrees) <= 135) {
            return 1;
        } else {
            return 0;
        }
    }


    private float[] rotationVector = new float[]{1, 0};

    /**
     * 获取当前图片的旋转角度
     */
    private float getCurrentRotateDegree() {
        // The vector is reset on each call because mapVectors overwrites the array in place.
        rotationVector[0] = 1;
        rotationVector[1] = 0;
        // mapVectors ignores translation and uniform scale does not change direction, so the angle
        // comes from rotation alone.
        matrix.mapVectors(rotationVector);
        return (float)Math.toDegrees(Math.atan2(rotationVector[1], rotationVector[0]));
    }

    /**
     * drag移动
     * @param location 移动的目标点
     */
    protected void dragBy(PointF location) {
        float dx = 0;
        float dy = 0;

            // Example: lastPoint (100,100) and location (130,90) pan the image by (30,-10).
            dx = location.x - lastPoint.x;
            dy = location.y - lastPoint.y;

        matrix.postTranslate(dx, dy);
        // Storing the new position makes the next call pan only by the movement since this one.
        lastPoint.set(location);
    }

    /**
     * 旋转手势
     */
    private void rotateGesture(MotionEvent event) {
        // Vector from pointer 0 to pointer 1; its change in angle since the last move is the
        // rotation applied.
        currentVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        float theta = angleBetween(lastVector, currentVector);
        // Rotation uses the bounds last set by updateBounds, which applyMatrix refreshes after
        // each move.
        matrix.postRotate(theta, bounds.centerX(), bounds.centerY());
        lastVector.set(currentVector);
    }

    /**
     * 缩放手势的处理
     */
    private void scaleGesture(MotionEvent event) {
        PointF focus = getScaleCenter();
        currentPoint1.set(event.getX(0), event.getY(0));
        currentPoint2.set(event.getX(1), event.getY(1));
        // Example: fingers that were 200 pixels apart and are now 300 apart scale by 1.5, and
        // currentScale follows the same factor.
        float newDist = distance(currentPoint1, currentPoint2);
        float originalDist = distance(startPoint1, startPoint2);
        float scaleBy = newDist/originalDist;
        currentScale *= scaleBy;
        matrix.postScale(scaleBy, scaleBy, focus.x, focus.y);
        invalidate();
        // The start points advance every move, so each call scales only by the ratio since the
        // previous move.
        startPoint1.set(currentPoint1);
        startPoint2.set(currentPoint2);
    }

    /**
     * Draws each child around its parent at a distance set by its tier, joins them with a line
     * from edge to edge, hit-tests it against the last touch, then recurses into that child's own
     * sub nodes. entName is not read.
     */
    private void drawTierNodes(String entName,Canvas canvas, float pNodeX, float pNodeY, List<PAtlasData> childNodes,
                               float pNodeRadius) {

        int nodesSize = childNodes.size();//子节点个数

        float tierOffset = 0;//各层级的初始（根节点）坐标偏移量
        float tierRadius = 0;//各层级的初始（根节点）半径
        float angle;//顺时针（正数）或逆时针（负数）旋转角度
        // Division by zero gives infinity when the list is empty, but the loop then does not run.
        float angleIncrement = 360.0f / nodesSize;//相邻子节点之间的旋转角度

        // With more than 8 children, every even index is pushed out by childRingOffset, so
        // neighbouring lines and circles are staggered.
        boolean overlap = nodesSize > 8;//子节底部连接父节点的线需要偏移，否则会和其他线重叠

        // For 1, 2 or 4 children the step grows by 45 degrees, mod 360. With 4 children the step
        // is 135, giving -90, 45, 180, 315; with 2 it is 225, giving -90, 135; with 3 it stays
        // 120, giving -90, 30, 150.
        float maxAngle = nodesSize == 1 || nodesSize == 2 || nodesSize == 4 ? (angleIncrement + 45) %
                360 : angleIncrement;

        for (int i = 0; i < nodesSize; i++) {
            PAtlasData data=childNodes.get(i);

            // Tiers above 3 are drawn as tier 3, so the default case below is reached only for
            // tiers below 1.
            int tier = data.getTier();

            //最大只支持3个层级
            int currentTier = tier > 3 ? 3 : tier;

            //角度计算从正上方开始
            angle = i * maxAngle - 90;

            double radian=0;
            double cosR=0;double sinR=0;
            float nodeX=0;float nodeY=0;

            // Each case sets the fill colour and text size on the shared paints before this node
            // is drawn; a selected node's colour is replaced further down.
            switch (currentTier) {
                case 3: {
                    tierOffset = tier3Offset;
                    tierRadius = tier3Radius;
                    fillPaint.setColor(context.getResources().getColor(R.color.tiv_stroke_tier3));
                    textPaint.setTextSize(tier3TextSize);
                    break;
                }
                case 2: {
                    tierOffset = tier2Offset;
                    tierRadius = tier2Radius;
                    fillPaint.setColor(context.getResources().getColor(R.color.tiv_fill_tier2));
                    textPaint.setTextSize(tier2TextSize);
                    break;
                }
                case 1: {
                    tierOffset = tier1Offset;
                    tierRadius = tier1Radius;
                    fillPaint.setColor(context.getResources().getColor(R.color.tiv_fill_tier1));
                    textPaint.setTextSize(tier1TextSize);
                    break;
                }
                default: {
                    tierOffset = tier3LabelOffset;
                    tierRadius = tier3Radius;
                    fillPaint.setColor(context.getResources().getColor(R.color.tiv_stroke_tier3));
                    textPaint.setTextSize(tier3TextSize);
                }
            }


            if (overlap) {
                if (i % 2 == 0) {

                    radian = angle * Math.PI / 180;
                    cosR = Math.cos(radian);
                    sinR = Math.sin(radian);
                    // Example: root at (540,960), tier 1, angle -90 gives (540, 960 - 2690) for an
                    // even index when there are more than 8 children.
                    nodeX = (float) (pNodeX + (tierOffset + childRingOffset) * cosR);
                    nodeY = (float) (pNodeY + (tierOffset + childRingOffset) * sinR);


                } else {
                    radian = angle * Math.PI / 180;
                    cosR = Math.cos(radian);
                    sinR = Math.sin(radian);
                    nodeX = (float) (pNodeX + tierOffset * cosR);
                    nodeY = (float) (pNodeY + tierOffset * sinR);

                }
            } else {
                radian = angle * Math.PI / 180;
                cosR = Math.cos(radian);
                sinR = Math.sin(radian);
                nodeX = (float) (pNodeX + tierOffset * cosR);
                nodeY = (float) (pNodeY + tierOffset * sinR);

            }

            // The line starts on the parent's edge and ends on the child's edge along the same
            // angle, so it never crosses into either circle.
            float startX = (float) (pNodeX + pNodeRadius* Math.cos(radian));
            float startY = (float) (pNodeY + pNodeRadius* Math.sin(radian));
            float endX = (float) (nodeX - tierRadius * Math.cos(radian));
            float endY = (float) (nodeY - tierRadius * Math.sin(radian));

            //点选测试
            if (lastTouchX > nodeX - tierRadius && lastTouchX < nodeX + tierRadius) {
                    // The hit test uses the square around the circle, not the circle itself, so a
                    // touch near a corner also selects the node.
                    if (lastTouchY > nodeY - tierRadius && lastTouchY < nodeY + tierRadius) {
                                    data.setSelect(true);
                                    // When several nodes contain the touch, the last one drawn
                                    // becomes the selection. Nodes are rebuilt on each draw, so
                                    // the selection persists through tier and name, not through
                                    // object identity.
                                    selectedData=data;

                       }
            }

            if (data.isSelect()) {
                fillPaint.setColor(context.getResources().getColor(R.color.tiv_fill_selected));
            }

            //画线
            canvas.drawLine(startX, startY, endX, endY, strokePaint);

            //画圆
            canvas.drawCircle(nodeX, nodeY, tierRadius, fillPaint);

            //画文字
            drawLabel(canvas, data.getName(), nodeX, nodeY, textPaint, tierRadius);

            //递归画子节点
            List<PAtlasData> subNods = getSubNodes(data);
            if (subNods.size() > 0) {
                // The child's own radius is passed as the parent radius, so its outgoing lines
                // start on its own edge.
                drawTierNodes(data.getName(),canvas, nodeX, nodeY, subNods, tierRadius);
            }
        }
    }

    private void drawLabel(Canvas canvas, String name, float x, float y, TextPaint paint,
                           float radius) {
        // Names longer than 5 characters are cut; for example, "abcdefg" becomes "abcde...".
        if (name.length() > 5) {
            name = name.substring(0, 5) + "...";
        }

        paint.setTextAlign(Paint.Align.CENTER);
        //测试用边框矩型
        Paint debugRectPaint = new Paint();
        debugRectPaint.setStyle(Paint.Style.FILL);
        debugRectPaint.setColor(Color.TRANSPARENT);

        // An 800x400 box centred on the node; the text is centred in it horizontally by
        // Align.CENTER and vertically by the baseline below.
        RectF labelRect = new RectF(x - 400, y - 200, x + 400, y + 200);
        canvas.drawRect(labelRect, debugRectPaint);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // top is negative and bottom positive, so this moves the baseline down from the centre
        // until the glyphs' vertical midpoint sits at centerY.
        float offset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseline = labelRect.centerY() + offset;
        canvas.drawText(name, labelRect.centerX(), baseline, paint);
    }

    /**
     * Builds a fresh list on every call by parsing the sub model's JSON array with Gson; a missing
     * or non-array sub model gives an empty list.
     */
    private List<PAtlasData> getSubNodes(PAtlasData data) {
        List<PAtlasData> subNodes = new ArrayList<>();

        if (data.getSubModel() != null && data.getSubModel().isJsonArray()) {
            for (JsonElement element : data.getSubModel().getAsJsonArray()) {
                PAtlasData subData = gson.fromJson(element, PAtlasData.class);
                // The tier is not taken from the JSON but set to the parent's plus one, which
                // drives the layout and colours in drawTierNodes.
                subData.setTier(data.getTier() + 1);
                // A node counts as selected when its tier and name both equal the current
                // selection's, because the parsed objects are new on each draw.
                if (selectedData.getTier() == subData.getTier() && selectedData.getName().equals(subData.getName())) {
                    subData.setSelect(true);
                } else {
                    subData.setSelect(false);
                }
                subNodes.add(subData);
            }

        }
        return subNodes;
    }


    //动画

    private MatrixAnimator matrixAnimator = new MatrixAnimator();
    /**
     * Snapshot of the matrix before the release snaps; it is the animation's start.
     */
    private float[] currentValues = new float[9];
    /**
     * Snapshot after the snaps; it is the animation's target.
     */
    private float[] endValues = new float[9];

    protected void applyMatrix() {
        updateBounds();
        // Bounds are refreshed before the matrix is handed to the view, so the next gesture
        // rotates and scales about the current image.
        setImageMatrix(matrix);
    }

    /**
     * Tweens between two matrices by interpolating all nine values linearly with the animated
     * fraction from 0 to 1.
     */
    private class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

        private float[] animatedValues = new float[9];
        private float[] startValues;
        private float[] targetValues;

        MatrixAnimator() {
            super();
            setFloatValues(0f, 1f);
            addUpdateListener(this);
        }

        void animateTo(float[] start, float[] target) {
            // The arrays are stored by reference, so the caller must not change them while the
            // animation runs.
            this.startValues = start;
            this.targetValues = target;
            // Each call adds another end listener; every listener added sets the matrix to its own
            // target when the animation ends.
            addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    matrix.setValues(target);
                    applyMatrix();
                }
            });
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (startValues != null && targetValues != null && animatedValues != null) {
                for (int i = 0; i < animatedValues.length; i++) {
                    float factor = (float) animation.getAnimatedValue();
                    // Example: a scale entry moving from 0.8 to 1.08 reads 0.94 at fraction 0.5.
                    animatedValues[i] = startValues[i] + (targetValues[i] - startValues[i]) * factor;
                }
                matrix.setValues(animatedValues);
                applyMatrix();
            }

        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The root circle is drawn at this centre plus the accumulated pan.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass calls fitToView, which resets the image to its initial fit and scale.
        fitToView();
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running snap animation so it does not go on updating the matrix after the view
        // leaves the window.
        matrixAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        PAtlasData rootData = centerData;
        // Without data, only the image drawn by super.onDraw appears.
        if (rootData == null) {
            return;
        }

        // translateX and translateY add up every move's pointer-0 delta, so the tree follows the
        // finger even while pinching.
        int mCenterX = (int) (centerX + translateX);
        int mCenterY = (int) (centerY + translateY);
        //点选测试
        if (lastTouchX > mCenterX - nodeRadius && lastTouchX < mCenterX + nodeRadius) {
            if (lastTouchY > mCenterY - nodeRadius && lastTouchY < (mCenterY + nodeRadius)) {
                // Touching the root's square selects it; otherwise the selection from a child's
                // hit test or an earlier tap is kept.
                selectedData = rootData;
            }
        }
        if (selectedData.getTier() == centerData.getTier() && selectedData.getName().equals(centerData.getName())) {
            fillPaint.setColor(context.getResources().getColor(R.color.tiv_fill_selected));
        } else {
            fillPaint.setColor(context.getResources().getColor(R.color.tiv_fill_normal));
        }
        //画中心选中圆
        canvas.drawCircle(mCenterX, mCenterY, nodeRadius, fillPaint);

        //画文字
        textPaint.setTextSize(centerTextSize);
        drawLabel(canvas, rootData.getName(), mCenterX, mCenterY, textPaint, nodeRadius);

        // The root's children are parsed anew on every draw, and their hit tests can replace the
        // selection just set above.
        drawTierNodes(rootData.getName(),canvas, mCenterX, mCenterY, getSubNodes(rootData), nodeRadius);

        // isSelect is true once a child's hit test has run, or once the root's flag was set
        // elsewhere; the panel stays hidden otherwise.
        if (selectedData.isSelect()) {
            this.pointLayout.setVisibility(VISIBLE);
            nameView.setText(selectedData.getName());
            // The detail button appears only for a node with a non-empty id, matching the check in
            // its click handler.
            if (TextUtils.isEmpty(selectedData.getId())) {
                detailButton.setVisibility(GONE);
            } else {
                detailButton.setVisibility(VISIBLE);
            }

        } else {
            this.pointLayout.setVisibility(GONE);
        }


        canvas.concat(matrix);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed before the switch so that both the drag and the pointer-down cases use the
        // centroid of all pointers.
        PointF touchPoint = getCentroid(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // getX() with no argument reads pointer index 0.
                touchDeltaX = event.getX() - lastTouchX;
                touchDeltaY = event.getY() - lastTouchY;
                translateX += touchDeltaX;
                translateY += touchDeltaY;
                // The last touch also feeds the hit tests in onDraw, so the selection follows
                // wherever the finger last was.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // A one-finger drag pans the image in dragBy; other moves pan it by this move only.
                if (!dragging) {
                    matrix.postTranslate(touchDeltaX, touchDeltaY);
                }

                invalidate();
                if (dragging) {
                    dragBy(touchPoint);
                }
                // pinching and rotating are set together, only when exactly two pointers are down,
                // so both read pointer indexes 0 and 1.
                if (pinching) {
                    scaleGesture(event);
                }
                if (rotating) {
                    rotateGesture(event);
                }
                if (dragging || pinching || rotating) {
                    applyMatrix();
                }
                break;
            }
            // Falls through into the pointer-down case so that a first touch also resets the
            // gesture state.
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            case MotionEvent.ACTION_POINTER_DOWN: {
                lastPoint.set(touchPoint);
                matrixAnimator.cancel();
                rotating = false;
                pinching = false;
                dragging = false;
                // A third finger clears all three flags, so the matrix then pans only by pointer
                // 0's move deltas.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    startPoint1.set(event.getX(0), event.getY(0));
                    startPoint2.set(event.getX(1), event.getY(1));
                    rotating = true;
                    lastVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                } else if (event.getPointerCount() == 1) {
                    dragging = true;
                }

                // The event is always reported as consumed, so this view keeps receiving the rest
                // of the gesture.
                super.onTouchEvent(event);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // The snaps run in a fixed order: rotation, then scale, which depends on the
                // quarter-turn state, then position, which reads the bounds after both.
                if (autoRotate || autoScale || autoTranslate) {
                    matrix.getValues(currentValues);
                    // snapRotation uses the bounds centre from the last updateBounds; clampScale
                    // and centerImage read bounds as well.
                    if (autoRotate) snapRotation();
                    if (autoScale) clampScale();
                    if (autoTranslate) centerImage();
                    matrix.getValues(endValues);
                    // The matrix already holds the end state, and the animator starts again from
                    // the saved start values.
                    if (animateSnap) {
                        matrixAnimator.animateTo(currentValues, endValues);
                        // cancel ends any running animation before the restart, so its end
                        // listener does not jump to an older target midway.
                        matrixAnimator.cancel();
                        matrixAnimator.start();
                    } else {
                        applyMatrix();
                    }
                }

            }
            // UP and CANCEL fall through to here so that every gesture flag is cleared when the
            // last finger lifts.
            case MotionEvent.ACTION_POINTER_UP: {
                // The finger that stays down is pointer index 0 from the next move on, so the
                // last touch moves to it and that move pans by its own delta.
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    int stays = event.getActionIndex() == 0 ? 1 : 0;
                    lastTouchX = event.getX(stays);
                    lastTouchY = event.getY(stays);
                }
                pinching = false;
                dragging = false;
                rotating = false;
                super.onTouchEvent(event);
                return true;
            }
            default: {
                break;
            }
        }
        super.onTouchEvent(event);
        return true;
    }

    /**
     * 对数据进行初始化
     */
    public void setData(PAtlasData data) {
        // The tree is drawn from this root on the next draw, and the current selection is kept.
        this.centerData = data;
        invalidate();
    }

    public void setPointLayout(LinearLayout pointLayout) {
        this.pointLayout = pointLayout;
        // Both views are looked up by id inside the given layout, so that layout has to contain
        // them.
        nameView=(TextView)this.pointLayout.findViewById(R.id.point_name_view);
        detailButton=(LinearLayout) this.pointLayout.findViewById(R.id.point_detail_button);
        detailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(selectedData.getId())) {
                    Intent intent = new Intent(context, PPointDetailActivity.class);
                    // The root's name is sent as the intent type, together with the selected
                    // node's id and name as extras.
                    intent.setType(centerData.getName());
                    intent.putExtra("point_id", selectedData.getId());
                    intent.putExtra("point_name", selectedData.getName());
                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Changes only the upper limit used by clampScale; the current scale stays as it is until the
     * next release.
     */
    public void setmMaxScaleFactor(float factor){
        this.maxScaleFactor=factor;
    }

}
