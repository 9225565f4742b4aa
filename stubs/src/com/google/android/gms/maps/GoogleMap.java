// Stand-in for the Maps GoogleMap: each marker is a TextView (title, or an untitled icon's drawn text; icon above it) in the MapView; tapping it calls the listeners.
package com.google.android.gms.maps;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;
    private OnInfoWindowClickListener infoWindowListener;
    private Marker infoWindowMarker;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * Ignored here: no location dot is drawn, unlike the Maps API.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        view.requestLayout();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        TextView v = new TextView(view.getContext());
        v.setText(options.getTitle() != null || options.getIcon() == null ? options.getTitle()
                : com.google.maps.android.ui.IconGenerator.label(options.getIcon().getBitmap()));
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        if (options.getIcon() != null && options.getIcon().getBitmap() != null) {
            v.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(view.getResources(), options.getIcon().getBitmap()), null, null);
        }
        Marker marker = new Marker(options, v);
        v.setTag(marker);
        v.setOnClickListener(x -> click(marker));
        view.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /** A tap on a marker whose info window is open is an info window click; otherwise the marker listener runs, and unless it consumes the tap, the camera centres on the marker and its info window opens. */
    private void click(Marker marker) {
        // Unlike the Maps API, where only a tap on the info window itself counts as an info window
        // click, here a second tap on the marker counts as one.
        if (marker == infoWindowMarker && infoWindowListener != null) {
            infoWindowListener.onInfoWindowClick(marker);
            return;
        }
        if (markerListener != null && markerListener.onMarkerClick(marker)) {
            return;
        }
        infoWindowMarker = marker.getTitle() != null ? marker : null;
        moveCamera(new CameraUpdate(marker.getPosition(), camera.zoom));
    }
}
