/*
 * Lets a parent rate an item, identified by the pushId and childName extras, with up to five stars
 * and a written evaluation, then posts both to saveZybEvaluate. Star clicks go through
 * toggleStars, which keeps the selected stars a run that starts at the first star, so their count
 * is the rating. submitEvaluate reads that count when it sends, and the screen closes only when
 * the response code is "999".
 */
package com.bralavio.user.Parent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.R;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class PStutentSayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private EditText evaluateEdit;
    private Button submitButton;
    private String childName;
    private String pushId;
    /**
     * Matches starViews by index, with index 0 as the first star; it starts all false, and the
     * true entries always form a prefix.
     */
    private boolean[] starSelected = new boolean[5];
    private ImageView[] starViews = new ImageView[5];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pstudent_say);
        initViews();
        readIntent();
    }

    /**
     * A missing intent or missing extras leave pushId and childName null, and submitEvaluate then
     * returns without sending.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        childName = intent.getStringExtra("childName");
        pushId = intent.getStringExtra("pushId");
    }

    private void initViews() {
        star1 = (ImageView) findViewById(R.id.star_1);
        star2 = (ImageView) findViewById(R.id.star_2);
        star3 = (ImageView) findViewById(R.id.star_3);
        star4 = (ImageView) findViewById(R.id.star_4);
        star5 = (ImageView) findViewById(R.id.star_5);
        starViews[0]=star1;
        starViews[1]=star2;
        starViews[2]=star3;
        starViews[3]=star4;
        starViews[4]=star5;
        evaluateEdit = (EditText) findViewById(R.id.evaluate_et);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitEvaluate();
                break;
            case R.id.star_1:
                toggleStars(0);
                break;
            case R.id.star_2:
                toggleStars(1);
                break;
            case R.id.star_3:
                toggleStars(2);
                break;
            case R.id.star_4:
                toggleStars(3);
                break;
            case R.id.star_5:
                toggleStars(4);
                break;
        }
    }

    /**
     * Clicking a selected star clears it and every star after it; clicking an unselected star
     * selects it and every star before it. Example: with three stars selected, tapping star 2
     * (index 1) leaves one, and tapping star 5 then selects all five.
     */
    private void toggleStars(int clickStar){
        if (starSelected[clickStar]) {
            for (int i = clickStar; i < 5; i++) {
                starViews[i].setBackgroundResource(R.drawable.shape_rating_bg);
                starSelected[i] = false;
            }
        } else {
            for (int i = 0; i < clickStar + 1; i++) {
                starViews[i].setBackgroundResource(R.drawable.shape_bg_white_star);
                starSelected[i] = true;
            }
        }
    }


    private void submitEvaluate() {
        // Missing ids or an empty evaluation make the submit a silent no-op with no message to the
        // user; zero stars is allowed and sends level "0".
        if (TextUtils.isEmpty(pushId) || TextUtils.isEmpty(childName))
            return;
        String evaluate = evaluateEdit.getText().toString();
        if (TextUtils.isEmpty(evaluate))
            return;
        Map<String, String> map = new HashMap<>();
        map.put("pushId", pushId);
        map.put("childName", childName);
        int level = 0;
        // Counts the selected flags; because they form a prefix, this equals the highest selected
        // star.
        for (int i = 0; i < starSelected.length; i++) {
            if (starSelected[i])
                level++;
        }
        Logger.log("PStutentSayActivity", "commit: level = " + level);
        map.put("level", String.valueOf(level));
        map.put("evaluate", evaluate);
        String json = new Gson().toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        RetrofitClient.getInstance().getApiService()
                .saveZybEvaluate(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        Logger.log("PStutentSayActivity", "saveEvaluate accept: data = " + data);
                        // Only code "999" closes the screen; any other code leaves it open with
                        // the text and stars intact, so the user can submit again.
                        if ("999".equals(data.getCode())) {
                            finish();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // After ErrorConsumer's own handling the failure is only logged; the
                        // screen stays open.
                        super.accept(throwable);
                        Logger.log("PStutentSayActivity", "saveEvaluate accept: throwable = " + throwable.getMessage());
                    }
                });

    }

}
