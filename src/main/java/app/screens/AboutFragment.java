package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import app.persian.ServerApi;
import project.main.Base;

public class AboutFragment extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container,
                false);

        TextView txtDesigned = rootView.findViewById(R.id.txtDesigned);
        txtDesigned.setTypeface(Base.iranSansUltraLightTypeface);
        TextView txtBrand = rootView.findViewById(R.id.txtBrand);
        TextView txtWebsite = rootView.findViewById(R.id.txtWebsite);
        TextView txtLblVersionName = rootView.findViewById(R.id.txtLblVersionName);
        txtBrand.setTypeface(Base.iranSansUltraLightTypeface);
        txtWebsite.setTypeface(Base.iranSansUltraLightTypeface);
        txtLblVersionName.setTypeface(Base.iranSansUltraLightTypeface);
        TextView txtVersionName = rootView.findViewById(R.id.txtVersionName);
        txtVersionName.setTypeface(Base.iranSansUltraLightTypeface);
        // Hard-coded here; the package's version name is not read.
        txtVersionName.setText("2.0.3");
        // Set explicitly so the root is left to right whatever direction the device locale uses.
        rootView.findViewById(R.id.llRoot).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (ApiUrls.agentType.equals("11")) {
            txtBrand.setText("شرکت نمونه");
            txtDesigned.setText("با مدیریت نمونه");
            txtWebsite.setText("http://www.sample-company.example/");
        }
        if (Base.appState.isAgentCopyRight) {
            if (!ServerApi.isEmpty(Base.appState.brandName)) {
                txtBrand.setText(Base.appState.brandName);
            }
            if (!ServerApi.isEmpty(Base.appState.agentWebsiteUrl)) {
                txtWebsite.setText(Base.appState.agentWebsiteUrl);
            }
        }

        return rootView;
    }
}
