/*
 * Restyles the customer service tabs whenever the selection changes. Every tab label is first
 * reset to the unselected background and text colour; then the label of the current tab gets the
 * selected background and highlight colour.
 */
package cn.drabevo.tftpay.plugin;

import android.graphics.Color;
import android.widget.TabHost;
import android.widget.TextView;

final class CustomerServiceTabListener implements TabHost.OnTabChangeListener {
	private CustomerServiceCenterActivity activity;

	CustomerServiceTabListener(CustomerServiceCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabChanged(String tabId) {
		int i = 0;
		// Resetting every tab first means the previously selected tab needs no tracking. Each tab
		// child must contain a view with id tabName, or findViewById returns null and the style
		// calls throw.
		while (i < activity.tabHost.getTabWidget().getChildCount()) {
			TextView textView =
					(TextView) activity.tabHost.getTabWidget().getChildAt(i)
							.findViewById(R.id.tabName);
			textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_title2_2));
			textView.setTextColor(Color.parseColor("#231F20"));
			++i;
		}
		// The highlight follows the index from getCurrentTab() rather than the tabId argument.
		TextView textView =
				(TextView) activity.tabHost.getTabWidget()
						.getChildAt(activity.tabHost.getCurrentTab())
						.findViewById(R.id.tabName);
		textView.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.bg_title2_1));
		textView.setTextColor(Color.parseColor("#912696"));
	}
}
