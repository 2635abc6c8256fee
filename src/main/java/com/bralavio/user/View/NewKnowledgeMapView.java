/*
 * Draws a navigable knowledge map: the current centre item sits in the middle, its sub items are
 * spread evenly on a ring around it, and the earlier centres sit on a horizontal line to its left,
 * joined by connectors. Callers set the centre with setCenData and then its children with
 * setData(List). onDraw paints the ancestors and drawChildren paints the ring, and both rebuild
 * hitAreas as they go. Horizontal drags shift everything through scrollOffset. A short tap is
 * tested against hitAreas, after which navigate rewrites ancestors and children from each item's
 * stored JSON sub items, and startAnimations grows the ring connectors out from the centre.
 */
package com.bralavio.user.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bralavio.user.Parent.Data.PAtlasData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewKnowledgeMapView extends View {
    /**
     * Map handed in by setData(Map); it is not read by the drawing or touch code in this class.
     */
    private Map<Integer, List<PAtlasData>> dataMap = new HashMap<>();
    /**
     * When non-null, handleTap writes the picked item's name into it through a format string
     * looked up via hostContext.
     */
    private TextView infoText;

    private boolean firstLayout = true;
    private int minHeight;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint ringPaint;
    private int viewWidth;
    private int viewHeight;
    private Paint labelPaint;
    private List<Object> pendingItems = new ArrayList<Object>();

    /**
     * Connector length for even ring slots while the grow animation runs, rising from 0 to
     * evenRadius.
     */
    int animatedEvenRadius;

    /**
     * Connector length for odd ring slots during the grow animation, rising from 0 to oddRadius.
     */
    int animatedOddRadius;

    private Paint connectorPaint;
    private int connectorColor; //连接线的颜色
    private int textColor ; //文字颜色
    private int dotColor; // 节点圆点颜色
    private int selectedColor; // 中心点颜色
    private int circleColor; //圆的颜色
    private int selectedCircleColor; //被选中小圆的颜色
    private Paint dotPaint; //小点
    private Paint circlePaint; //小圆
    private  Paint textPaint;   //文字画笔
    private int centerX;     //圆点X坐标
    private int centerY;    //圆点Y坐标
    /**
     * Measured once in initPaints and used by drawLabel for line offsets and label boxes.
     */
    private float textHeight; //文字高度

    /**
     * These three sizes are static, so every instance of the view shares them, and each instance
     * rewrites them on its first onSizeChanged. Ring slots with an odd index sit at oddRadius and
     * even ones at evenRadius, so neighbouring slots alternate between the two rings.
     */
    private static int oddRadius; //奇数半径
    private static int evenRadius; //偶数半径
    private int labelGap; //文字与节点间距
    private int dotRadius;  //小点半径
    private int nodeRadius; //小圆半径
    /**
     * Horizontal distance between ancestor nodes, and from the last ancestor to the centre.
     */
    private static int itemSpacing; //每个node的间距
    private int nodePadding; //点击区域padding
    /**
     * Accumulated horizontal drag in pixels, added to every x position in onDraw; every data
     * change resets it to 0.
     */
    private float scrollOffset; //滑动位移
    private float lastTouchX; //触摸点X坐标
    private float lastTouchY; //触摸点Y坐标
    /**
     * Step of the latest move event; only deltaX feeds scrollOffset, so vertical drags move
     * nothing.
     */
    float deltaX;
    float deltaY;
    private int touchSlop; //滑动阈值
    private float downX; //按下点X坐标
    private float downY; //按下点Y坐标

    /**
     * Rebuilt on every onDraw, in draw order: one entry per ancestor, then the centre node, then
     * each ring slot, nameless ones with an unhittable box. handleTap relies on this order to map an index back to ancestors or
     * children.
     */
    private List<MapNode> hitAreas = new ArrayList<>();
    private Context hostContext;
    /**
     * Earlier centres, oldest first, drawn left to right before the centre; entry i here matches
     * hitAreas entry i.
     */
    private List<PAtlasData> ancestors = new ArrayList<>();
    /**
     * Index 0 is the centre item and indices 1..n-1 are ring slots. Each time a ring is built, a
     * fresh PAtlasData is appended when the sub item count is even, so the ring always has an odd
     * number of slots.
     */
    private List<PAtlasData> children = new ArrayList<>();
    private PAtlasData selectedData; //被点击的数据
    private PAtlasData centerData;  //对标的数据
    private Gson gson;

    /**
     * Set by startAnimations and cleared once the even animator delivers evenRadius. While set,
     * drawChildren draws only ring connectors at the animated radius and adds no ring hit areas.
     */
    boolean animating = false;


    public NewKnowledgeMapView(Context context) {
        this(context, null);
    }

    public NewKnowledgeMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewKnowledgeMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gson = new Gson();
        initPaints(context, attrs);
    }


    /**
     * When a different map is passed, the previously held map's contents are cleared before the
     * swap; passing the same map keeps it intact.
     */
    public void setData(Map<Integer, List<PAtlasData>> data) {
        if (dataMap != data) dataMap.clear();
        pendingItems.clear(); // 清空之前的数据
        this.dataMap = data;
        invalidate();
    }

    /**
     * Must be called before setData(List), which writes into centerData and would fail on null.
     */
    public void setCenData(PAtlasData data){
        this.centerData = data;
        this.selectedData = data;
    }

    /**
     * Rebuilds the view around centerData with the given items as its ring and drops all
     * ancestors.
     */
    public void setData(List<PAtlasData> data){
        ancestors.clear();
        children.clear();
        // Each item is round-tripped through Gson into a JsonArray and stored as the centre's sub
        // model. This lets navigate re-expand the centre later through loadSubItems after the ring
        // has been collapsed.
        JsonArray subArray = new JsonArray();
        JsonParser parser = new JsonParser();
        for (PAtlasData dataItem : data) {
            subArray.add(parser.parse(gson.toJson(dataItem)));
        }
        centerData.setSubModel(subArray);
        children.add(centerData);
        children.addAll(data);
        // Pads an even count to an odd slot count; for example, 4 items give 5 slots spaced 72
        // degrees apart, and the fifth is the added PAtlasData.
        if(data.size()%2==0){
            children.add(new PAtlasData());
        }
        scrollOffset = 0;
        invalidate();
    }

    /**
     * Needed before a tap updates infoText, since handleTap looks up its format string through
     * this context.
     */
    public void setContext(Context context){
        this.hostContext =context;
    }


    /**
     * Builds every paint once; all sizes go from dp or sp to pixels through DisplayUtils with the
     * view's context.
     */
    private void initPaints(Context context, AttributeSet attrs) {
        strokePaint = new Paint();
        fillPaint = new Paint();
        ringPaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        strokePaint.setDither(true);
        fillPaint.setDither(true);
        ringPaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(DisplayUtils.dp2px(getContext(),2));
        ringPaint.setColor(getResources().getColor(R.color.border_color));
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(DisplayUtils.sp2px(context, 10));
        labelPaint.setColor(Color.parseColor("#9196A1"));
        labelPaint.setAntiAlias(true);

        connectorColor=Color.parseColor("#806AA3F8");
        textColor=Color.parseColor("#6AA3F8");
        dotColor=Color.parseColor("#6AA3F8");
        circleColor=Color.parseColor("#636AA3F8");
        selectedColor = Color.parseColor("#FD6569");
        selectedCircleColor = Color.parseColor("#33FD6569");
        connectorPaint = new Paint();
        connectorPaint.setStyle(Paint.Style.STROKE);
        connectorPaint.setColor(connectorColor);
        connectorPaint.setAntiAlias(true);
        connectorPaint.setStrokeWidth(DisplayUtils.dp2px(getContext(), 1));
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setColor(dotColor);
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(DisplayUtils.dp2px(getContext(), 1));
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(DisplayUtils.sp2px(context, 12));
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);




        // The sample text is measured with a new Paint at its default text size, so textHeight
        // does not follow textPaint's 12sp or 15sp.
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.getTextBounds("章法",0,2,rect);
        textHeight = rect.height();
        // Platform distance a finger may travel and still count as a tap; onTouchEvent compares
        // against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Entries are appended in draw order below; clearing first keeps the indices aligned with
        // ancestors and children.
        hitAreas.clear();

        int temp = ancestors.size();
        // Starts far enough left that the centre lands at centerX + scrollOffset; for example,
        // with 2 ancestors, itemSpacing 400, centerX 540 and no scroll, the ancestors sit at -260
        // and 140 and the centre at 540.
        int centerTemX = (int) (centerX+scrollOffset- ancestors.size()*itemSpacing);
        for (int i =0;i<temp;i++){
            dotPaint.setColor(dotColor);
            circlePaint.setColor(circleColor);
            canvas.drawCircle(centerTemX, centerY, dotRadius, dotPaint);
            canvas.drawCircle(centerTemX, centerY, nodeRadius, circlePaint);
            canvas.drawLine(centerTemX, centerY, centerTemX+itemSpacing, centerY, connectorPaint);
            textPaint.setColor(dotColor);
            // An angle of 190 falls outside 0, 180 and the upper half in drawLabel, so ancestor
            // labels go below their node.
            Rect rect=drawLabel(canvas, centerTemX, centerY, ancestors.get(i).getName(), false,190F);    //画标签文字
            // The box starts as the padded node square, then takes its left, right and bottom from
            // the label, so it spans the node top down to the label bottom.
            Rect hitRect = new Rect(centerTemX - nodeRadius - nodePadding, centerY - nodeRadius - nodePadding, centerTemX + nodeRadius + nodePadding, centerY + nodeRadius + nodePadding);
            hitRect.left=rect.left;
            hitRect.right=rect.right;
            hitRect.bottom=rect.bottom;
            MapNode node = new MapNode(ancestors.get(i), hitRect);
            hitAreas.add(node);
            centerTemX +=itemSpacing;

        }

        // After the loop, centerTemX equals centerX + scrollOffset, which is where the centre node
        // and its ring are drawn.
        drawChildren(canvas,centerTemX, centerY, children);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the spec sizes; the first onSizeChanged then overwrites them with the laid-out
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only for the first size, so centerX and centerY stay at that first size's middle
        // even if the view is later resized.
        if (firstLayout) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            minHeight = DisplayUtils.dp2px(getContext(), 132);
            int smallRadius = minHeight / 2;
            float cradius = DisplayUtils.dp2px(getContext(), 23);
            float ringWidth = DisplayUtils.dp2px(getContext(), 2);
            firstLayout = false;
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;
            evenRadius = DisplayUtils.dp2px(getContext(),150);
            oddRadius = DisplayUtils.dp2px(getContext(),100);
            itemSpacing = DisplayUtils.dp2px(getContext(),200);
            labelGap = DisplayUtils.dp2px(getContext(),5);
            dotRadius = DisplayUtils.dp2px(getContext(),5f/2);
            nodeRadius = DisplayUtils.dp2px(getContext(),11f/2);
            nodePadding =DisplayUtils.dp2px(getContext(),2);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录触摸起始点
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                downX = lastTouchX;
                downY = lastTouchY;
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算移动的偏移量
                deltaX = event.getX() - lastTouchX;
                deltaY = event.getY() - lastTouchY;

                // 更新滚动偏移量
                scrollOffset += deltaX;

                // 强制重绘以更新视图
                invalidate();

                // 更新触摸起始点以便下次计算
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a gesture that stayed within the touch slop of its down point.
                if(Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop){
                    // lastTouchX/Y is the last move position, or the down point if no move came.
                    // For example, with a slop of 16, a down at (100,200) and an up at (110,205)
                    // count as a tap.
                    handleTap((int)lastTouchX, (int)lastTouchY);
                }
                break;
        }
        return true;
    }

    /**
     * Finds which hitAreas box holds the point and maps its position back to ancestors or
     * children, then shows the name and calls navigate. Nothing happens when the point is in no
     * box.
     */
    private void handleTap(int x, int y){
        boolean isAncestor = false;
        boolean isData = false;
        int ancestorIndex = -1;
        int childIndex = -1;

        int temp = ancestors.size();
        for(int i=0;i< temp;i++){
            // Boxes are inclusive on all four edges.
            if(x >= hitAreas.get(i).bounds.left && x <= hitAreas.get(i).bounds.right
                    && y >= hitAreas.get(i).bounds.top && y <= hitAreas.get(i).bounds.bottom){
                isAncestor = true;
                isData = true;
                selectedData = ancestors.get(i);
                ancestorIndex = i;
                break;
            }
        }

        if(!isAncestor){
            // Scans from the last drawn entry down to the centre, so where boxes overlap, the slot
            // drawn later wins.
            for(int i= hitAreas.size()-1;i>=temp;i--){
                if(x >= hitAreas.get(i).bounds.left && x <= hitAreas.get(i).bounds.right
                        && y >= hitAreas.get(i).bounds.top && y <= hitAreas.get(i).bounds.bottom){
                    // The centre is children index 0 and ring slot i is children index i, both
                    // stored after the ancestors; so hitAreas index temp+k maps to children index
                    // k. For example, with 2 ancestors, entry 5 is child 3.
                    childIndex = i-temp;
                    selectedData = children.get(childIndex);
                    isData = true;
                    break;
                }
            }
        }

        if(isData){
            if (infoText != null) {
                // selectedData now holds the picked item, whether it was an ancestor or a child.
                infoText.setText(String.format(hostContext.getString(R.string.public_construction_shuxueknowledgePoint), selectedData.getName()));
            }
            navigate(isAncestor, ancestorIndex, childIndex);
        }

    }

    /**
     * Each call starts two fresh 500 ms linear animators from 0 to the current evenRadius and
     * oddRadius; every frame triggers a redraw.
     */
    public void startAnimations() {
        animating = true;
        ValueAnimator evenAnimator = ValueAnimator.ofInt(0, evenRadius);
        ValueAnimator oddAnimator = ValueAnimator.ofInt(0, oddRadius);
        evenAnimator.setDuration(500); // 动画时长为0.5秒
        evenAnimator.setRepeatCount(0); // 动画不重复
        evenAnimator.setInterpolator(new LinearInterpolator());
        oddAnimator.setDuration(500); // 动画时长为0.5秒
        oddAnimator.setRepeatCount(0); // 动画不重复
        oddAnimator.setInterpolator(new LinearInterpolator());

        evenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedEvenRadius = (int) animation.getAnimatedValue();
                invalidate(); // 重绘，更新动画
                // Only the even animator ends the animating phase; the odd one only feeds
                // animatedOddRadius.
                if(animatedEvenRadius==evenRadius){
                    animating = false;
                }
            }
        });
        evenAnimator.start();

        oddAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedOddRadius = (int) animation.getAnimatedValue();
                invalidate(); // 重绘，更新动画
            }
        });
        oddAnimator.start();
    }



    /**
     * Turns an item's JSON sub model back into objects; returns an empty list when the sub model
     * is null or not an array. Each call builds new objects.
     */
    private List<PAtlasData> loadSubItems(PAtlasData data) {
        List<PAtlasData> subItems = new ArrayList<>();
        if(data.getSubModel()!=null && data.getSubModel().isJsonArray()){
            for (JsonElement subResponse : data.getSubModel().getAsJsonArray()) {
                PAtlasData subItem = gson.fromJson(subResponse, PAtlasData.class);
                // Each sub item is one tier below its parent, whatever tier the JSON carried.
                subItem.setTier(data.getTier() + 1);
                subItems.add(subItem);
            }
        }


        return subItems;
    }

    //点击节点后更新节点数据
    private void navigate(boolean isAncestor,int ancestorsPosition, int ChildPosition) {
        // Three cases: a tap on the centre collapses or re-expands its ring, a tap on a ring slot
        // makes that item the new centre, and a tap on an ancestor goes back to it.
        int temp = ancestors.size();
        if(!(isAncestor)) {
            if(ChildPosition == 0){   //如果点击了顶部的的节点
                int temTemp = children.size();
                // A ring is shown, so remove every slot from the end down to index 1, leaving only
                // the centre; this redraws without animating.
                if(temTemp > 1){
                    for(int i=temTemp-1;i>0;i--){
                        children.remove(i);
                    }
                    scrollOffset = 0;
                    invalidate();
                }else{
                    // No ring is shown, so rebuild it from the centre's stored sub items; when it
                    // has none, nothing changes.
                    List<PAtlasData> subItems = loadSubItems(children.get(ChildPosition));
                    int length = subItems.size();
                    PAtlasData clickedItem = children.get(ChildPosition);
                    if (length > 0){
                        scrollOffset = 0;
                        children.clear();

                        children.add(clickedItem);
                        children.addAll(subItems);
                        if(length % 2 == 0){
                            children.add(new PAtlasData());
                        }
                        startAnimations();
                    }
                }
            }else{
                // The tapped slot becomes the new centre, and the old centre at index 0 is
                // appended to the ancestor line.
                List<PAtlasData> subItems = loadSubItems(children.get(ChildPosition));
                int length = subItems.size();
                PAtlasData clickedItem = children.get(ChildPosition);
                if (length > 0) {
                    scrollOffset = 0;
                    ancestors.add(children.get(0));
                    children.clear();

                    children.add(clickedItem);
                    children.addAll(subItems);
                    if (length % 2 == 0) {
                        children.add(new PAtlasData());
                    }
                    startAnimations();
                } else {
                    // With no sub items, the tapped item still becomes the centre, shown with no
                    // ring, and the old centre still joins the ancestors.
                    scrollOffset = 0;
                    PAtlasData oldCenter = children.get(0);

                    children.clear();
                    children.add(clickedItem);
                    ancestors.add(oldCenter);

                    startAnimations();
                }
            }

        }else{
           // With a single ancestor, ancestorsPosition can only be 0, so clearing the list equals
           // the removal loop used below.
           if(temp == 1){
               children.clear();

               children.add(ancestors.get(ancestorsPosition));
               List<PAtlasData> subItems = loadSubItems(ancestors.get(ancestorsPosition));
               children.addAll(subItems);
               if(subItems.size() %2 ==0){
                   children.add(new PAtlasData());
               }
               ancestors.clear();

           }else {
               children.clear();
               children.add(ancestors.get(ancestorsPosition));


               List<PAtlasData> subItems = loadSubItems(ancestors.get(ancestorsPosition));
               children.addAll(subItems);
               if (subItems.size() % 2 == 0) {
                   children.add(new PAtlasData());
               }

               // Removes the tapped ancestor and every one after it; for example, with 4 ancestors
               // and a tap on index 1, indices 3, 2 and 1 go and only index 0 remains.
               for (int i = temp - 1; i >= ancestorsPosition; i--) {
                   ancestors.remove(i);
               }
           }
            scrollOffset = 0;

            startAnimations();

        }

    }

    /**
     * Draws the centre label, then every named ring slot (connector, label, dot and circle), and
     * the centre dot last so it sits above the connectors. Appends the centre's hit area and, when
     * not animating, one hit area per slot.
     */
    private void drawChildren(Canvas canvas, int centerX, int centerY, List<PAtlasData> nodes) {
        if(nodes !=null && nodes.size() >0) {
            List<Float> angleList = new ArrayList<>();
            int numOfNodes = nodes.size();
            PAtlasData selectedNode = nodes.get(0);
            textPaint.setColor(selectedColor);
            textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 15));
            // The centre label is larger and uses the selected colour, drawn slightly below the
            // node with angle 190 so it sits beneath it. The size is put back to 12sp after the
            // hit area is built.
            Rect centerRect = drawLabel(canvas, centerX, centerY + DisplayUtils.dp2px(getContext(), 3), selectedNode.getName(),false,190F);
            Rect centerHitRect = new Rect(centerX - nodeRadius - nodePadding, centerY - nodeRadius - nodePadding, centerX + nodeRadius + nodePadding, centerY + nodeRadius + nodePadding);
            centerHitRect.left=centerRect.left;
            centerHitRect.right=centerRect.right;
            centerHitRect.bottom=centerRect.bottom;
            MapNode node = new MapNode(selectedNode, centerHitRect);
            textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 12));
            // The centre's entry always lands at index ancestors.size(), which handleTap depends
            // on.
            hitAreas.add(node);
            dotPaint.setColor(dotColor);
            circlePaint.setColor(circleColor);
            textPaint.setColor(textColor);
            if (numOfNodes > 1) {
                // Slots are spaced evenly from 0 degrees, counted anticlockwise from the right;
                // for example, 5 slots give 0, 72, 144, 216 and 288 degrees.
                float angleOffset = 360f / (numOfNodes - 1);
                for (int i = 0; i < numOfNodes - 1; i++) {
                    angleList.add(0 + i * angleOffset);
                }
                Point nodePoint = new Point();
                Point trianglePoint = new Point();
                // True for slots in the upper half, including 0 and 180, so drawLabel places their
                // text above the node; false for the lower half.
                boolean up = false;

                for (int i = 1; i < numOfNodes; i++) {
                    // Slots with an empty name draw nothing but keep their angle, so the spacing
                    // stays the same.
                    if (!(TextUtils.isEmpty(nodes.get(i).getName()))){
                        float angle = angleList.get(i - 1);

                        // Each branch turns the angle into a quadrant-relative angle and subtracts
                        // sin from centerY, because screen y grows downward. An angle of exactly 0
                        // skips this first branch and is handled by the last one. nodePoint is the
                        // final position and trianglePoint is the position at the animated radius.
                        if(angle > 0 && angle <= 90){
                            up = true;
                            // Slot parity picks the ring, so adjacent slots alternate between
                            // 150dp and 100dp.
                            if(i % 2 == 0){
                                // For example, with a 300px evenRadius at 72 degrees, x = centerX
                                // + 92 and y = centerY - 285 after truncation to int.
                                nodePoint.x = (int) (centerX + evenRadius * Math.cos((angle * 2f * Math.PI) / 360f));  //弧度=(2π/360)*角度值
                                nodePoint.y = centerY - (int) (evenRadius * Math.sin((angle * 2f * Math.PI) / 360f));

                                trianglePoint.x = (int) (centerX + animatedEvenRadius * Math.cos((angle * 2f * Math.PI) / 360f));
                                trianglePoint.y = centerY - (int) (animatedEvenRadius * Math.sin((angle * 2f * Math.PI) / 360f));

                            }else{
                               nodePoint.x = (int) (centerX + oddRadius * Math.cos((angle * 2f * Math.PI) / 360f));  //弧度=(2π/360)*角度值
                               nodePoint.y = centerY - (int) (oddRadius * Math.sin((angle * 2f * Math.PI) / 360f));

                               trianglePoint.x = (int) (centerX + animatedOddRadius * Math.cos((angle * 2f * Math.PI) / 360f));
                               trianglePoint.y = centerY - (int) (animatedOddRadius * Math.sin((angle * 2f * Math.PI) / 360f));

                            }

                        }else if(angle > 90 && angle < 180){
                            up = true;
                            if(i % 2 == 0){
                                nodePoint.x = centerX - (int) (evenRadius * Math.cos(((180 - angle) * 2f * Math.PI) / 360f));  //弧度=(2π/360)*角度值
                                nodePoint.y = centerY - (int) (evenRadius * Math.sin(((180 - angle) * 2f * Math.PI) / 360f));

                                trianglePoint.x = centerX - (int) (animatedEvenRadius * Math.cos(((180 - angle) * 2f * Math.PI) / 360f));
                                trianglePoint.y = centerY - (int) (animatedEvenRadius * Math.sin(((180 - angle) * 2f * Math.PI) / 360f));
                            }else{
                                nodePoint.x = centerX - (int) (oddRadius * Math.cos(((180 - angle) * 2f * Math.PI) / 360f));  //弧度=(2π/360)*角度值
                                nodePoint.y = centerY - (int) (oddRadius * Math.sin(((180 - angle) * 2f * Math.PI) / 360f));

                                trianglePoint.x = centerX - (int) (animatedOddRadius * Math.cos(((180 - angle) * 2f * Math.PI) / 360f));
                                trianglePoint.y = centerY - (int) (animatedOddRadius * Math.sin(((180 - angle) * 2f * Math.PI) / 360f));
                            }

                        }else if(angle == 180){
                            if(i % 2 == 0){
                                nodePoint.x = centerX - evenRadius;
                                nodePoint.y = centerY;
                                trianglePoint.x = centerX - animatedEvenRadius;
                                trianglePoint.y = centerY;
                            }else{
                                nodePoint.x = centerX - oddRadius;
                                nodePoint.y = centerY;
                                trianglePoint.x = centerX - animatedOddRadius;
                                trianglePoint.y = centerY;
                            }

                            up = true;
                        }else if(angle > 180 && angle <= 270){
                            up = false;
                            if(i % 2 == 0){
                                nodePoint.x = centerX - (int) (evenRadius * Math.cos(((angle - 180) * 2f * Math.PI) / 360f));  //弧度=(2π/360)*角度值
                                nodePoint.y = centerY +  (int) (evenRadius * Math.sin(((angle - 180) * 2f * Math.PI) / 360f));

                                trianglePoint.x = centerX - (int) (animatedEvenRadius * Math.cos(((angle - 180) * 2f * Math.PI) / 360f));
                                trianglePoint.y = centerY + (int) (animatedEvenRadius * Math.sin(((angle - 180) * 2f * Math.PI) / 360f));
                            }else{
                                nodePoint.x = centerX - (int) (oddRadius * Math.cos(((angle - 180) * 2f * Math.PI) / 360f));  //弧度=(2π/360)*角度值
                                nodePoint.y = centerY + (int) (oddRadius * Math.sin(((angle - 180) * 2f * Math.PI) / 360f));

                                trianglePoint.x = centerX - (int) (animatedOddRadius * Math.cos(((angle - 180) * 2f * Math.PI) / 360f));
                                trianglePoint.y = centerY + (int) (animatedOddRadius * Math.sin(((angle - 180) * 2f * Math.PI) / 360f));
                            }

                        }else if(angle > 270 && angle < 360){
                            up = false;
                            if(i % 2 == 0){
                                nodePoint.x = centerX + (int) (evenRadius * Math.cos(((360 - angle) * 2f * Math.PI) / 360f));  //弧度=(2π/360)*角度值
                                nodePoint.y = centerY +(int) (evenRadius * Math.sin(((360 - angle) * 2f * Math.PI) / 360f));

                                trianglePoint.x = centerX + (int) (animatedEvenRadius * Math.cos(((360 - angle) * 2f * Math.PI) / 360f));
                                trianglePoint.y = centerY + (int) (animatedEvenRadius * Math.sin(((360 - angle) * 2f * Math.PI) / 360f));
                            }else{
                                nodePoint.x = centerX + (int) (oddRadius * Math.cos(((360 - angle) * 2f * Math.PI) / 360f));  //弧度=(2π/360)*角度值
                                nodePoint.y = centerY +(int) (oddRadius * Math.sin(((360 - angle) * 2f * Math.PI) / 360f));

                                trianglePoint.x = centerX + (int) (animatedOddRadius * Math.cos(((360 - angle) * 2f * Math.PI) / 360f));
                                trianglePoint.y = centerY + (int) (animatedOddRadius * Math.sin(((360 - angle) * 2f * Math.PI) / 360f));
                            }

                        }else if(angle == 0||angle == 360){
                            if(i % 2 == 0){
                                nodePoint.x = centerX + evenRadius;
                                nodePoint.y = centerY;

                                trianglePoint.x = centerX + animatedEvenRadius;
                                trianglePoint.y = centerY;
                            }else{
                                nodePoint.x = centerX + oddRadius;
                                nodePoint.y = centerY;

                                trianglePoint.x = centerX + animatedOddRadius;
                                trianglePoint.y = centerY ;
                            }

                            up = true;
                        }
                        // 动画进行中连线画到动画半径处
                        if(!animating){
                            canvas.drawLine(centerX, centerY, nodePoint.x, nodePoint.y, connectorPaint);
                        }else{
                            canvas.drawLine(centerX, centerY, trianglePoint.x, trianglePoint.y, connectorPaint);
                        }

                            Rect rect;
                            // Labels, dots and hit areas appear only once the animation ends, so
                            // taps during it can reach only the ancestors and the centre.
                            if (!animating) {
                                rect = drawLabel(canvas, nodePoint.x, nodePoint.y, nodes.get(i).getName(), up, angle);
                                canvas.drawCircle(nodePoint.x, nodePoint.y, dotRadius, dotPaint);
                                canvas.drawCircle(nodePoint.x, nodePoint.y, nodeRadius, circlePaint);
                                Rect hitRect = new Rect(nodePoint.x - nodeRadius - nodePadding, nodePoint.y - nodeRadius - nodePadding, nodePoint.x + nodeRadius + nodePadding, nodePoint.y + nodeRadius + nodePadding);
                                // On the right, the box is widened left back over the node; at 180
                                // degrees it is widened right. In the upper half it spans from the
                                // label top down to the node; in the lower half, from the node
                                // down to the label bottom.
                                if (angle == 0F) {
                                    hitRect.left = rect.left - labelGap - nodeRadius;
                                    hitRect.right = rect.right;
                                    hitRect.top = rect.top;

                                } else if (angle == 180F) {
                                    hitRect.left = rect.left;
                                    hitRect.right = rect.right + labelGap + nodeRadius;
                                    hitRect.top = rect.top;
                                } else if (angle > 0F && angle < 180F) {
                                    hitRect.left = rect.left;
                                    hitRect.right = rect.right;
                                    hitRect.top = rect.top;

                                } else {

                                    hitRect.left = rect.left;
                                    hitRect.right = rect.right;
                                    hitRect.bottom = rect.bottom;
                                }

                                MapNode childNode = new MapNode(nodes.get(i), hitRect);
                                hitAreas.add(childNode);
                            }


                    } else if (!animating) {
                        // A box with left above right and top above bottom contains no point, but
                        // it still takes up this slot's index so the later entries stay aligned
                        // with children.
                        hitAreas.add(new MapNode(nodes.get(i), new Rect(0, 0, -1, -1)));
                    }
                }
            }
            // The paint colours are switched only here and reset at the start of the next draw, so
            // the centre dot is the only one drawn in the selected colours.
            dotPaint.setColor(selectedColor);
            circlePaint.setColor(selectedCircleColor);
            canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
            canvas.drawCircle(centerX, centerY, nodeRadius, circlePaint);
        }

    }

    /**
     * Draws one or two lines of text beside the node at (x, y) and returns a box around them for
     * hit testing. Angle 0 or 360 puts the text to the right, 180 to the left, the up flag above,
     * and anything else below. The text must not be null.
     */
    private Rect drawLabel(Canvas canvas, int x, int y, String text,boolean up,float angle) {
        Rect rect = new Rect();
        int lineSpacing = DisplayUtils.dp2px(getContext(), 10);
        String firstLine;
        String secondLine;
        // Names longer than 4 characters split after the 4th; a remainder longer than 4 becomes
        // its first 3 characters plus "...". For example, a 10-character name becomes 4 characters
        // over "3 characters...". Width and centring follow the first line only.
        if(text.length()>4){
            firstLine = text.substring( 0, 4);
            secondLine = text.substring(4,text.length());
            int firstLineWidth = (int) textPaint.measureText(firstLine);
            if(secondLine.length()>4){
                secondLine = secondLine.substring(0,3)+"...";
            }

            // The two lines straddle y, half a line gap above and below. The box starts at the
            // node centre so it covers the gap to the text.
            if(angle == 0F||angle == 360F){
                canvas.drawText(firstLine, x + nodeRadius + labelGap,  y-lineSpacing/2, textPaint);
                canvas.drawText(secondLine, x + nodeRadius + labelGap, y + textHeight+lineSpacing/2, textPaint);
                rect.left = x;
                rect.right = x+ nodeRadius + labelGap+firstLineWidth;
                rect.top = (int) (y-lineSpacing/2-textHeight);
                rect.bottom = (int) (y + textHeight+lineSpacing/2);
            }else if(angle == 180F){
                // In the two-line form the left offset uses half of nodeRadius, while the one-line
                // form below uses the full nodeRadius.
                canvas.drawText(firstLine, x - nodeRadius/2 - labelGap - firstLineWidth, y -lineSpacing/2, textPaint);
                canvas.drawText(secondLine, x - nodeRadius/2 - labelGap - firstLineWidth, y + textHeight+lineSpacing/2, textPaint);
                rect.left = x - nodeRadius/2 - labelGap - firstLineWidth;
                rect.right = x;

                rect.top = (int) (y -lineSpacing/2-textHeight);
                rect.bottom = (int) (y + textHeight+lineSpacing/2);

            }else if(up){

                canvas.drawText(firstLine, x - firstLineWidth/2, y-nodeRadius-textHeight-lineSpacing-labelGap, textPaint);
                canvas.drawText(secondLine, x - firstLineWidth/2, y-nodeRadius-labelGap, textPaint);
                rect.left = x - firstLineWidth/2;
                rect.right = x + firstLineWidth/2;

                rect.top = (int) (y-nodeRadius-textHeight-lineSpacing-labelGap-textHeight);
                rect.bottom = y-nodeRadius-labelGap;
            }else{
                canvas.drawText(firstLine, x - firstLineWidth/2, y+nodeRadius+labelGap+textHeight, textPaint);
                canvas.drawText(secondLine, x - firstLineWidth/2, y+nodeRadius+labelGap+textHeight*2+lineSpacing, textPaint);


                rect.left = x - firstLineWidth/2;
                rect.right = x + firstLineWidth/2;

                rect.top = y+nodeRadius+labelGap;
                rect.bottom = (int) (y+nodeRadius+labelGap+textHeight*2+lineSpacing);


            }

        }else{

            // A single line is measured at full width and placed using the same four cases as
            // above.
            float textWidth = textPaint.measureText(text);

            if(angle == 0F ||angle == 360F){
                canvas.drawText(text, x + nodeRadius + labelGap, y + textHeight / 2, textPaint);
                rect.left = x;
                rect.right = (int) (x + nodeRadius + labelGap+ textWidth);
                rect.top = (int) (y - textHeight/2);
                rect.bottom = (int) (y + textHeight / 2);
            }else if(angle == 180F){
                canvas.drawText(text, x - nodeRadius - labelGap - textWidth, y + textHeight / 2, textPaint);
                rect.left = (int) (x - nodeRadius - labelGap - textWidth);
                rect.right = x;
                rect.top = (int) (y - textHeight/2);
                rect.bottom = (int) (y + textHeight / 2);

            }else if(angle > 0F && angle < 180F){
                // In the upper half the box bottom is the node centre, so the box also covers the
                // gap between label and node.
                canvas.drawText(text, x - textWidth / 2, y - nodeRadius - labelGap, textPaint);
                rect.left = (int) (x - textWidth / 2);
                rect.right = (int) (x + textWidth / 2);
                rect.top = (int) (y-nodeRadius-labelGap-textHeight);
                rect.bottom = y;
            }else{
                canvas.drawText(text, x - textWidth / 2, y + nodeRadius + labelGap + textHeight, textPaint);
                rect.left = (int) (x - textWidth / 2);
                rect.right = (int) (x + textWidth / 2);
                rect.top = y;
                rect.bottom = (int) (y+nodeRadius+labelGap+textHeight);
            }

        }



        // The returned box describes where the text was drawn; callers merge it with the node
        // square.
        return rect;
    }

    // 定义触摸区域类
    static class MapNode {
        /**
         * Only the box is stored; the data argument is not kept, so handleTap recovers items
         * through list positions instead.
         */
        Rect bounds;

        public MapNode(PAtlasData data, Rect bounds) {
            this.bounds = bounds;
        }
    }

}
