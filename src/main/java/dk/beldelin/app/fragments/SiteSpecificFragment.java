/*
 * A base fragment tied to one site: createArgs builds the arguments, onCreate reads the site id
 * back and refuses to continue without one, and getSiteSetting looks up that site.
 */
package dk.beldelin.app.fragments;

import android.os.Bundle;

import dk.beldelin.app.model.dto.common.SiteSetting;

public class SiteSpecificFragment extends BaseFragment
{
	public int mSiteId;

	public static Bundle createArgs(int siteId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("SiteId", siteId);
		return bundle;
	}

	public SiteSetting getSiteSetting()
	{
		return super.getSiteSetting(mSiteId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mSiteId = args.getInt("SiteId", 0);
		// 0 is the default for a missing key, so a missing id and an explicit 0 both throw.
		if (mSiteId == 0)
			throw new IllegalStateException("SiteSpecificFragment cannot be started without a valid siteId!");
	}
}
