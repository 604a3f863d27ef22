/*
 * Reacts to a choice in the city spinner: it looks up the city_id at the chosen position in the
 * activity's cityList, starts a region request for it, and resets the region spinner. It reaches
 * the activity and token through the RequiredInfoListener that created it.
 */
package project.activity;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

class CitySelectListener implements AdapterView.OnItemSelectedListener {
    final RequiredInfoListener requiredInfoListener;

    CitySelectListener(RequiredInfoListener requiredInfoListener) {
        this.requiredInfoListener = requiredInfoListener;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

        try {
            requiredInfoListener.activity.loadRegions(requiredInfoListener.userToken, requiredInfoListener.activity.cityList
                    .getJSONObject(pos).getString("city_id"));
            // Reset now; requestRegions sets the spinner again when its reply arrives.
            requiredInfoListener.activity.views.spRegion.clearSelection();
            requiredInfoListener.activity.views.spRegion.setItem(requiredInfoListener.activity.regionNames);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
