/*
 * Reacts to a choice in the province spinner: it looks up province_id at the chosen position in
 * the activity's provinceList and starts a city request for it. It then resets the city and region
 * spinners, reusing the activity and token held by the RequiredInfoListener that created it.
 */
package project.activity;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

class ProvinceSelectListener implements AdapterView.OnItemSelectedListener {
    final RequiredInfoListener requiredInfoListener;

    ProvinceSelectListener(RequiredInfoListener requiredInfoListener) {
        this.requiredInfoListener = requiredInfoListener;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, final int pos, long id) {

        try {
            requiredInfoListener.activity.loadCities(requiredInfoListener.userToken, requiredInfoListener.activity.provinceList.getJSONObject(pos).getString("province_id"));
            // Both spinners are reset before the city reply arrives. requestCities sets them again
            // from the new lists.
            requiredInfoListener.activity.views.spCity.clearSelection();
            requiredInfoListener.activity.views.spCity.setItem(requiredInfoListener.activity.cityNames);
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
