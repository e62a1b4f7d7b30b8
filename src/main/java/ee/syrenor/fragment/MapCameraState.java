/*
 * Copies a map camera's target latitude, longitude and zoom into primitive fields, so plain Java
 * serialization can store them. setPosition overwrites all three together, and the constructor
 * reads them from a CameraPosition.
 */
package ee.syrenor.fragment;

import com.google.android.gms.maps.model.CameraPosition;

import java.io.Serializable;

/**
 * Camera position and zoom of one map tab, kept in the saved state.
 */
public class MapCameraState implements Serializable {

    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private float zoom;

    /**
     * cameraPosition and its target must be non-null, or this throws NullPointerException.
     */
    public MapCameraState(CameraPosition cameraPosition) {
        setPosition(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
    }

    public void setPosition(double latitude, double longitude, float zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getZoom() {
        return zoom;
    }
}
