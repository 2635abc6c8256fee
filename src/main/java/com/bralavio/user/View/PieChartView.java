/*
 * Draws a ring chart with a leader line, dot, description and percent label for each slice, and
 * reports taps on slices. setData or refresh turns the items into per-slice colors and sweep
 * angles. onDraw draws the slices clockwise from 45 degrees and stores each slice's angle range in
 * sliceRanges. getTouchedIndex reads those ranges, so taps resolve only after a draw. A tap
 * selects a slice, alternates between pushing it out and pulling it back with a short animation,
 * and passes the index and a state to the listener.
 */
package com.bralavio.user.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View implements GestureDetector.OnGestureListener {
    /**
     * getValue sets the slice's share of the ring and, times 100, its label; getColor must be a
     * string that Color.parseColor accepts.
     */
    public interface SliceData {
        public float getValue();

        public String getColor();
        public String getDescription();
    }

    public interface OnItemClickListener {
        /**
         * state is 1 when the tap pushed the slice out and 0 when it pulled it back.
         */
        public void onItemClick(int index, int state);
    }
    private Paint slicePaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint hintPaint;

    private Paint dotPaint;
    private Paint labelPaint;

    private List<Float> angles = new ArrayList<Float>();
    private List<String> colors = new ArrayList<String>();
    private List<String> percents = new ArrayList<>();

    /**
     * For each slice index, the start and end of its sweep in degrees clockwise from 12 o'clock,
     * the same measure getTouchedIndex uses; onDraw writes it on every draw.
     */
    private SparseArray<double[]> sliceRanges = new SparseArray<double[]>();

    private float dotRadius = 10;
    private Path linePath = new Path();
    private int textOffset = 20;

    private GestureDetector gestureDetector;



    private float radius;
    private float innerRadius;
    private Paint centerPaint;
    /**
     * The slice that is drawn pushed out. It starts at 0 and becomes -1 after a tap outside the
     * ring or a call to setClick.
     */
    private int selectedIndex;
    private RectF bounds;
    private int chartWidth;
    private int chartHeight;
    private List<SliceData> items;

    /**
     * Extra radius in px for the selected slice, from 0 to 20, driven by the animations or set by
     * refresh.
     */
    private float animOffset;
    private boolean animEnabled;
    private boolean staticExpand;
    private OnItemClickListener itemClickListener;

    private boolean expanded = false;//是否展开
    /**
     * -2 never equals a tap result, which includes -1 for a miss, so the first tap always counts
     * as a new slice.
     */
    private int lastClickedIndex = -2;
    private Context context;
    private int clickState;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new Rect();
        this.context = context;
        initPaints();
        clickState = 0;
    }
    /**
     * Returns the index of the slice under the touch, or -1 when the point lies in the hole,
     * beyond the outer radius or in no stored range. The angle is measured clockwise from 12
     * o'clock, one quadrant at a time: a point right of and below the center, 30 degrees below the
     * horizontal, gives 90 + 30 = 120. A point exactly on a horizontal or vertical line through
     * the center fits no quadrant and keeps the angle 0.
     */
    private int getTouchedIndex(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        float mX,mY;
        mX = getPaddingLeft() + chartWidth/2;
        mY = getPaddingTop() + chartHeight/2;
        double currentAngle = 0;
        double lAngel = 0;//点击位置角度
        if(Math.pow((x-mX),2) + Math.pow((y-mY),2)< innerRadius * innerRadius){//圆环内一块空白区域不可相应事件
            return -1;
        }
        if(Math.pow((x-mX),2) + Math.pow((y-mY),2)> radius * radius){//圆环外一块空白区域不可相应事件
            return -1;
        }

        //以右上为基准
        if(x >mX && y<mY){
            lAngel = Math.toDegrees(Math.atan(Math.abs(x-mX)/Math.abs(mY-y)));
            currentAngle = lAngel;
        }
        //右下为基准
        if(x>mX && y>mY){
            lAngel = Math.toDegrees(Math.atan((y-mY)/(x-mX)));
            currentAngle = 90+lAngel;
        }
        //左下为基准
        if(x<mX && y>mY){
            lAngel = Math.toDegrees(Math.atan((mX-x)/(y-mY)));
            currentAngle = 90+90+lAngel;
        }
        //左上为基准
        if(x<mX && y<mY){
            lAngel = Math.toDegrees(Math.atan((mY-y)/(mX-x)));
            currentAngle = 360 - (90-lAngel);
        }
        for(int i = 0;i<sliceRanges.size();i++){
            double[] rang = sliceRanges.get(i);
            // An end below the start means the range crosses 12 o'clock: for 315 to 45, an angle
            // matches if it is at least 315, or above 0 and at most 45.
            if(rang[0]<rang[1]){
                if(currentAngle >= rang[0]&& currentAngle<= rang[1]){
                    return i;
                }
            }else{
                if(currentAngle >= rang[0] && currentAngle <=360 || 0<currentAngle&&currentAngle<=rang[1]){
                    return i;
                }
            }
        }
        return -1;

    }
    /**
     * Rounds to the nearest pixel: 20dp at density 2.625 is 52.5 + 0.5, which gives 53.
     */
    public static int dpToPx(Context context,float dp){
        float densityDip = context.getResources().getDisplayMetrics().density;
        return (int)(dp*densityDip+0.5f);
    }

    /**
     * Width of the text's glyph bounds for this paint, used to place labels beside the leader
     * lines.
     */
    private float measureTextWidth(Paint paint,String value){
        Rect rect = new Rect();
        paint.getTextBounds(value,0,value.length(),rect);
        return rect.width();
    }

    /**
     * @param sweepAngle 扇形角度
     * @param startAngle 扇形结束角度
     * @return 连线起点x坐标
     */
    private float getLabelX( float sweepAngle, float startAngle) {
        float offset = radius;
        // The point lies on the outer edge at the slice's middle angle, relative to the chart
        // center: end 135 with sweep 90 gives cos 90, so x is 0.
        return (float) (offset * Math.cos(Math.toRadians(startAngle - sweepAngle / 2)));
    }

    /**
     * @param sweepAngle  扇形角度
     * @param startAngle 扇形结束角度
     * @return 连线起点y坐标
     */
    private float getLabelY( float sweepAngle, float startAngle) {
        float offset = radius;
        // For end 135 with sweep 90 this gives sin 90, so y is radius, straight below the center.
        return (float) (offset * Math.sin(Math.toRadians(startAngle - sweepAngle / 2)));
    }
    private void initPaints() {
        gestureDetector = new GestureDetector(getContext(), this);
        gestureDetector.setIsLongpressEnabled(false);

        bounds = new RectF();

        slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slicePaint.setColor(Color.RED);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.WHITE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(34);
        textPaint.setColor(Color.parseColor("#393939"));

        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextSize(30);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(34);
        labelPaint.setColor(Color.parseColor("#54B3EC"));


    }
    /** Update drawing bounds with the newest radius value */
    private void updateBounds() {
        // bounds is a square centered on the origin, which onDraw moves to the chart center.
        bounds.left = -radius;
        bounds.top = -radius;
        bounds.right = radius;
        bounds.bottom = radius;
    }

    /** Get the smaller side of the screen */
    private float getSize() {

        Display display =
                ((WindowManager)getContext()
                        .getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
        // Both values are display pixels; onMeasure takes this smaller side when a dimension is
        // AT_MOST.
        return Math.min((float)display.getWidth(),
                (float)display.getHeight() );
    }

    /**
     * Rebuilds colors, angles and percents from items in item order. Each angle is value over
     * total, rounded half up to 5 decimals, times 360. Each percent is value times 100 over total,
     * to 2 decimals. Values 1, 1 and 2 give 90, 90 and 180 degrees and 25.00, 25.00 and 50.00.
     * With no items all three lists stay empty; if the values sum to 0, BigDecimal.divide throws
     * ArithmeticException.
     */
    private void computeAngles() {
       colors.clear();
        angles.clear();
        percents.clear();
        if (items != null && items.size() > 0) {
            float total = 0;
            for (SliceData data : items) {
                total += data.getValue();
                colors.add(data.getColor());
            }


            BigDecimal bigTotal = BigDecimal.valueOf(360);
            for (int i = 0; i < items.size(); i++) {
                SliceData data = items.get(i);

                // Building from the float's string keeps its short decimal form, so 0.1f enters as
                // 0.1 rather than its longer binary expansion.
                BigDecimal bigItem = new BigDecimal(data.getValue()+"");
                BigDecimal bigChild = BigDecimal.valueOf(total);
                BigDecimal result = bigItem.divide(bigChild,5, BigDecimal.ROUND_HALF_UP).multiply(bigTotal);
                angles.add(result.floatValue());

                BigDecimal bigPercent = bigItem.multiply(new BigDecimal(100));
                BigDecimal percent = bigPercent.divide(bigChild,2,BigDecimal.ROUND_HALF_UP);
                percents.add(percent.toPlainString());
            }
        }
    }

    /**
     * Animates animOffset from 0 to 20 over 200 ms and redraws on each frame; onDraw applies the
     * offset only when animEnabled or staticExpand is set.
     */
    private void startExpandAnimation(){
            ValueAnimator animator = ValueAnimator.ofFloat(0f,20f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animOffset = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setDuration(200);
            animator.start();

    }

    /**
     * The reverse run, from 20 back to 0 over 200 ms.
     */
    private void startCollapseAnimation(){
        ValueAnimator animator = ValueAnimator.ofFloat(20,0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animOffset = (float) animation.getAnimatedValue();

                invalidate();
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        canvas.translate(getPaddingLeft() + chartWidth / 2, getPaddingTop() + chartHeight / 2);
        // Canvas angles start at 3 o'clock and run clockwise, so the first slice begins at 45
        // degrees, toward the lower right.
        float start = 45F;
        int i = 0;
        while (items!=null&&items.size()>i) {

            slicePaint.setColor(Color.parseColor(colors.get(i)));
            linePaint.setColor(Color.parseColor(colors.get(i)));
            //小圆点
            dotPaint.setColor(Color.parseColor(colors.get(i)));


            // Only the selected slice gets larger bounds. updateBounds runs after its drawArc, so
            // the next slice is drawn at the normal radius again.
            if ((animEnabled || staticExpand) && i == selectedIndex) {
                bounds.inset(-animOffset, -animOffset);
            }

            canvas.drawArc(bounds, start, angles.get(i), true, slicePaint);
            updateBounds();
            double[] range = new double[2];
            // Canvas angle plus 90 gives the angle clockwise from 12 o'clock that getTouchedIndex
            // uses: a slice from 45 sweeping 90 is stored as 135 to 225. Values past 360 wrap
            // once, so a range may end below its start.
            range[0] = 90 + start;
            range[1] = range[0] + angles.get(i);
            if(range[0]>360){
                range[0] -= 360;
            }
            if(range[1] > 360){
                range[1] -= 360;
            }
            sliceRanges.put(i, range);
            // After this line start holds the slice's end angle, which is the value getLabelX and
            // getLabelY expect.
            start += angles.get(i);


//直线x坐标
            float lineX = getLabelX(angles.get(i),start);
//直线y坐标
            float lineY = getLabelY(angles.get(i),start);

            linePath.reset();
            linePath.moveTo(lineX,lineY);
            linePath.lineTo(lineX*1.2f,lineY*1.5f);//增加坡度
            canvas.drawPath(linePath,linePaint);
            linePath.reset();
            linePath.moveTo(lineX*1.2f,lineY*1.5f);

            String text = items.get(i).getDescription();
            // Uses the raw value, not percents: 0.256 shows 25% and 2 shows 200%.
            String percent = (int) (items.get(i).getValue() * 100) + "%";
            // A description over 4 characters is cut to 4 plus an ellipsis; others get two spaces,
            // so a null description becomes the text null followed by the spaces.
            if(text!=null && text.length()>4){
                text = text.substring(0,4)+"...";
            }else{
                text += "  ";
            }
            float r = dpToPx(context,20);
            // On the left half, the horizontal segment, dot and texts run leftward, placed by the
            // text's negative width. On the right half they run rightward, with the percent after
            // the description.
            if(lineX<0){

                linePath.moveTo(lineX*1.2f-r,lineY*1.5f);
                linePath.lineTo(lineX*1.2f,lineY*1.5f);
                canvas.drawPath(linePath,linePaint);

                float textActtulaWidth = -measureTextWidth(textPaint,text);
                canvas.drawCircle(lineX*1.2f-r,lineY*1.5f,dotRadius,dotPaint);
                canvas.drawText(text,lineX*1.2f+textActtulaWidth-dpToPx(context,30),lineY*1.5f+textOffset,textPaint);
                canvas.drawText(percent,lineX*1.2f+textActtulaWidth-dpToPx(context,60),lineY*1.5f+textOffset,labelPaint);

            }else{
                linePath.lineTo(lineX*1.2f+r,lineY*1.5f);
                canvas.drawPath(linePath,linePaint);
                canvas.drawCircle(lineX*1.2f+r,lineY*1.5f,dotRadius,dotPaint);
                canvas.drawText(text,lineX*1.2f+r+dpToPx(context,8),lineY*1.5f+textOffset,textPaint);
                canvas.drawText(percent,lineX*1.2f+r+dpToPx(context,10)+measureTextWidth(textPaint,text),lineY*1.5f+textOffset,labelPaint);
            }
            i++;
        }


        linePath.close();
        // Drawn after the slices, the white circle covers their inner half and leaves a ring.
        canvas.drawCircle(0,0, innerRadius, centerPaint);
        canvas.restore();
    }

    public void setTitleText(String titleText){


    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                                                   int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With wrap_content, a side takes the smaller screen side; the height is then always
        // reduced by 50dp.
        if (widthMeasureMode == MeasureSpec.AT_MOST) {
            widthSize = (int) getSize();
        }
        // The height depends on the measure mode
        if (heightMeasureMode == MeasureSpec.AT_MOST) {
            heightSize = (int) getSize();
        }

        setMeasuredDimension(widthSize, heightSize-dpToPx(context,50));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chartWidth = w - getPaddingLeft() - getPaddingRight();
        chartHeight = h - getPaddingTop() - getPaddingBottom();

        // The outer radius is 0.4 of half the smaller content side and the hole is half of that:
        // 1000 by 800 gives 400, so radius 160 and inner radius 80.
        int size = Math.min(chartWidth, chartHeight) / 2;
        radius = (float) (size * 0.4);
        updateBounds();
        innerRadius = (float) (radius * 0.5);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled and false is always returned, so later events of the same
        // gesture are not delivered here.
        if(event.getAction() == android.view.MotionEvent.ACTION_DOWN){
            // selectedIndex is overwritten even on a miss, so after a tap outside the ring no
            // slice is drawn pushed out on the next draw.
            selectedIndex = getTouchedIndex(event);
            if (selectedIndex == -1) {
                return false;
            }
            // Repeat taps on the same slice alternate, first collapsing with state 0 and then
            // expanding with state 1. A tap on another slice always expands it, and the earlier
            // slice returns to normal size because only selectedIndex is inset.
            if(lastClickedIndex == selectedIndex){
                if(!expanded){
                    startCollapseAnimation();
                    expanded = true;
                    clickState = 0;
                }else{
                    startExpandAnimation();
                    expanded = false;
                    clickState = 1;
                }
            }else{//首次点击扩展
                startExpandAnimation();
                expanded = false;
                clickState = 1;
            }
            lastClickedIndex = selectedIndex;
            if (selectedIndex >= 0 && itemClickListener != null) {
                itemClickListener.onItemClick(selectedIndex,clickState);
            }
        }
        return false;
    }

    public void setAnimEnable(boolean enabled) {
        animEnabled = enabled;
    }

    public void setData(List<SliceData> items) {
        // Keeps the caller's list itself, not a copy; refresh recomputes from it.
        this.items = items;
        computeAngles();
        invalidate();
    }

    /**
     * Redraws the chart from the data set last. expand true pushes the selected slice out, with
     * the animation when setAnimEnable(true) was given; false draws every slice in place.
     */
    public void refresh(boolean expand) {
        computeAngles();
        // When animation is off, staticExpand draws the selected slice out by a fixed 20 px; when
        // it is on, the expand animation supplies the offset instead.
        staticExpand = expand && !animEnabled;
        if (expand && animEnabled) {
            startExpandAnimation();
            return;
        }
        animOffset = expand ? 20f : 0f;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Clears the selection and makes the next tap count as a first tap; isClick goes into
     * expanded, which decides what a repeat tap on the same slice does.
     */
    public void setClick(boolean isClick){
        expanded = isClick;
        selectedIndex = -1;
        lastClickedIndex = -2;
    }

    public void setUnusedFlag(boolean flag){

    }
}
