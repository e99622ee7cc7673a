// Stand-in for Google Maps: map start options (the initial camera), passed to a SupportMapFragment as the "MapOptions" argument.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMapOptions implements Parcelable {
    CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the camera is written; the Maps GoogleMapOptions also carries and parcels its other
        // start options.
        dest.writeInt(camera == null ? 0 : 1);
        if (camera != null) {
            dest.writeDouble(camera.target.latitude);
            dest.writeDouble(camera.target.longitude);
            dest.writeFloat(camera.zoom);
        }
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel in) {
            GoogleMapOptions options = new GoogleMapOptions();
            if (in.readInt() == 1) {
                LatLng target = new LatLng(in.readDouble(), in.readDouble());
                options.camera(new CameraPosition.Builder().target(target).zoom(in.readFloat()).build());
            }
            return options;
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
