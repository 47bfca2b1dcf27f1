/*
 * Supplies one inflated slide per picture to a view pager, showing a caption, a position counter
 * and an image loaded into an async image view. Fullscreen mode loads the fullscreen URL and
 * attaches a zoom handler to each image; otherwise the regular URL is loaded. Taps on a zoomable
 * image go to the same click listener as ordinary clicks. Each slide is added to the container
 * when created and removed when destroyed, and the slide view itself is the page key that
 * isViewFromObject compares against.
 */
package dk.beldelin.app.adapters.pagers;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.views.AsyncImageView;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class VipImagePagerAdapter extends PagerAdapter implements AsyncImageView.AsyncImageViewListener, PhotoViewAttacher.OnViewTapListener {

	public List<Picture> mPictures;
	public boolean mIsFullscreen;
	public View.OnClickListener mClickListener;
	public LayoutInflater layoutInflater;
	
	public VipImagePagerAdapter(List<Picture> pictures, boolean isFullscreen, View.OnClickListener clickListener, LayoutInflater layoutInflater) {
		this.mPictures = pictures;
		this.mIsFullscreen = isFullscreen;
		this.mClickListener = clickListener;
		this.layoutInflater = layoutInflater;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mPictures.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// Position indexes straight into mPictures, whose size getCount reports, so the list must
		// not shrink without the pager being notified.
		Picture picture = mPictures.get(position);
				
		View view = layoutInflater.inflate(R.layout.view_imageslide, container, false);
		
		AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.imageView);
		imageView.setOnImageChangedListener(this);
		
		TextView textView = (TextView) view.findViewById(R.id.textView);		
		TextView textViewPage = (TextView) view.findViewById(R.id.textViewPage);
		
		if (!Helper.isNullOrWhitespace(picture.pictureText)) {
			textView.setText(picture.pictureText);
			textView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the caption's space in the layout, so slides with and without text
			// keep the same layout.
			textView.setVisibility(View.INVISIBLE);
		}
		
		// Only a single picture in fullscreen hides the counter; for example, position 0 of 3
		// pictures shows "1/3".
		if (mPictures.size() == 1 && mIsFullscreen) {
			textViewPage.setText("");
		} else {
			textViewPage.setText(String.format("%d/%d", position + 1, mPictures.size()));
		}
		
		if (mClickListener != null) {		
			imageView.setOnClickListener(mClickListener);
		}
		
		if (mIsFullscreen) {
			// The attacher is kept in the image view's tag so it stays reachable from the view.
			imageView.setTag(new PhotoViewAttacher(imageView));
			
			PhotoViewAttacher attacher = (PhotoViewAttacher) imageView.getTag();
			attacher.setOnViewTapListener(this);
			
			imageView.setImage(picture.fullscreenPictureUrl);
		} else {
			imageView.setImage(picture.pictureUrl);
		}
		
        container.addView(view);
	    return view;		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onImageChanged(View view) {
		
	}

	@Override
	public void onImageChanging(View view) {
		
	}

	//PhotoViewAttacher.OnViewTapListener
	@Override
	public void onViewTap(View view, float x, float y) {
		if (this.mClickListener != null) {
			// The tap reports the image view, so its grandparent is passed on to the listener
			// instead.
			this.mClickListener.onClick((View) view.getParent().getParent());
		}
	}
}
