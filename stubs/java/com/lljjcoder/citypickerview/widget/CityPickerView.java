// Stand-in for citypickerview 1.x (com.lljjcoder.citypickerview, not served on Maven Central):
// a working province/city/district picker dialog (three NumberPicker wheels, cancel/confirm bar)
// over a small built-in list; confirm passes province, city, district and the postcode.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public class CityPickerView {

    /** province, then per city: city name followed by district/postcode pairs. */
    private static final String[][][] AREAS = {
            {{"广东省"},
                    {"广州市", "天河区", "510630", "越秀区", "510030", "海珠区", "510220"},
                    {"深圳市", "南山区", "518052", "福田区", "518048", "罗湖区", "518001"},
                    {"珠海市", "香洲区", "519000", "金湾区", "519040"}},
            {{"北京市"},
                    {"北京市", "东城区", "100010", "海淀区", "100080", "朝阳区", "100020"}},
            {{"上海市"},
                    {"上海市", "黄浦区", "200001", "徐汇区", "200030", "浦东新区", "200120"}},
            {{"浙江省"},
                    {"杭州市", "上城区", "310002", "西湖区", "310013"},
                    {"宁波市", "海曙区", "315000", "鄞州区", "315100"}},
            {{"四川省"},
                    {"成都市", "锦江区", "610021", "武侯区", "610041"}}
    };

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker provincePicker;
    private final NumberPicker cityPicker;
    private final NumberPicker districtPicker;
    private OnCityItemClickListener listener;

    private CityPickerView(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor(builder.titleBackgroundColor));
        int pad = (int) (12 * density);
        titleBar.setPadding(pad, pad, pad, pad);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(Color.parseColor(builder.cancelTextColor));
        cancel.setTextSize(16);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextColor(Color.parseColor(builder.confirmTextColor));
        confirm.setTextSize(16);
        titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        int itemPad = (int) (builder.itemPadding * density);
        wheels.setPadding(itemPad, itemPad, itemPad, itemPad);
        provincePicker = newPicker(context, builder.provinceCyclic);
        cityPicker = newPicker(context, builder.cityCyclic);
        districtPicker = newPicker(context, builder.districtCyclic);
        wheels.addView(provincePicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(cityPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(districtPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (builder.onlyShowProvinceAndCity) {
            districtPicker.setVisibility(View.GONE);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Provinces come only from the small AREAS table, unlike the library, which offers the
        // full national province, city and district list. A Builder province, city or district
        // that is not in the table falls back to row 0 of its wheel, because each search starts
        // from a selected index of 0.
        String[] provinces = new String[AREAS.length];
        int province = 0;
        for (int i = 0; i < AREAS.length; i++) {
            provinces[i] = AREAS[i][0][0];
            if (provinces[i].equals(builder.province)) {
                province = i;
            }
        }
        setValues(provincePicker, provinces, province);
        fillCities(province, builder.city, builder.district);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(newVal, null, null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts(provincePicker.getValue(), newVal, null);
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] city = AREAS[provincePicker.getValue()][cityPicker.getValue() + 1];
                int d = districtPicker.getValue();
                if (listener != null) {
                    listener.onSelected(AREAS[provincePicker.getValue()][0][0], city[0],
                            CityPickerView.this.builder.onlyShowProvinceAndCity ? "" : city[1 + 2 * d], city[2 + 2 * d]);
                }
                dialog.dismiss();
            }
        });
    }

    private NumberPicker newPicker(Context context, boolean cyclic) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(cyclic);
        // Builder text colour and size reach the wheels only on API 29 and later, where
        // NumberPicker gained these setters. Below that the platform defaults show, unlike the
        // library, whose own wheels always take both values.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(builder.textColor);
            picker.setTextSize(builder.textSize * context.getResources().getDisplayMetrics().scaledDensity);
        }
        return picker;
    }

    private static void setValues(NumberPicker picker, String[] values, int selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(selected);
    }

    private void fillCities(int province, String selectCity, String selectDistrict) {
        String[][] area = AREAS[province];
        String[] cities = new String[area.length - 1];
        int selected = 0;
        for (int i = 1; i < area.length; i++) {
            cities[i - 1] = area[i][0];
            if (cities[i - 1].equals(selectCity)) {
                selected = i - 1;
            }
        }
        setValues(cityPicker, cities, selected);
        fillDistricts(province, selected, selectDistrict);
    }

    private void fillDistricts(int province, int city, String selectDistrict) {
        String[] row = AREAS[province][city + 1];
        String[] districts = new String[(row.length - 1) / 2];
        int selected = 0;
        for (int i = 0; i < districts.length; i++) {
            districts[i] = row[1 + 2 * i];
            if (districts[i].equals(selectDistrict)) {
                selected = i;
            }
        }
        setValues(districtPicker, districts, selected);
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int textColor = Color.BLACK;
        private String title = "选择地区";
        private String titleBackgroundColor = "#E9E9E9";
        private String confirmTextColor = "#0000FF";
        private String cancelTextColor = "#000000";
        private String province = "";
        private String city = "";
        private String district = "";
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private int visibleItems = 5;
        private int itemPadding = 5;
        private boolean onlyShowProvinceAndCity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        /** Kept; the platform wheel always shows three rows. */
        public Builder visibleItemsCount(int count) {
            this.visibleItems = count;
            return this;
        }

        public Builder itemPadding(int padding) {
            this.itemPadding = padding;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean only) {
            this.onlyShowProvinceAndCity = only;
            return this;
        }

        public CityPickerView build() {
            return new CityPickerView(this);
        }
    }
}
