// Stand-in for com.baidu.mapapi.map.BaiduMap, the map SDK's map: it draws nothing but keeps
// what the app gives it (markers, the info window shown, the status, my-location data and the
// listeners), and lets a run read that back and tap or drag as a user would.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus.Builder().build();
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMarkerClickListener markerClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnMapClickListener mapClickListener;

	BaiduMap() {
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	// Nothing is drawn, so the animation ends at once
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	// Markers are the only overlays
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	// Only how the dot is drawn, and nothing is drawn
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	// For runs: what is on the map

	// in the order they were added
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	// the one shown last, or null
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	// null while the my-location layer is off
	public MyLocationData getMyLocationData() {
		return myLocationEnabled ? myLocationData : null;
	}

	// For runs: a user's taps and drags

	// returns the listener's answer, false without one
	public boolean tapMarker(Marker marker) {
		checkOnMap(marker);
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public void tapMap(LatLng point) {
		if (mapClickListener != null)
			mapClickListener.onMapClick(point);
	}

	public boolean tapPoi(MapPoi poi) {
		return mapClickListener != null && mapClickListener.onMapPoiClick(poi);
	}

	public void tapInfoWindow() {
		if (infoWindow == null)
			throw new IllegalStateException("no info window shown");
		if (infoWindow.listener != null)
			infoWindow.listener.onInfoWindowClick();
	}

	public void dragMarker(Marker marker, LatLng to) {
		checkOnMap(marker);
		if (!marker.draggable)
			throw new IllegalStateException("marker is not draggable");
		if (markerDragListener != null)
			markerDragListener.onMarkerDragStart(marker);
		marker.setPosition(to);
		if (markerDragListener != null) {
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
	}

	private void checkOnMap(Marker marker) {
		if (!markers.contains(marker))
			throw new IllegalArgumentException("marker is not on this map");
	}
}
