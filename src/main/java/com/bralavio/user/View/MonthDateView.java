/*
 * Draws one month as a Monday-first grid of 6 rows by 7 columns, writes each day as two digits,
 * circles the selected day and draws up to four coloured dots under days found in the class,
 * homework, problem and activity lists. onDraw recomputes the cell size and rebuilds dayGrid;
 * selectCellAt later reads that grid to turn a tap position into a day. A short tap selects that
 * day in mSelYear/mSelMonth, redraws and reports it through DateSelectListener. Dot lookup and tap
 * handling read the year and month from the HorizontalWheelView, so setWheelView must be called
 * first. Months are 0-based, as in java.util.Calendar.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择控件
 */
public class MonthDateView extends View {

    private int mDayColor = Color.parseColor("#7C819D");//日子颜色
    private int mSelDayColor = 0xFFFFFFFF;  //选中日子字体颜色
    private int mSelectBGColor = Color.parseColor("#FF6465");  //选中日子背景色

    /**
     * 标记的颜色
     */
    private int mkColorClass = Color.parseColor("#FF6465");//课程表
    private int mkColorHomeWork = Color.parseColor("#46C390");//作业
    private int mkColorProblem = Color.parseColor("#C6B1F4");//试卷
    private int mkColorActivity = Color.parseColor("#00AEFF");//活动

    /**
     * Entries are read by position as yyyy-MM-dd: characters 0 to 7 give the year and month and
     * characters 8 to 10 give the day. Each entry therefore needs at least 10 characters.
     */
    private List<String> mClassList = new ArrayList<>();
    private List<String> mHomeWorkList = new ArrayList<>();
    private List<String> mProblemList = new ArrayList<>();
    private List<String> mActivityList = new ArrayList<>();
    /**
     * Only decides whether onDraw draws the dots. onTouchEvent handles taps whatever this holds.
     */
    private boolean clickable = true;//默认可点击
    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
     */
    private int downX = 0, downY = 0;

    /**
     * Set once in the constructor, so they keep the day the view was created.
     */
    private int mCurrYear;//今天是哪年
    private int mCurrMonth;//今天是哪月
    private int mCurrDay;//今天是几号
    private int mSelYear;//选中的是哪年
    private int mSelMonth;//选中的是哪月
    private int mSelDay;//选中的是哪天
    private int mCellWidth;//单元格宽度
    private int mCellHeight;//单元格高度
    private DateSelectListener dateSelectListener;

    public interface DateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * This is the only constructor, and it takes the context and attributes that XML inflation
     * supplies. It starts with today's date selected.
     */
    public MonthDateView(Context context, AttributeSet attr) {
        super(context, attr);
        Color.parseColor("#B3FFFFFF");
        paintDisplay = getResources().getDisplayMetrics();
        Calendar calendar = Calendar.getInstance();
        paint = new Paint();
        mCurrYear = calendar.get(Calendar.YEAR);
        mCurrMonth = calendar.get(Calendar.MONTH);
        mCurrDay = calendar.get(Calendar.DAY_OF_MONTH);
        setSelectedDate(mCurrYear, mCurrMonth, mCurrDay);
    }

    private Paint paint;

    /**
     * 计算某月的天数
     */
    public static int getDaysInMonth(int year, int month) {
        // Setting day 1 keeps the date inside the target month, so getActualMaximum measures that
        // month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 计算该月第一天是星期几
     */
    public static int getFirstWeekdayOffset(int year, int month) {
        // Returns 1 for Monday through 7 for Sunday. onDraw subtracts 1 from this to get the
        // column.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 调整为以星期一开始
        switch (firstDayOfWeek) {
            case Calendar.SUNDAY:
                return 7;
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * 设置标记列表的方法
     *
     * @param classList 课程表日期列表
     * @param homeWork  作业日期列表
     * @param problem   试卷日期列表
     */
    public void setMarkLists(List<String> classList, List<String> homeWork, List<String> problem) {
        // The lists are replaced by copies just below, so these clears only empty the previous
        // internal lists.
        mClassList.clear();
        mHomeWorkList.clear();
        mProblemList.clear();
        // This copies the caller's lists rather than keeping them. The activity list is left as it
        // is.
        this.mClassList = new ArrayList<>(classList);
        this.mHomeWorkList = new ArrayList<>(homeWork);
        this.mProblemList = new ArrayList<>(problem);
        invalidate();
    }

    private void updateCellSize() {
        // 根据视图宽度和高度计算单元格大小
        mCellWidth = getWidth() / 7;
        mCellHeight = getHeight() / 6;
    }

    /**
     * 标记颜色的方法
     */
    public void setMarkColors(int classColor, int homeworkColor, int problemColor) {
        // No invalidate here, so the new colours appear only on the next redraw.
        this.mkColorClass = classColor;
        this.mkColorHomeWork = homeworkColor;
        this.mkColorProblem = problemColor;
    }

    /**
     * 回去当天日期的年
     */
    public int getCurrYear() {
        return this.mCurrYear;
    }

    /**
     * 回去当天日期的月
     */
    public int getCurrMonth() {
        return this.mCurrMonth;
    }

    /**
     * 回去当天日期的日
     */
    public int getCurrDay() {
        return this.mCurrDay;
    }

    /**
     * 获取选中日期的年
     */
    public int getmSelYear() {
        return this.mSelYear;
    }

    /**
     * 获取选中日期的月
     */
    public int getmSelMonth() {
        return this.mSelMonth;
    }

    /**
     * 获取选中日期的日
     */
    public int getmSelDay() {
        return this.mSelDay;
    }

    /**
     * 设置标记的方法
     */
    public void setAllMarkLists(List<String> classModel, List<String> homeWorkModel, List<String> problemModel, List<String> activityModel) {
        // Fills the existing lists in place. This is the only setter that changes the activity
        // list.
        this.mClassList.clear();
        this.mHomeWorkList.clear();
        this.mProblemList.clear();
        this.mActivityList.clear();
        this.mClassList.addAll(classModel);
        this.mHomeWorkList.addAll(homeWorkModel);
        this.mProblemList.addAll(problemModel);
        this.mActivityList.addAll(activityModel);
        LogUtils.log("MonthDateView", "setHomeWorkAndProblemList:mHomeWorkList =  " + mClassList);
        invalidate();
    }

    private HorizontalWheelView wheelView;

    /**
     * drawMarks and selectCellAt call getCurentItemStr on this view without a null check.
     */
    public void setWheelView(HorizontalWheelView mHorizontalWheel) {
        this.wheelView = mHorizontalWheel;
    }

    /**
     * 设置日期的方法
     */
    public void setSelectedDate(int year, int month, int day) {
        // Values are stored without range checks and without a redraw; callers invalidate when
        // they need one.
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
    }

    /**
     * Set by drawMarks for the current cell: A is class, B is homework, C is problem, D is
     * activity.
     */
    private boolean hasMarkA;//是否有标记a
    private boolean hasMarkB;
    private boolean hasMarkC;
    private boolean hasMarkD;
    /**
     * Each flag records that its colour has been handed out by setPaintColor for the current cell.
     * C, D, E and F pair with marks A, B, C and D.
     */
    boolean markCDrawn;  //点是否画完成
    boolean markDDrawn;  //点是否画完成
    boolean markEDrawn;  //点是否画完成
    boolean markFDrawn;  //点是否画完成

    /**
     * 绘制点标记
     *
     * @param i   所在行
     * @param day 日
     * @param x   文字横坐标
     * @param y   文字纵坐标
     */
    private void drawMarks(int i, int day, int x, int y, Canvas canvas) {
        // Reset for every cell so that setPaintColor starts again from the first colour.
        markCDrawn = false;
        markDDrawn = false;
        markEDrawn = false;
        markFDrawn = false;
        if ((mClassList.size() > 0 || mHomeWorkList.size() > 0 || mProblemList.size() > 0) || mActivityList.size() > 0) {
            //数据源集合中的日期格式是2014-12-23，不做处理的话无法与现在的日期进行匹配。
            // 计算点的中心垂直位置
            int yMark = y + DisplayUtils.dp2px(getContext(), 3);

            // 如果是当前选中日期，点的位置微调
            if (("" + day).equals("" + mSelDay)) {
                // For the selected day, the dot row is moved to 15 dp below the centre of the
                // circle, so it lies lower than the text-based position.
                yMark = i * mCellHeight + mCellHeight / 2 + DisplayUtils.dp2px(getContext(), 15);
            }

            // 回去当前日期条目的月和日。00-00
            String currItemStr = wheelView.getCurentItemStr();
            //根据滚动条的Str的年-月-日转化为获取条目的日的需要数据源集合中的日期格式不用转化。
            String monthDay = "" + currItemStr.substring(0, 4) + "-" + currItemStr.substring(5, 7) + "-"
                    + String.format("%02d", day);
            // The year and month come from the wheel text, not from mSelYear/mSelMonth. Dots line
            // up with the grid only when both show the same month.
            hasMarkD = false;
            hasMarkC = false;
            hasMarkA = false;
            hasMarkB = false;
            // A list needs only one matching entry. The loop breaks on the first one, so
            // duplicates don't add extra dots.
            for (String huodong : mClassList) {
                if (huodong.substring(0, 7).equals(monthDay.substring(0, 7))) {
                    if (huodong.substring(8, 10).equals(String.format("%02d", day))) {
                        hasMarkA = true;
                        break;
                    }
                }
            }

            for (String huodong : mHomeWorkList) {
                if (huodong.substring(0, 7).equals(monthDay.substring(0, 7))) {
                    if (huodong.substring(8, 10).equals(String.format("%02d", day))) {
                        hasMarkB = true;
                        break;
                    }
                }
            }
            for (String huodong : mProblemList) {
                if (huodong.substring(0, 7).equals(monthDay.substring(0, 7))) {
                    if (huodong.substring(8, 10).equals(String.format("%02d", day))) {
                        hasMarkC = true;
                        break;
                    }
                }
            }
            for (String huodong : mActivityList) {
                if (huodong.substring(0, 7).equals(monthDay.substring(0, 7))) {
                    if (huodong.substring(8, 10).equals(String.format("%02d", day))) {
                        hasMarkD = true;
                        break;
                    }
                }
            }
            List<Boolean> mList = new ArrayList<>();
            if (hasMarkA) {
                mList.add(hasMarkA);
            }
            if (hasMarkB) {
                mList.add(hasMarkB);
            }
            if (hasMarkC) {
                mList.add(hasMarkC);
            }
            if (hasMarkD) {
                mList.add(hasMarkD);
            }
            // size ends up equal to the number of lists that hold this day, from 0 to 4.
            int size = 0;
            for (Boolean aBoolean : mList) {
                if (aBoolean) {
                    size++;
                }
            }
            // The dot centres sit 2 dp below yMark.
            y = yMark + DisplayUtils.dp2px(getContext(), 2);

            if (size == 0) {
                return;
            }
            if (size == 1) {
                float mX = x + paint.measureText("00") / 2;
                setPaintColor(day);
                canvas.drawCircle(mX, y, DisplayUtils.dp2px(getContext(), 2), paint);
            } else if (size == 2) {
                // The width of "00" over 2 is the centre of the two-digit label that starts at x.
                // Dots are spread symmetrically around it: ±5 dp for two dots, -7/0/+7 dp for
                // three, and ±5 and ±12 dp for four. Each dot has a 2 dp radius.
                float mX = x;
                float mX1 = mX + paint.measureText("00") / 2 - DisplayUtils.dp2px(getContext(), 5);
                float mX2 = mX + paint.measureText("00") / 2 + DisplayUtils.dp2px(getContext(), 5);
                setPaintColor(day);
                canvas.drawCircle(mX1, y, DisplayUtils.dp2px(getContext(), 2), paint);
                setPaintColor(day);
                canvas.drawCircle(mX2, y, DisplayUtils.dp2px(getContext(), 2), paint);
            } else if (size == 3) {
                float mX = x;
                float mX1 = mX + paint.measureText("00") / 2 - DisplayUtils.dp2px(getContext(), 7);
                float mX2 = mX + paint.measureText("00") / 2;
                float mX3 = mX + paint.measureText("00") / 2 + DisplayUtils.dp2px(getContext(), 7);
                setPaintColor(day);
                canvas.drawCircle(mX1, y, DisplayUtils.dp2px(getContext(), 2), paint);
                setPaintColor(day);
                canvas.drawCircle(mX2, y, DisplayUtils.dp2px(getContext(), 2), paint);
                setPaintColor(day);
                canvas.drawCircle(mX3, y, DisplayUtils.dp2px(getContext(), 2), paint);
            } else if (size == 4) {
                float mX = x;
                float mX1 = mX + paint.measureText("00") / 2 - DisplayUtils.dp2px(getContext(), 12);
                float mX2 = mX + paint.measureText("00") / 2 - DisplayUtils.dp2px(getContext(), 5);
                float mX3 = mX + paint.measureText("00") / 2 + DisplayUtils.dp2px(getContext(), 5);
                float mX4 = mX + paint.measureText("00") / 2 + DisplayUtils.dp2px(getContext(), 12);
                setPaintColor(day);
                canvas.drawCircle(mX1, y, DisplayUtils.dp2px(getContext(), 2), paint);
                setPaintColor(day);
                canvas.drawCircle(mX2, y, DisplayUtils.dp2px(getContext(), 2), paint);
                setPaintColor(day);
                canvas.drawCircle(mX3, y, DisplayUtils.dp2px(getContext(), 2), paint);
                setPaintColor(day);
                canvas.drawCircle(mX4, y, DisplayUtils.dp2px(getContext(), 2), paint);
            }
        }
    }

    // 依次取下一个尚未画过的标记颜色
    private void setPaintColor(int day) {

        // Each call takes the first set mark whose colour isn't used yet, in the order class,
        // homework, problem, activity. If only homework and activity are set, the first dot is
        // homework-coloured and the second activity-coloured.
        if (hasMarkA && !markCDrawn) {
            paint.setColor(mkColorClass);
            markCDrawn = true;
        } else if (hasMarkB && !markDDrawn) {
            paint.setColor(mkColorHomeWork);
            markDDrawn = true;
        } else if (hasMarkC && !markEDrawn) {
            paint.setColor(mkColorProblem);
            markEDrawn = true;
        } else if (hasMarkD && !markFDrawn) {
            paint.setColor(mkColorActivity);
            markFDrawn = true;
        }
    }

    /**
     * Holds the day number for each row and column from the last draw. Cells with no day hold 0.
     */
    private int[][] dayGrid;

    @Override
    protected void onDraw(Canvas canvas) {
        // 根据视图宽度和高度计算单元格大小
        updateCellSize();
        // The grid is rebuilt on every draw. Cells before day 1 and after the last day stay 0, and
        // selectCellAt ignores taps on those cells.
        dayGrid = new int[6][7]; // 6行7列，存储每个网格单元对应的日期
        // The text size is set before any measureText call, so label centring and dot spacing use
        // the same size.
        paint.setTextSize(DisplayUtils.sp2px(getContext(), 12));
        int daysInMonth = getDaysInMonth(mSelYear, mSelMonth);
        int firstWeekdayOffset = getFirstWeekdayOffset(mSelYear, mSelMonth);
        for (int day = 0; day < daysInMonth; day++) {
            //set绘制当前日期
            String dayStr = String.format("%02d", day + 1);
            // day is 0-based here. For a month starting on Wednesday (offset 3), day 0 goes to row
            // 0, column 2; day 4 goes to column 6; day 5 wraps to row 1, column 0. The latest
            // case, offset 7 with 31 days, gives (7+30-1)=36, which is row 5, column 1, so six
            // rows always suffice.
            int dayOfWeek = (firstWeekdayOffset + day - 1) % 7;
            int rowOffset = (firstWeekdayOffset + day - 1) / 7;

            // 保存当前日期到网格中
            dayGrid[rowOffset][dayOfWeek] = day+1;

            /*布局计算 */
            int xText = (int) (dayOfWeek * mCellWidth + (mCellWidth - paint.measureText(dayStr)) / 2);
            // ascent is negative. Subtracting the average of ascent and descent puts the baseline
            // so that the glyphs are centred vertically on the row's middle.
            int yText = (int) (rowOffset * mCellHeight + mCellHeight / 2 - (paint.ascent() + paint.descent()) / 2);

            // 判断是否选择一天
            if ((((day + 1) == mSelDay && mCurrMonth == mSelMonth && mSelYear == mCurrYear)
                    || ((day + 1) == mSelDay && (mCurrMonth != mSelMonth || mSelYear != mCurrYear)))) {
                // Both alternatives of the condition reduce to day+1 equal to mSelDay, so the
                // circle follows the selected day whatever month is shown. It is drawn before the
                // dots and the text so that both appear on top of it.
                int xSel = dayOfWeek * mCellWidth + mCellWidth / 2;
                //第几行偏移   第几行 * 行间距 + 每行间距的一半
                int ySel = rowOffset * mCellHeight + mCellHeight / 2;
                paint.setColor(mSelectBGColor);
                canvas.drawCircle(xSel, ySel, DisplayUtils.dp2px(getContext(), 13), paint);
            }
            // drawMarks changes the paint colour, so the text colour has to be set again after it.
            if (clickable) {
                drawMarks(rowOffset, (day + 1), xText, yText, canvas);
            }

            // 设置文本颜色
            if ((day + 1) == mSelDay) {
                // Only the selected day gets mSelDayColor. Today and all other days both use
                // mDayColor.
                paint.setColor(mSelDayColor);
            } else if ((day + 1) == mCurrDay && mCurrDay != mSelDay && mCurrMonth == mSelMonth && mCurrYear == mSelYear) { //当前日期
                paint.setColor(mDayColor);
            } else {//现有日色
                paint.setColor(mDayColor);
            }

            // 绘制文本
            canvas.drawText(String.format("%02d", day + 1), xText, yText, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取视图的宽度和高度
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = widthSize;
        int height = heightSize;
        // 如果高度模式为WRAP_CONTENT，则设置一个默认的高度
        if (heightMode == MeasureSpec.AT_MOST) {
            // wrap_content (AT_MOST) gives 200 dp high and 300 dp wide; for example, a density of
            // 3 gives 600 by 900 px. EXACTLY and UNSPECIFIED use the spec size as given.
            height = (int) (paintDisplay.density * 200);
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            width = (int) (paintDisplay.density * 300);
        }
        // 设置视图的测量宽度和高度
        setMeasuredDimension(width, height);
    }

    private DisplayMetrics paintDisplay;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();

                // Counts as a tap only if both axes moved less than 10 px. Anything larger is
                // treated as a drag and ignored.
                if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                    performClick();
                    // The midpoint of down and up picks the cell. Since they differ by under 10
                    // px, this is nearly the touch point.
                    int centerX = (upX + downX) / 2;
                    int centerY = (upY + downY) / 2;
                    selectCellAt(centerX, centerY);
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the view receive the
        // matching ACTION_UP.
        return true;
    }

    private void selectCellAt(int x, int y) {
        // Relies on onDraw having already built dayGrid and set non-zero cell sizes. Positions
        // past the last row or column are pulled back to row 5 or column 6.
        int row = y / mCellHeight;
        int col = x / mCellWidth;
        // 确保行列值在有效范围内
        row = row > 5 ? 5 : row;
        col = col > 6 ? 6 : col;
        if (dayGrid[row][col] == 0) {
            return;
        }
        String mCurYM = wheelView.getCurentItemStr();
        String monthDay = "" + mCurYM.substring(0, 4) + "-" + mCurYM.substring(5, 7) + "-"
                + String.format("%02d", dayGrid[row][col]);
        // Only the day changes; the year and month stay as they were.
        setSelectedDate(mSelYear, mSelMonth, dayGrid[row][col]);
        invalidate(); // 重新绘制视图
        if (dateSelectListener != null) {
            // The month passed here is 0-based, like Calendar.MONTH.
            dateSelectListener.onDateSelected(mSelYear, mSelMonth, dayGrid[row][col]); // 回调选择器，传递当前选中日期
        }
    }

    /**
     * Calling this from onTouchEvent lets click listeners and accessibility services see the tap.
     */
    @Override
    public boolean performClick() {
        // 调用 Android 框架的默认点击响应
        return super.performClick();
    }

    /**
     * 设置日期选择事件
     */
    public void setDateClick(DateSelectListener dateSelect) {
        this.dateSelectListener = dateSelect;
    }

    /**
     * 重要控制是否可点击
     */
    public void setDealClick(boolean clickable) {
        // No redraw here, so dots appear or disappear on the next invalidate.
        this.clickable = clickable;
    }

    /**
     * 设置日子颜色
     */
    public void setmDayColor(int color) {
        this.mDayColor = color;
    }

    public void setmCurrentColor(int color) {
    }

    public void setmSelectBGColor(int color) {
        this.mSelectBGColor = color;
    }

    /**
     * 设置选中日期的颜色
     */
    public void setmSelectDayColor(int color) {
        this.mSelDayColor = color;
    }
}
