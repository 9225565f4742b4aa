// Stand-in for the Maps MapView: a FrameLayout that places its GoogleMap's marker views by their position around the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Never null here, unlike the Maps API's getMap, which can give null before services are
     * ready.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    /**
     * Lifecycle calls do nothing in this stub, while the real MapView needs them forwarded to
     * work.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        double world = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double cx = x(camera.target, world);
        double cy = y(camera.target, world);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                LatLng p = ((Marker) child.getTag()).getPosition();
                int l = (int) Math.round(x(p, world) - cx + getWidth() / 2.0 - child.getMeasuredWidth() / 2.0);
                int t = (int) Math.round(y(p, world) - cy + getHeight() / 2.0 - child.getMeasuredHeight());
                child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
            }
        }
    }

    private static double x(LatLng p, double world) {
        return (p.longitude + 180) / 360 * world;
    }

    private static double y(LatLng p, double world) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }
}
