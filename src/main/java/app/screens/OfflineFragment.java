package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.baserv.mrkaar.R;

import project.main.Base;

/**
 * Fragment نمایش سناریوی آفلاین.
 */
public class OfflineFragment extends BaseFragment {

    private View rootView;

    /**
     * Only inflates the layout and applies Base.iranSansUltraLightTypeface to both labels. It sends
     * no request and keeps no state.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offline, container, false);
        ((TextView) rootView.findViewById(R.id.txtOfflineTitle)).setTypeface(Base.iranSansUltraLightTypeface);
        ((TextView) rootView.findViewById(R.id.txtOfflineCaption)).setTypeface(Base.iranSansUltraLightTypeface);
        return rootView;
    }
}
