/*
 * Five NumberPickers in a row hold year, month, day, hour and minute, and the Calendar selected
 * holds the chosen date. Each change, from a picker or a setter, ends in updateColumns. It clamps
 * selected into minDate..maxDate and narrows each column's bounds, depending on whether all
 * columns to its left sit at an end of the range. A picker change updates selected in
 * onColumnChanged before the listener runs, so the listener sees the clamped date. Seconds and
 * milliseconds are never set by a column.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期滚轮：年、月、日（、时、分）各一列，只能选 setDateRange 给出的范围内的日期。
 * The mode is the number of columns after the year column: 2 shows year, month and day, 4 adds
 * hour and minute. Each change of a column gives the listener the new date. Its return value is
 * not used by this view.
 */
public class DateTimeWheelView extends LinearLayout {

    public interface OnDateSelectListener {
        boolean onDateSelected(Date date);
    }

    private static final String[] LABELS = {"年", "月", "日", "时", "分"};

    /**
     * Indices 0..4 are year, month, day, hour and minute, matching LABELS and the cases in
     * onColumnChanged.
     */
    private final NumberPicker[] pickers = new NumberPicker[5];
    /**
     * applyMode shows the pickers whose index is up to this value, so 3 would show the hour
     * without the minute.
     */
    private int mode = 2;
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar selected = Calendar.getInstance();
    private OnDateSelectListener selectListener;

    public DateTimeWheelView(Context context) {
        this(context, null);
    }

    public DateTimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        minDate = Calendar.getInstance();
        // The default range runs from 1900-01-01 00:00:00 to 2100-12-31 23:59:59.
        minDate.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        maxDate = Calendar.getInstance();
        maxDate.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        for (int i = 0; i < pickers.length; i++) {
            final int column = i;
            NumberPicker picker = new NumberPicker(context);
            // Keeps the picker's edit field from taking focus, so values change only by scrolling
            // and no keyboard opens.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // The year is shown plainly, and the other columns are zero-padded to two
                    // digits, e.g. 5 in the month column reads "05" followed by LABELS[1].
                    return (column == 0 ? String.valueOf(value) : String.format("%02d", value)) + LABELS[column];
                }
            });
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    onColumnChanged(column, newVal);
                }
            });
            pickers[i] = picker;
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Runs once so the pickers have visibility and bounds before the first layout.
        applyMode();
        updateColumns();
    }

    /** 2: year, month, day; 4: year, month, day, hour, minute. */
    public void setMode(int mode) {
        // Clamped to 0..4, e.g. 7 becomes 4, and -1 becomes 0, which shows only the year.
        this.mode = Math.max(0, Math.min(4, mode));
        applyMode();
    }

    /**
     * Limits the picks to min..max. wrap makes the month, day, hour and minute columns roll over
     * from their last value to their first.
     */
    public void setDateRange(Date min, Date max, boolean wrap) {
        // A null bound keeps the current one, so either end can be changed alone.
        if (min != null) {
            minDate.setTime(min);
        }
        if (max != null) {
            maxDate.setTime(max);
        }
        for (int i = 1; i < pickers.length; i++) {
            pickers[i].setWrapSelectorWheel(wrap);
        }
        // The year column never wraps, whatever wrap says.
        pickers[0].setWrapSelectorWheel(false);
        updateColumns();
    }

    public void setSelectedDate(Date date) {
        if (date != null) {
            // A date outside the range is pulled to the nearest bound by updateColumns.
            selected.setTime(date);
        }
        updateColumns();
    }

    public Date getSelectedDate() {
        // Calendar.getTime returns a new Date, so changing it does not change the selection.
        return selected.getTime();
    }

    public void setSelectListener(OnDateSelectListener listener) {
        selectListener = listener;
    }

    private void applyMode() {
        for (int i = 0; i < pickers.length; i++) {
            pickers[i].setVisibility(i <= mode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * E.g. selected 2020-02-29 and the year column set to 2021: the day becomes 1, the year 2021,
     * then the day min(29, 28) = 28.
     */
    private void onColumnChanged(int column, int value) {
        switch (column) {
            case 0:
                // Day 1 first, so February 29 does not roll into March.
                int keptDay = selected.get(Calendar.DAY_OF_MONTH);
                selected.set(Calendar.DAY_OF_MONTH, 1);
                selected.set(Calendar.YEAR, value);
                selected.set(Calendar.DAY_OF_MONTH, Math.min(keptDay, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                break;
            case 1:
                // Day 1 first, so a 31st does not roll into the next month.
                int day = selected.get(Calendar.DAY_OF_MONTH);
                selected.set(Calendar.DAY_OF_MONTH, 1);
                // The pickers show months 1..12 while Calendar.MONTH counts from 0, hence value -
                // 1.
                selected.set(Calendar.MONTH, value - 1);
                selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                break;
            case 2:
                // The day column's maximum is the current month's length, so the picked day always
                // exists in that month.
                selected.set(Calendar.DAY_OF_MONTH, value);
                break;
            case 3:
                selected.set(Calendar.HOUR_OF_DAY, value);
                break;
            default:
                selected.set(Calendar.MINUTE, value);
                break;
        }
        // updateColumns runs before the listener, so the bounds of the columns to the right follow
        // the new value and the reported date is already clamped.
        updateColumns();
        if (selectListener != null) {
            selectListener.onDateSelected(selected.getTime());
        }
    }

    /** Keeps the selection in range and sets each column's bounds from the columns left of it. */
    private void updateColumns() {
        // before and after compare whole instants, so a selection one minute before minDate jumps
        // exactly to minDate.
        if (selected.before(minDate)) {
            selected.setTimeInMillis(minDate.getTimeInMillis());
        }
        if (selected.after(maxDate)) {
            selected.setTimeInMillis(maxDate.getTimeInMillis());
        }
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        int day = selected.get(Calendar.DAY_OF_MONTH);
        int hour = selected.get(Calendar.HOUR_OF_DAY);
        boolean atMinYear = year == minDate.get(Calendar.YEAR);
        boolean atMaxYear = year == maxDate.get(Calendar.YEAR);
        // Each flag needs every flag to its left, e.g. atMinMonth holds only when the year also
        // equals minDate's. Otherwise the column gets its full natural range.
        boolean atMinMonth = atMinYear && month == minDate.get(Calendar.MONTH) + 1;
        boolean atMaxMonth = atMaxYear && month == maxDate.get(Calendar.MONTH) + 1;
        boolean atMinDay = atMinMonth && day == minDate.get(Calendar.DAY_OF_MONTH);
        boolean atMaxDay = atMaxMonth && day == maxDate.get(Calendar.DAY_OF_MONTH);
        boolean atMinHour = atMinDay && hour == minDate.get(Calendar.HOUR_OF_DAY);
        boolean atMaxHour = atMaxDay && hour == maxDate.get(Calendar.HOUR_OF_DAY);

        setColumn(0, minDate.get(Calendar.YEAR), maxDate.get(Calendar.YEAR), year);
        setColumn(1, atMinYear ? minDate.get(Calendar.MONTH) + 1 : 1,
                atMaxYear ? maxDate.get(Calendar.MONTH) + 1 : 12, month);
        // When neither end is hit, the last day is the selected month's length, e.g. 29 for a
        // leap-year February.
        setColumn(2, atMinMonth ? minDate.get(Calendar.DAY_OF_MONTH) : 1,
                atMaxMonth ? maxDate.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        setColumn(3, atMinDay ? minDate.get(Calendar.HOUR_OF_DAY) : 0,
                atMaxDay ? maxDate.get(Calendar.HOUR_OF_DAY) : 23, hour);
        // The minute limits apply only while the hour also matches the bound's hour. Moving the
        // hour away gives back 0..59.
        setColumn(4, atMinHour ? minDate.get(Calendar.MINUTE) : 0,
                atMaxHour ? maxDate.get(Calendar.MINUTE) : 59, selected.get(Calendar.MINUTE));
    }

    private void setColumn(int column, int min, int max, int value) {
        NumberPicker picker = pickers[column];
        // Widen first, so the new bounds never cross the old value.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        // E.g. old range 1..12 at value 3, new range 5..12 at value 5: widening keeps 1..12,
        // setValue(5) fits, then narrowing to 5..12 leaves the value inside.
        picker.setValue(value);
        picker.setMinValue(min);
        picker.setMaxValue(max);
    }
}
