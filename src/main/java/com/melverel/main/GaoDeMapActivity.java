/*
 * Shows a seller's position, and the user's own position, on a map. onCreate reads the seller's
 * address, city and optional coordinates from the intent. initMap either places the seller marker
 * directly or starts an address search, then starts one location request. The search and the
 * location fix arrive in either order through onGeocodeSearched and amaplocationlistener. They
 * share issuccess: when the seller can't be found, the camera goes to the user's position as soon
 * as that position is known. getInfoWindow draws every marker's info window as a plain text of its
 * title.
 */
package com.melverel.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.util.LocationUtils;
import com.melverel.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 *  搜索自己和商家的位置,显示到地图上
 */
public class GaoDeMapActivity extends CommonActivity implements GeocodeSearch.OnGeocodeSearchListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {

    private MapView mapview;
    private AMap amap;
    private String address;
    private String city;
    private GeocodeSearch geocodeSearch;
    /**
     * selfmark is set by the location callback, and the search's failure branches read it to tell
     * whether the user's position is already known.
     */
    private Marker selfmark, sellermarker;
    /**
     * Each x is a latitude and each y a longitude, because x is always passed first to LatLng. A
     * seller pair of 0.00, 0.00 means the intent gave no usable coordinates.
     */
    private double selflocationx = 0.00,selflocationy = 0.00,sellerlocationx = 0.00,sellerlocationy = 0.00;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaodemap);
        set_Title("地图");
        if (getIntent() != null) {
            Intent intent = getIntent();
            address = intent.getStringExtra("address");
            city = intent.getStringExtra("city");
            // Coordinates arrive as strings and are converted here; initMap then reads them to
            // choose between a direct marker and an address search.
            sellerlocationx = StringUtil.toDouble(intent.getStringExtra("sellerlocationx"));
            sellerlocationy = StringUtil.toDouble(intent.getStringExtra("sellerlocationy"));
        }
        mapview = (MapView) findViewById(R.id.map);
        mapview.onCreate(savedInstanceState);// 此方法必须调用
        initMap();
    }

    /**
     * 地图设置
     */
    private void initMap() {
        // Reuse the map if it is already set.
        if (amap == null) {
            amap = mapview.getMap();
        }
        amap.setMyLocationType(1);// 定位一次
        amap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        amap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        // Remove every existing marker before adding the seller marker.
        amap.clear();
        // Only a seller at exactly (0, 0) triggers the search. The search uses the address and
        // city extras, and its answer comes back in onGeocodeSearched.
        if(sellerlocationx == 0.00 && sellerlocationy == 0.00){
            //搜索商家坐标
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
            GeocodeQuery query = new GeocodeQuery(address, city);
            geocodeSearch.getFromLocationNameAsyn(query);
        }else{
            MarkerOptions mkoption = new MarkerOptions();
            mkoption.position(new LatLng(sellerlocationx, sellerlocationy));
            mkoption.title(address);
            mkoption.visible(true);
            mkoption.draggable(false);
            sellermarker = amap.addMarker(mkoption);
            sellermarker.showInfoWindow();
            // Center on the seller first, then set zoom 15, as two separate camera moves.
            amap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(sellerlocationx, sellerlocationy)));
            amap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
        // The location request starts in both branches, without waiting for the search to finish.
        loadLocation();
    }

    private void loadLocation(){
        LocationUtils.getInstance(this).startLocation(amaplocationlistener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
        MobclickAgent.onPageStart("ShopPage6");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
        MobclickAgent.onPageEnd("ShopPage6");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    /***************************************
     * 地理编码搜索接口
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rcode) {
        if (rcode == 0) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                // Use only the first search match. Its latitude and longitude become the seller
                // position, the camera animates there at zoom 15, and the marker is titled with
                // the address field, not this local variable.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude()), 15));
                sellerlocationx = address.getLatLonPoint().getLatitude();
                sellerlocationy = address.getLatLonPoint().getLongitude();
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude()));
                options.title(this.address);
                options.visible(true);
                options.draggable(false);
                sellermarker = amap.addMarker(options);
                sellermarker.showInfoWindow();
            } else {
                ToastUtils.showShort(this, "对不起，没有搜索到商家位置");
                // Mark the seller as not found, so that a location fix arriving later still
                // centers the camera on the user.
                issuccess = false;
                if(selfmark != null){
                    amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selflocationx, selflocationy), 15));
                }
            }
        } else if (rcode == 27) {
            ToastUtils.showShort(this, "搜索失败,请检查网络连接");
            issuccess = false;
            if(selfmark != null){
                amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selflocationx, selflocationy), 15));
            }
        } else if (rcode == 32) {
            ToastUtils.showShort(this, "key验证无效");
            issuccess = false;
            if(selfmark != null){
                amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selflocationx, selflocationy), 15));
            }
        } else {
            ToastUtils.showShort(this, "未知错误，请稍后重试!错误码为" + rcode);
            issuccess = false;
            if(selfmark != null){
                amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selflocationx, selflocationy), 15));
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker click handling in place.
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Every marker's info window, seller or self, is just a TextView with the marker's title.
        TextView tv = new TextView(this);
        tv.setText(marker.getTitle());
        return tv;
    }

    /**
     * Handles the single location request. A fix with error code 0 adds the user's marker with its
     * own icon, and location stops after the first callback, whether or not the fix worked.
     */
    AMapLocationListener amaplocationlistener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if(amapLocation != null){
                //可在其中解析amapLocation获取相应内容。
                if(amapLocation.getErrorCode() == 0){
                    selflocationx = amapLocation.getLatitude();
                    selflocationy = amapLocation.getLongitude();
                    //定位成功回调信息，设置相关消息
                    MarkerOptions mkoption = new MarkerOptions();
                    mkoption.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
                    mkoption.position(new LatLng(selflocationx, selflocationy));
                    mkoption.title("你的位置");
                    mkoption.visible(true);
                    mkoption.draggable(false);
                    selfmark = amap.addMarker(mkoption);
                    selfmark.showInfoWindow();
                    // Center on the user only after a failed seller search. If the search has not
                    // answered yet, its failure branch does the centering through selfmark
                    // instead.
                    if(!issuccess){
                        amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selflocationx, selflocationy), 15));
                    }
                }
            }
            LocationUtils.getInstance(GaoDeMapActivity.this).stopLocation();
        }
    };
    /**
     * Field initializers run before onCreate, so this starts true even though it is declared last.
     * Only the search's failure branches set it to false.
     */
    private boolean issuccess = true;
}
