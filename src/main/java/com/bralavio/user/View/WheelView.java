/*
 * A scrolling picker that draws visibleCount rows of a string list starting at currentIndex,
 * wrapping from the last item back to the first. Dragging shifts scrollOffset and steps
 * currentIndex each time the offset passes half a row. On release, a tap picks a row by its
 * distance from the top and fires the click listener. A drag instead starts a Timer task that
 * posts to the handler every 10 ms to ease the offset back to zero, then fires the select
 * listener. Nothing is drawn until onMeasure has set the size fields and the ready flag.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WheelView extends View {

	private static final String TAG = "WheelView";
	private Context context;
	/**
	 * The first attribute of the styleable overrides this. The emphasised centre row is
	 * visibleCount / 2, so with 5 rows it is row 2.
	 */
	private int visibleCount = 5;// visible item count
	private List<String> items;//data list
	private int currentIndex;//current index
	private Paint textPaint;
	private Paint centerTextPaint;

	/**
	 * Runs on the Timer's thread, so it only posts an empty message. All offset changes happen in
	 * handler, on the thread that built the view.
	 */
	class ScrollTask extends TimerTask {
		Handler handler;

		public ScrollTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Replaced by 37dp in pixels on every drawItem call. The drag thresholds in onTouchMove use
	 * the value left by the last draw.
	 */
	private int itemHeight = 37;//item height
	private int centerTextColor = Color.parseColor("#393939");//centerTextColor
	private int nearTextColor = Color.parseColor("#7C819D");// near text color
	private int farTextColor = Color.parseColor("#DADCE7");// far text color
	private int centerTextSize = 20;//centerTextSize
	private int textSize = 15;//textSize

	private float centerX;
	private float textOffsetY;

	/**
	 * The pixel shift of the rows. onTouchMove keeps it within about half a row, and the settle
	 * animation brings it back to 0.
	 */
	private float scrollOffset = 0f;//scroll offset
	private float lastTouchY;
	private int itemCount;

	private boolean ready = false;

	private ItemSelectListener onSelectListener;
	private ItemClickListener onClickListener;

	private boolean canMove = true;

	private Timer timer;// drives the settle animation
	private ScrollTask scrollTask;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyWheelView);
		// Reads index 0 of the styleable and keeps 5 when the attribute is absent.
		visibleCount = typedArray.getInteger(0, visibleCount);
		typedArray.recycle();
		this.context = context;
		timer = new Timer();
		items = new ArrayList<>();
		// Converts the sp sizes to pixels once, here in the constructor.
		textSize = DisplayUtils.sp2px(getContext(), textSize);
		centerTextSize = DisplayUtils.sp2px(getContext(), centerTextSize);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerTextPaint.setTextAlign(Paint.Align.CENTER);
		centerTextPaint.setTextSize(centerTextSize);
		setBackground(null);
	}

	private void notifyClickListener() {
		if (onClickListener != null) {
			// Needs a non-empty list with currentIndex inside it.
			onClickListener.onItemClick(currentIndex, items.get(currentIndex));
		}
	}

	private void notifySelectListener() {
		if (onSelectListener != null)
			onSelectListener.onItemSelected(currentIndex, items.get(currentIndex));
	}

	/**
	 * Clamps rather than wraps. For example, index 7 with 5 items steps down to 4. With no items
	 * the loop leaves -1 and nothing is redrawn.
	 */
	private void correctCurrentIndex() {
		if (currentIndex < 0)
			currentIndex = 0;
		while (currentIndex >= itemCount) {
			currentIndex--;
		}
		if (currentIndex >= 0 && currentIndex < itemCount)
			invalidate();
	}

	/**
	 * A null list is ignored, and itemCount keeps its old value.
	 */
	private void onDataChanged() {
		if (items != null) {
			itemCount = items.size();
			correctCurrentIndex();
			invalidate();
		}
	}

	/**
	 * Returns the index after the current one, wrapping the last back to 0. For example,
	 * currentIndex 4 of 5 gives 0.
	 */
	public int getCenterItem() {
		if (currentIndex == itemCount - 1) {
			return 0;
		} else {
			return currentIndex + 1;
		}
	}

	/**
	 * Returns the item two past the current one, wrapping once. For example, currentIndex 4 with 5
	 * items gives item 6 - 5 = 1.
	 */
	public String getCurentItemStr() {
		if (currentIndex + 2 >= items.size()) {
			return items.get(currentIndex + 2 - items.size());
		}
		return items.get(currentIndex + 2);
	}

	public int getCurrentItem() {
		return currentIndex;
	}

	public int getItemCount() {
		return itemCount;
	}

	public List<String> getItemList() {
		return items;
	}

	public List<String> getMonthList() {
		Calendar cal = Calendar.getInstance();
		int curMonth = cal.get(cal.MONTH) + 1;
		List<String> morethandate = new ArrayList<>();
		for (int month = 1; month <= 12; month++) {
			// Builds twelve entries, "01" to "12", each followed by the month string resource.
			morethandate.add(String.format("%02d", month) + context.getString(R.string.month));
		}
		return morethandate;
	}

	public List<String> getYearsPlusNext() {
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		int start = 2000;
		List<String> morethandate = new ArrayList<>();
		// Runs from 2000 through next year, inclusive.
		for (int i = start; i <= curYear + 1; i++) {
			morethandate.add(Integer.toString(i));
		}
		return morethandate;
	}

	public List<String> getYearsUntilNow() {
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		int start = 2000;
		List<String> morethandate = new ArrayList<>();
		// Runs from 2000 through the current year, inclusive.
		for (int i = start; i <= curYear; i++) {
			morethandate.add(Integer.toString(i));
		}
		return morethandate;
	}

	private void drawItems(Canvas canvas) {
		if (items.isEmpty()) {
			return;
		}
		int direction = 1;
		textPaint.setColor(Color.WHITE);
		// Paints the whole view white with textPaint before the rows. drawItem then resets that
		// paint's colour and size for each row.
		canvas.drawRect(0, 0, width, height, textPaint);
		for (int i = 0; i < visibleCount; i++) {
			drawItem(canvas, i, direction);
		}
	}

	private void drawItem(Canvas canvas, int position, int direction) {
		// Wraps past the list end, however many rows exceed the item count.
		int correctPos = currentIndex + position * direction;
		// drawItems returns early on an empty list, which keeps this modulo away from zero. For
		// example, currentIndex 3, position 4 and 5 items give 7 % 5 = 2.
		if (correctPos >= itemCount)
			correctPos = correctPos % itemCount;
		if (correctPos < 0)
			correctPos += itemCount;
		String item = items.get(correctPos);
		LogUtils.Logger.debug(TAG, "drawOtherText: position = " + position + "text = " + item);
		itemHeight = DisplayUtils.dp2px(context, 37f);
		float originOffsetY = position * itemHeight + scrollOffset * direction;
		// Each row centre is textOffsetY + position * itemHeight + scrollOffset. For example, 18dp
		// + 2 * 37dp + 0 puts the centre row at 92dp.
		float itemY = textOffsetY + originOffsetY * direction;
		if (position == visibleCount / 2) {
			textPaint.setColor(centerTextColor);
			textPaint.setTextSize(centerTextSize);
		} else if (position == 0 || position == visibleCount - 1) {
			textPaint.setColor(farTextColor);
			textPaint.setTextSize(textSize);
		} else {
			textPaint.setColor(nearTextColor);
			textPaint.setTextSize(textSize);
		}
		Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
		// Subtracting the average of the font's top and bottom centres the glyph box on itemY.
		float baseline = (float) (itemY - (metricsInt.bottom / 2. + metricsInt.top / 2.));
		canvas.drawText(item, centerX, baseline, textPaint);
	}

	int width;
	int height;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (canMove) {
				onTouchMove(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (canMove) {
				onTouchUp();
			}
			break;
		}
		// Always consumes the event so MOVE and UP keep arriving. When canMove is false, DOWN
		// still stops a running settle.
		return true;
	}

	private void onTouchDown(MotionEvent event) {
		if (scrollTask != null) {
			// Stops the settle so a finger halts the wheel. The timer itself stays alive for
			// reuse.
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	private void onTouchMove(MotionEvent event) {
		float f = event.getY() - lastTouchY;
		scrollOffset = scrollOffset + f;

		// Integer division makes half a row 18px for a 37px row. For example, an offset of 20
		// becomes -17 and the list moves back one item, wrapping to the end.
		if (scrollOffset > this.itemHeight / 2) {
			scrollOffset = scrollOffset - this.itemHeight;
			currentIndex--;
			if (currentIndex < 0)
				currentIndex = itemCount - 1;
		} else if (scrollOffset < -this.itemHeight / 2) {
			scrollOffset = scrollOffset + this.itemHeight;
			currentIndex++;
			if (currentIndex >= itemCount)
				currentIndex = 0;
		}
		lastTouchY = event.getY();
		invalidate();
	}

	private void onTouchUp() {
		if (Math.abs(scrollOffset) < (float) 0.0001) {
			// A tap: pick the row under the finger.
			int touchDp = DisplayUtils.px2dp(getContext(), lastTouchY);
			// Each 37dp band below the first adds one row. A touch in the first band, exactly on a
			// band edge, or at 148dp or lower keeps the index.
			if (touchDp < 37) {

			} else if (touchDp > 37 && touchDp < 74) {
				currentIndex = currentIndex + 1;
			} else if (touchDp > 74 && touchDp < 111) {
				currentIndex = currentIndex + 2;
			} else if (touchDp > 111 && touchDp < 148) {
				currentIndex = currentIndex + 3;
			}
			// Wrap around the list end, as drawItem does.
			if (itemCount > 0) {
				// For example, index 4 plus 2 in a 5-item list wraps to 1.
				currentIndex = currentIndex % itemCount;
			}
			notifyClickListener();
			scrollOffset = 0;
		} else {
			// If not on the center, keep rolling.
			if (scrollTask != null) {
				scrollTask.cancel();
				scrollTask = null;
			}
			// handler nulls the timer when a settle ends, so it is rebuilt here.
			if (timer == null) {
				timer = new Timer();
			}
			scrollTask = new ScrollTask(handler);
			// Runs with no delay and then every 10 ms until handler cancels it.
			timer.schedule(scrollTask, 0, 10);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the offset is nearly zero, stop the timer and report the selection.
			if (Math.abs(scrollOffset) < 2) {
				scrollOffset = 0;
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					// Fires only while a task is still set, so each settle reports once. Messages
					// already queued after the cancel only redraw.
					notifySelectListener();
				}
			} else {
				// Move the offset 2px toward zero per tick.
				scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 2;
			}
			invalidate();
		}
	};

	public void setClickListener(ItemClickListener listener) {
		this.onClickListener = listener;
	}

	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}

	public void setCurrentItem(int index) {
		// Out-of-range values are clamped, not wrapped. For example, 8 with 5 items becomes 4.
		this.currentIndex = index;
		correctCurrentIndex();
	}

	public void setDatas(List<String> items) {
		// The new list is held by reference.
		this.items = items;
		onDataChanged();
	}

	public void setOnSelectListener(ItemSelectListener listener) {
		this.onSelectListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// An idle timer is released here; a settle in progress releases it when it finishes.
		if (timer != null && scrollTask == null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ready) {
			drawItems(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();
		centerX = (float) (width / 2.0);
		// This offset is about half of the 37dp row, which centres row 0 in the top band.
		textOffsetY = DisplayUtils.dp2px(context, 18f);
		// Setting this lets onDraw start drawing, since width, height and centerX now hold real
		// values.
		ready = true;
		invalidate();
	}

	/**
	 * Called after a tap with the row chosen under the finger.
	 */
	public interface ItemClickListener {
		void onItemClick(int index, String item);
	}

	/**
	 * Called once, after a drag has settled.
	 */
	public interface ItemSelectListener {
		void onItemSelected(int index, String item);
	}
}
