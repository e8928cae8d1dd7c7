package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in (see Places): predictions are the platform Geocoder's matches for the query (their
 * place id carries the point and the name); a place is read back from its id.
 */
public class PlacesClient {

    private static final int MAX_RESULTS = 5;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            if (!Geocoder.isPresent()) {
                throw new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "no geocoder"));
            }
            // Location bias is ignored here, while the Places SDK prefers results in it.
            List<Address> addresses = new Geocoder(context).getFromLocationName(request.getQuery(), MAX_RESULTS);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (addresses != null) {
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    String name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
                    // A geo URI of point and name serves as the id, not a Places SDK place id.
                    String placeId = Uri.fromParts("geo", address.getLatitude() + "," + address.getLongitude(), name).toString();
                    predictions.add(new AutocompletePrediction(placeId, name));
                }
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            Uri uri = Uri.parse(request.getPlaceId());
            String[] point = uri.getSchemeSpecificPart() != null ? uri.getSchemeSpecificPart().split(",") : new String[0];
            if (!"geo".equals(uri.getScheme()) || point.length != 2) {
                throw new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "unknown place id"));
            }
            LatLng latLng = new LatLng(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
            // Requested fields are ignored; the SDK returns only the fields asked for.
            return new FetchPlaceResponse(new Place(request.getPlaceId(), uri.getFragment(), latLng));
        });
    }
}
