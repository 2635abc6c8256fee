/*
 * Lets a parent choose a control mode from a bottom popup menu. doClick switches on the clicked
 * view's id, covering the open-menu button, seven mode options and a weekend button. Opening the
 * menu dims the activity window to alpha 0.6. Choosing a mode writes its label into the status
 * text and dismisses the popup, whose dismiss listener restores full opacity. The weekend button
 * opens PAllowStydyActivity instead.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;

public class PParentControlActivity extends BaseActivity {
    private Context context;
    private WindowManager.LayoutParams windowParams;
    private PopupWindow popupWindow;
    private TextView controlStatusView;
    private View rootView;

    /**
     * Public, with a single View parameter, which is the signature Android's layout onClick
     * attribute looks up. Ids not listed here do nothing.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.parent_contral_change_mode:
                // windowParams is the attributes object fetched in initPopup. It is changed and
                // reapplied here to dim the window behind the popup.
                windowParams.alpha = 0.6f;
                getWindow().setAttributes(windowParams);

                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.parent_control_xx_shiyan:
                controlStatusView.setText(R.string.xiaoxue_shiyan);
                dismissPopup();
                break;
            case R.id.parent_control_xx_daikai:
                controlStatusView.setText(R.string.xiaoxue_daikai);
                dismissPopup();
                break;
            case R.id.parent_control_xx_gaoniandaikai:
                controlStatusView.setText(R.string.xiaoxue_gaoniandaikai);
                dismissPopup();
                break;
            case R.id.parent_control_cz_shiyan:
                controlStatusView.setText(R.string.chuzhong_shiyan);
                dismissPopup();
                break;
            case R.id.parent_control_cz_daikai:
                controlStatusView.setText(R.string.chuzhong_daikai);
                dismissPopup();
                break;
            case R.id.parent_control_cz_gaoniandaikai:
                controlStatusView.setText(R.string.chuzhong_gaoniandaikai);
                dismissPopup();
                break;
            case R.id.parent_control_other_mode:
                controlStatusView.setText(R.string.other_mode);
                dismissPopup();
                break;
            case R.id.parent_contral_week_end_mode:
                startActivity(new Intent(context, PAllowStydyActivity.class));
                break;
        }
    }

    /**
     * The guard makes a mode click with no popup showing do nothing.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pparent_contral_activity_layout);
        context = this;
        initPopup();

    }

    /**
     * Must run after setContentView, since it looks up the status text and the root view. The
     * popup is created focusable and is not closed by outside touches. Its dismiss listener sets
     * alpha back to 1 however the popup closes.
     */
    private void initPopup() {
        rootView = findViewById(android.R.id.content).getRootView();
        controlStatusView = (TextView) findViewById(R.id.parent_contral_status_tv);
        View popupView = LayoutInflater.from(context).inflate(R.layout.control_menu_layout, null);
        windowParams = getWindow().getAttributes();
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);

            }
        });

    }
}
