package dk.beldelin.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.pagers.VipImagePagerAdapter;
import dk.beldelin.app.model.dto.vip.Picture;

import java.util.ArrayList;

/**
 * Pages through the pictures (extras Pictures, Index) in full size with zoom. A tap or back closes
 * it; the result's Index is the page shown.
 */
public class FullscreenImageActivity extends BackActivity implements View.OnClickListener {

	public ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen_image);

		ArrayList<Picture> pictures = getIntent().getParcelableArrayListExtra("Pictures");

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new VipImagePagerAdapter(pictures, true, this, getLayoutInflater()));
		mViewPager.setCurrentItem(getIntent().getIntExtra("Index", 0));

		// The result always holds the page shown, however the screen is closed.
		setIndexResult(mViewPager.getCurrentItem());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndexResult(position);
			}
		});
	}

	public void setIndexResult(int index) {
		setResult(RESULT_OK, new Intent().putExtra("Index", index));
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_transition_donothing, R.anim.activity_transition_donothing);
	}
}
