package com.fenvolia.taskerm.location;

import selvevio.yamus.autoplay.clone.R;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ResultFactory;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import kotlin.text.StringsKt;

/**
 * Stand-in for the Google Maps location picker (Google Maps can't be had here): the map stand-in
 * (MapView) above the latitude and longitude (and radius when asked) of the point to pick,
 * starting at the given location or else at the last known one. OK gives the LocationInfo.
 */
public final class GenericActionPickLocation extends GenericActionActivity {
    private static final int DEFAULT_RADIUS = 100;
    private final String title;
    private final boolean selectRadius;
    private final String initial;

    public GenericActionPickLocation(String title, boolean selectRadius, String initial) {
        super("GenericActionPickLocation");
        this.title = title;
        this.selectRadius = selectRadius;
        this.initial = initial;
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        SingleSubject<ActionResult> result = SingleSubject.create();
        LocationInfo start = LocationInfo.Companion.fromString(this.initial);
        if (start == null && activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            Location last = LocationServices.getFusedLocationProviderClient(activity).getLastLocation().getResult();
            start = last != null ? new LocationInfo(last.getLatitude(), last.getLongitude(), DEFAULT_RADIUS) : null;
        }
        LocationInfo shown = start;
        activity.runOnUiThread(() -> {
            EditText latitude = field(activity, R.string.pl_latitude, shown != null ? String.valueOf(shown.getLocation().getLatitude()) : null);
            EditText longitude = field(activity, R.string.pl_longitude, shown != null ? String.valueOf(shown.getLocation().getLongitude()) : null);
            EditText radius = field(activity, R.string.pl_radius, String.valueOf(shown != null && shown.getAccuracy() > 0 ? shown.getAccuracy() : DEFAULT_RADIUS));
            MapView map = new MapView(activity) {
                @Override
                protected String getPlaceholderText() {
                    return latitude.getText() + ", " + longitude.getText();
                }
            };
            map.setMinimumHeight(activity.getResources().getDisplayMetrics().heightPixels / 3);
            map.onCreate(null);
            map.onResume();
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(map);
            layout.addView(latitude);
            layout.addView(longitude);
            if (this.selectRadius) {
                layout.addView(radius);
            }
            new AlertDialog.Builder(activity)
                    .setTitle(this.title != null ? this.title : DeviceInfo.getAppName(activity))
                    .setView(layout)
                    .setPositiveButton(R.string.button_label_ok, (dialog, which) -> result.onSuccess(picked(latitude, longitude, radius)))
                    .setNegativeButton(R.string.button_label_cancel, null)
                    .setOnDismissListener(dialog -> {
                        map.onPause();
                        map.onDestroy();
                        if (!result.hasValue()) {
                            result.onSuccess(ResultFactory.stringErrorResult("Location not picked"));
                        }
                    })
                    .show();
        });
        return result;
    }

    private static EditText field(ActivityGenericAction activity, int hint, String text) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        field.setText(text);
        return field;
    }

    private ActionResult picked(EditText latitudeField, EditText longitudeField, EditText radiusField) {
        Double latitude = StringsKt.toDoubleOrNull(latitudeField.getText().toString().trim());
        Double longitude = StringsKt.toDoubleOrNull(longitudeField.getText().toString().trim());
        Double radius = StringsKt.toDoubleOrNull(radiusField.getText().toString().trim());
        if (latitude == null || longitude == null || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return ResultFactory.stringErrorResult("Not a valid location");
        }
        return ResultFactory.successResult(new LocationInfo(latitude, longitude, this.selectRadius && radius != null ? (int) Math.round(radius) : DEFAULT_RADIUS));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeInt(this.selectRadius ? 1 : 0);
        parcel.writeString(this.initial);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new GenericActionPickLocation(parcel.readString(), parcel.readInt() != 0, parcel.readString());
        }

        @Override
        public Object[] newArray(int size) {
            return new GenericActionPickLocation[size];
        }
    };
}
