/*
 * Shows a child's position on an AMap map. On start it sends a LOCATION-type chat message through
 * EMClient to ask the child's device for a location, and meanwhile draws the last location saved
 * for the current vip id. When an EventBus event named LOCATION_URL brings a LocationUrlData, the
 * activity queries the AMap position service with its parameters, saves the parsed result in place
 * of the stored rows and redraws. The latitude and longitude fields, markerIcon and
 * locationReceived are shared by these paths: showLocation draws with whatever icon the latest
 * buildLocationMarker call rendered, and a five-second timer falls back to stored data when no
 * answer has set locationReceived.
 */
package com.bralavio.user.Parent.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.Data.LocationData;
import com.bralavio.user.Mode.Data.LocationUrlData;
import com.bralavio.user.Mode.Data.PushBaseData;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Utils.DateUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.BatteryState;
import com.bralavio.user.View.CommenToolBar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class PLocationActivity extends BaseActivity {
    private String TAG = "PLocationActivity";
    private MapView mapView;
    private AMap aMap;
    private Context context;
    private CommenToolBar toolBar;
    /**
     * Style for AMap's own my-location layer, configured in onCreate and re-applied on each
     * showLocation redraw.
     */
    public MyLocationStyle locationStyle;

    private RelativeLayout infoLayout;

    /**
     * Coordinates of the point to show, written by the stored-location reads and the server reply
     * and read by showLocation; 0 on either counts as unset.
     */
    private double latitude;
    private double longitude;

    private ImageView refreshButton;

    /**
     * Bitmap of the inflated info view, replaced by each buildLocationMarker call and used as the
     * marker icon in showLocation.
     */
    private BitmapDescriptor markerIcon;
    /**
     * One CircleOptions object reused for every redraw; showLocation overwrites its centre, radius
     * and colours each time.
     */
    private CircleOptions circleOptions;

    private PChildInfo child;

    /**
     * Holds the server request subscription so onDestroy can dispose it and no reply is handled
     * after the activity is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Posts the five-second fallback in sendLocationMessage; onDestroy removes its pending
     * callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Checks both location permissions and, if either is missing, requests both together; the
     * request is asynchronous, so the method returns at once and onCreate goes on without waiting
     * for the answer.
     */
    private void requestLocationPermissions() {
        int coarsePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = (coarsePermissionCheck == PackageManager.PERMISSION_GRANTED);
        boolean fine = (finePermissionCheck == PackageManager.PERMISSION_GRANTED);

        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
        permissions[1] = Manifest.permission.ACCESS_FINE_LOCATION;

        if (!coarse || !fine) {
            ActivityCompat.requestPermissions(this, permissions, 6000);
        }

    }

    /**
     * Inflates the marker info view, fills it from the given location and renders it into
     * markerIcon. A non-empty location string selects the normal layout with place name,
     * description and battery; otherwise the no-GPS layout shows the last stored record, and an
     * empty LocationData, as the fallback paths pass, always takes this branch.
     */
    private void buildLocationMarker(LocationData location) {

        View view = getLayoutInflater().inflate(R.layout.layout_location_item, null);
        LinearLayout layoutNormal = (LinearLayout) view.findViewById(R.id.layoutNormal);
        LinearLayout layoutNoGPS = (LinearLayout) view.findViewById(R.id.layoutNogps);
        if (!TextUtils.isEmpty(location.getLocation())) {

            TextView tvLocation = (TextView) view.findViewById(R.id.tvLocation);
            TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            TextView tvPower = (TextView) view.findViewById(R.id.tvPower);
            BatteryState bsBattery = (BatteryState) view.findViewById(R.id.bsBattery);

            layoutNormal.setVisibility(View.VISIBLE);
            layoutNoGPS.setVisibility(View.GONE);

            tvLocation.setText(location.getPoi());
            tvDesc.setText(location.getDesc());

            // Battery is shown both as text and in the BatteryState widget; for example 80 gives
            // the label "80%".
            int power = location.getBattery();
            tvPower.setText(power + "%");
            bsBattery.setPower(power);

        } else {
            layoutNormal.setVisibility(View.GONE);
            layoutNoGPS.setVisibility(View.VISIBLE);

            TextView tvNoGpsTitle = (TextView) view.findViewById(R.id.tvNoGpsTitle);
            TextView tvNoGpsLocation = (TextView) view.findViewById(R.id.tvNoGpsLocation);
            BatteryState bsNoGpsBattery = (BatteryState) view.findViewById(R.id.bsNoGpsBattery);
            TextView tvNoGpsTime = (TextView) view.findViewById(R.id.tvNoGpsTime);

            // With no fresh fix, the stored record also supplies the coordinates that the next
            // showLocation call centres on.
            LocationData lastLocation = getLastLocation();
            if (lastLocation != null) {

                if (!TextUtils.isEmpty(lastLocation.getLocation())) {
                    String loc = lastLocation.getLocation();
                    if (!TextUtils.isEmpty(loc) && loc.contains(",")) {
                        // The stored string is longitude first: "120.5,30.25" gives longitude
                        // 120.5 and latitude 30.25.
                        latitude = Double.parseDouble(loc.split(",")[1]);
                        longitude = Double.parseDouble(loc.split(",")[0]);
                    }
                }

                if (TextUtils.isEmpty(lastLocation.getPoi())) {
                    tvNoGpsLocation.setVisibility(View.GONE);
                } else {
                    tvNoGpsLocation.setVisibility(View.VISIBLE);
                    tvNoGpsLocation.setText(lastLocation.getPoi());
                }

                if (TextUtils.isEmpty(lastLocation.getDesc())) {
                    tvNoGpsTitle.setVisibility(View.GONE);
                } else {
                    tvNoGpsTitle.setVisibility(View.VISIBLE);
                    tvNoGpsTitle.setText(lastLocation.getDesc());
                }

                bsNoGpsBattery.setVisibility(View.VISIBLE);
                bsNoGpsBattery.setPower(lastLocation.getBattery());
                String time = "";
                // A record with no saved time is labelled with the current time instead.
                if (TextUtils.isEmpty(lastLocation.getLocationTime())) {
                    time = DateUtils.formatTime(System.currentTimeMillis());
                } else {
                    time = lastLocation.getLocationTime();
                }

                tvNoGpsTime.setText(time + " " + getString(R.string.loc_hint_time));
            } else {
                tvNoGpsTitle.setVisibility(View.GONE);
                tvNoGpsLocation.setVisibility(View.GONE);
                bsNoGpsBattery.setVisibility(View.GONE);

            }
        }

        // The head image is picked from the child's isBoy flag.
        ImageView image = (ImageView) view.findViewById(R.id.ivHead);
        if (child.isBoy()) {
            image.setImageResource(R.mipmap.boy_head_bg);
        } else {
            image.setImageResource(R.mipmap.girl_head_bg);
        }

        // Render the marker view into a bitmap for the map icon
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A view that was never attached has no size, so it is measured unconstrained and laid out
        // at that size before its drawing cache can be captured.
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        view.buildDrawingCache();
        markerIcon = BitmapDescriptorFactory
                .fromBitmap(view.getDrawingCache());

    }

    /**
     * Redraws the map around the current coordinates: clears every overlay, re-applies the
     * my-location style, then adds the circle, moves the camera and adds the marker. With smooth
     * true it first reloads the coordinates from the stored record; type 2 gives a tight view and
     * any other value a wide one.
     */
    private void showLocation(boolean smooth, int type) {

        if (smooth) {
            LocationData lastLocation = getLastLocation();
            if (lastLocation != null) {

                if (!TextUtils.isEmpty(lastLocation.getLocation())) {
                    String loc = lastLocation.getLocation();
                    if (!TextUtils.isEmpty(loc) && loc.contains(",")) {
                        latitude = Double.parseDouble(loc.split(",")[1]);
                        longitude = Double.parseDouble(loc.split(",")[0]);
                    }
                }
            }
        }
        // If either coordinate is still 0, a fixed default pair is used so the camera always has a
        // point.
        if (latitude == 0 || longitude == 0){
            latitude = 23.147392;
            longitude = 113.346250;
        }
        // Clearing first stops circles and markers piling up across refreshes.
        aMap.clear();
        Logger.debug(TAG, "mLatitude:" + latitude + ",mLongitude:" + longitude + ",type=" + type);
        aMap.showIndoorMap(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationStyle(locationStyle);

        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        markerOptions.icon(markerIcon);

        circleOptions.center(latLng);
        // Type 2 draws radius 35 and zooms to 20; any other type, including the 1 passed by the
        // fallback paths, draws 150 and zooms to 17.
        circleOptions.radius(type == 2 ? 35 : 150);
        circleOptions.strokeColor(Color.argb(100, 255, 100, 101));
        circleOptions.fillColor(Color.argb(20, 255, 100, 101));
        circleOptions.strokeWidth(5);
        aMap.addCircle(circleOptions);

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, type == 2 ? 20 : 17));

        aMap.addMarker(markerOptions);

    }

    /**
     * Resolves the event's parameters into a position through the AMap position endpoint. On a
     * JSON object reply it deletes the stored rows for the current vip id, maps the "result"
     * object to LocationData, copies battery and type from the event data, stamps the current time
     * and saves it, so getLastLocation returns this record afterwards. A parsable location string
     * updates the coordinates, sets locationReceived and rebuilds the marker; the map is redrawn
     * with the reply's type either way.
     */
    private void requestLocationFromServer(final LocationUrlData urlData) {
        String url_location = "https://apilocate.amap.com/position?key=YOUR_AMAP_KEY" + urlData.getUrlparameter();
        disposables.add(RetrofitClient.getInstance().getApiService().getLocation(url_location).compose(RetrofitClient.ioSchedulerTransformer()).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody body) throws Exception {
                // Loading is dismissed before parsing so the indicator closes even when the reply
                // is not an object.
                dismissLoading();
                String string = body.string();
                Logger.info(TAG, "string = " + string);
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonElement = jsonParser.parse(string);
                if (jsonElement == null) {
                    return;
                }
                if (jsonElement.isJsonObject()) {

                    // A failed delete is only logged; the new record is saved regardless.
                    try {
                        DataSupport.deleteAll(LocationData.class, "vipid = ?", UserPrefs.getVipId());
                    } catch (Exception e) {
                        Logger.info(TAG, "delete data:" + e.toString());
                    }

                    JsonElement result = jsonParser.parse(string).getAsJsonObject().get("result");
                    JsonObject object = result.getAsJsonObject();
                    LocationData locationData = gson.fromJson(object, LocationData.class);

                    locationData.setBattery(urlData.getBattery());
                    locationData.setLoctionType(urlData.getLoctionType());
                    locationData.setLocationTime(DateUtils.formatTime(System.currentTimeMillis()));
                    locationData.setVipid(UserPrefs.getVipId());

                    locationData.save();

                    if (!TextUtils.isEmpty(locationData.getLocation())) {
                        String loc = locationData.getLocation();

                        if (!TextUtils.isEmpty(loc) && loc.contains(",")) {
                            latitude = Double.parseDouble(loc.split(",")[1]);
                            longitude = Double.parseDouble(loc.split(",")[0]);
                            // Stops the pending five-second fallback from overwriting this result.
                            locationReceived = true;
                        }

                        buildLocationMarker(locationData);
                    }

                    // Smooth is false so the coordinates just parsed are used instead of being
                    // reloaded from storage.
                    showLocation(false, locationData.getLoctionType());
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the loading indicator closes and the map keeps what it showed; the
                // fallback timer still acts if no location was received.
                dismissLoading();
                super.accept(throwable);
                Logger.info("getlocation", throwable.getMessage());
            }
        }));
    }

    /**
     * Returns the last LocationData row stored for the current vip id, or null when there is none
     * or the query throws, so callers treat a database error like an empty store.
     */
    private LocationData getLastLocation() {
        LocationData locationData = null;

        try {
            locationData = DataSupport.where("vipid = ?", UserPrefs.getVipId()).findLast(LocationData.class);
            if (locationData != null) {
                Logger.info(TAG, "locationData:" + locationData.toString());
                return locationData;
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.info(TAG, "getLocationData fail:" + e.getMessage());
            return null;
        }

    }

    /**
     * Set only when a server reply yields parsable coordinates; the refresh click resets it before
     * asking again, and the delayed fallback checks it.
     */
    boolean locationReceived = false;

    private void sendLocationRequest() {
        sendLocationMessage();
    }

    /**
     * Shows loading and sends a text message whose "push" attribute holds a PushBaseData of type
     * LOCATION to the child's chat account; the answer is handled when a LOCATION_URL event
     * arrives. Without a chat name it falls back at once to the stored location.
     */
    private void sendLocationMessage() {
        showLoading(null);
        String easemobName = child.getEasemobName();
        if (!TextUtils.isEmpty(easemobName)) {
            Logger.info(TAG, "sendmsaage:" + easemobName);
            EMMessage location = EMMessage.createTxtSendMessage("null",
                    easemobName);
            PushBaseData pushBaseData = new PushBaseData();
            pushBaseData.setType("LOCATION");
            location.setAttribute("push", new Gson().toJson(pushBaseData));
            String logMessage = "sendLocationMsg: message = " + location;
            EMClient.getInstance().chatManager().sendMessage(location);

            // Fall back to the stored location if no answer arrives in time
            handler.postDelayed(new Runnable() {
                public void run() {
                    // After 5 s (5 * 1000 ms) with no location received, the marker is built from
                    // an empty LocationData so the no-GPS layout shows the stored record, and the
                    // map is drawn with the wide type 1 view.
                    if(!locationReceived){
                        buildLocationMarker(new LocationData());
                        dismissLoading();
                        showLocation(false,1);
                    }
                }
            }, 5*1000);

        } else {
            dismissLoading();
            Logger.info(TAG, "easemobName is empty");

            buildLocationMarker(new LocationData());
            showLocation(false, 1);
        }
    }

    /**
     * Refresh click: clears locationReceived so the new fallback timer can act, sends a fresh
     * request and spins the refresh icon; 300 ms with 5 repeats runs 6 times, about 1.8 s.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.refreshLayout:
                locationReceived = false;
                sendLocationMessage();

                Animation rotate = AnimationUtils.loadAnimation(PLocationActivity.this,
                        R.anim.refresh_anim);
                rotate.setDuration(300);
                rotate.setRepeatCount(5);
                refreshButton.startAnimation(rotate);

                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread. Only an event named LOCATION_URL is acted on, with its object
     * cast to LocationUrlData; any other event, or null, just closes the loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent pmsgEvent) {
        Logger.info(TAG, "onBusEvent: object = " + pmsgEvent);
        if (pmsgEvent != null) {
            if ("LOCATION_URL".equals(pmsgEvent.getName())) {
                requestLocationFromServer((LocationUrlData) pmsgEvent.getObject());
            } else {
                dismissLoading();
            }
        } else {
            dismissLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_location);
        context = this;

        requestLocationPermissions();
        locationStyle = new MyLocationStyle();

        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView is given the activity lifecycle calls here and in onResume, onPause and
        // onDestroy; onCreate runs before getMap is used.
        mapView.onCreate(savedInstanceState);
        refreshButton = (ImageView) findViewById(R.id.refresh);
        TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
        infoLayout = (RelativeLayout) findViewById(R.id.layoutInfo);
        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        toolBar = (CommenToolBar) findViewById(R.id.toolBar);
        // The child comes from the "mCurrentChild" extra and supplies the title, the head image
        // choice and the chat name.
        child = (PChildInfo) getIntent().getSerializableExtra("mCurrentChild");

        if (aMap == null) {
            aMap = mapView.getMap();
        }

        toolBar.setTitleText(String.format(getString(R.string.s_positioning), child.getChildName()));
        circleOptions = new CircleOptions();

        // A negative bottom margin moves the map logo downward; the zoom buttons are hidden.
        aMap.getUiSettings().setLogoBottomMargin(-50);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // showMyLocation false keeps the device's own position from being drawn; stroke and fill
        // match the circle drawn in showLocation.
        locationStyle.myLocationType(0);
        locationStyle.showMyLocation(false);
        locationStyle.strokeColor(Color.argb(100, 255, 100, 101));
        locationStyle.radiusFillColor(Color.argb(20, 255, 100, 101));
        locationStyle.strokeWidth(5);
        // The my-location icon is chosen by getIsBindMaster, while the marker head uses isBoy.
        if (child.getIsBindMaster()) {
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.boy_head_bg));
        } else {
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.girl_head_bg));
        }

        // Registered before the request goes out so a LOCATION_URL event is not missed;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // The request goes out first; showLocation(true, 1) then centres on the saved coordinates
        // while the answer is awaited.
        sendLocationRequest();
        showLocation(true, 1);

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyWebViewActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering, disposing and removing callbacks before the map is destroyed keeps
        // events, replies and the fallback timer from redrawing it afterwards.
        EventBus.getDefault().unregister(this);
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
