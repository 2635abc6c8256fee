/*
 * Shows an existing child's avatar and name, passed in as "pChildInfo", and a role picker built
 * from role_array in a Spinner. The arrow image tracks the spinner: touching it sets select_close,
 * choosing an item sets select_open, and tapping the arrow opens the dropdown.
 */
package com.bralavio.user.Parent.Activity;

import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Utils.ImageLoader;
import com.bralavio.user.View.RoundImageView;

public class PAddOtherChildActivity extends BaseActivity {

    private PChildInfo childInfo;
    private Spinner spinner;
    private ImageView arrowImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_add_other_child);
        // The extra must be present: childInfo is used below without a null check.
        childInfo = (PChildInfo) getIntent().getSerializableExtra("pChildInfo");
        spinner = findViewById(R.id.sex_spinner);
        arrowImage = findViewById(R.id.sex_arrow_image);

        EditText nickEditView = findViewById(R.id.nick_name_edit);
        RoundImageView headImage = findViewById(R.id.head_image);
        TextView nameView = findViewById(R.id.childname_view);
        // The stored image path is appended to a fixed CDN host prefix.
        ImageLoader.load(this, "https://img.cdn.example" + childInfo.getImgUrl(), headImage);
        nameView.setText(childInfo.getChildName());


        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this  ,R.layout.comm_spinneritem, getResources().getTextArray(R.array.role_array));
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                arrowImage.setImageResource(R.drawable.select_open);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                arrowImage.setImageResource(R.drawable.select_close);
                // Returning false lets the spinner handle the touch as usual, so the arrow changes
                // and the dropdown still opens.
                return false;
            }
        });
    }

    /**
     * A tap on the arrow is forwarded to the spinner, which opens its dropdown just like a direct
     * tap.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.sex_arrow_image:
                spinner.performClick();
                break;
        }
    }
}
