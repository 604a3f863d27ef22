/*
 * Shows a fixed empty-result screen: it inflates fragment_no_data and applies
 * Base.iranSansUltraLightTypeface to its title and caption. MarketerServiceListFragment switches
 * to it through ServerApi.showFragment when no items load.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.baserv.mrkaar.R;
import project.main.Base;

public class NoDataFragment extends BaseFragment
{
	private View rootView;

	public NoDataFragment()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_no_data, container, false);
		TextView txtTitle = rootView.findViewById(R.id.txtNoDataTitle);
		txtTitle.setTypeface(Base.iranSansUltraLightTypeface);
		TextView txtCaption = rootView.findViewById(R.id.txtNoDataCaption);
		txtCaption.setTypeface(Base.iranSansUltraLightTypeface);
		return rootView;
	}
}
