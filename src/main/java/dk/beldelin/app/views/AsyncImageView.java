/*
 * ImageView that loads its picture through Picasso and passes itself as the load callback. The
 * setImage variants load plain images, and the setRoundImage variants add a circular transform
 * with a border color. The prefetch methods only warm Picasso's cache and do not touch the view.
 * cancelWork stops a pending load and clears the bitmap, and setImage routes a blank url through
 * it so a recycled view does not keep showing an old picture.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.pagers.VipImagePagerAdapter;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.misc.CircleTransform;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AsyncImageView extends ImageView implements Callback
{
	@SuppressWarnings("unused")
	public static final String TAG = AsyncImageView.class.getSimpleName();

	public AsyncImageViewListener mListener;

	public AsyncImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void cancelWork()
	{
		Picasso.with(getContext()).cancelRequest(this);
		setImageBitmap(null);
	}

	@Override
	public void onSuccess()
	{
		// Assumes the listener is a VipImagePagerAdapter; when that adapter is in fullscreen mode,
		// the PhotoViewAttacher kept in this view's tag is updated so zoom and pan match the newly
		// loaded drawable.
		if (mListener != null && ((VipImagePagerAdapter) mListener).mIsFullscreen)
		{
			((PhotoViewAttacher) getTag()).update();
		}
	}

	@Override
	public void onError()
	{
	}

	public void prefetchImage(String url)
	{
		if (Helper.isNullOrWhitespace(url))
		{
			return;
		}
		Picasso.with(getContext()).load(url).fetch();
	}

	public void prefetchRoundImage(String url)
	{
		if (Helper.isNullOrWhitespace(url))
		{
			return;
		}
		RequestCreator requestCreator = Picasso.with(getContext()).load(url);
		requestCreator.transform(getTransformation());
		requestCreator.fetch();
	}

	public void setImage(int drawableResId)
	{
		Picasso.with(getContext()).load(drawableResId).into(this, this);
	}

	public void setImage(String url)
	{
		setImage(url, false);
	}

	public void setOnImageChangedListener(AsyncImageViewListener listener)
	{
		mListener = listener;
	}

	public void setRoundImage(final int drawableId)
	{
		Picasso.with(getContext()).load(drawableId).transform(getTransformation()).into(this, this);
	}

	public void setRoundImage(String url)
	{
		setRoundImage(url, false);
	}

	public void setImage(String url, boolean isAboveFold)
	{
		if (Helper.isNullOrWhitespace(url))
		{
			cancelWork();
			return;
		}

		RequestCreator creator = Picasso.with(getContext()).load(url);
		creator.noFade();
		// Above-the-fold images are resized to the view's bounds and center-cropped; fit() makes
		// Picasso wait until the view has been measured.
		if (isAboveFold)
		{
			creator.fit();
			creator.centerCrop();
		}
		creator.into(this, this);
	}

	public void setRoundImage(String url, boolean isAboveFold)
	{
		// Unlike setImage, a blank url returns without cancelling, leaving any current image in
		// place.
		if (Helper.isNullOrWhitespace(url))
		{
			return;
		}

		RequestCreator creator = Picasso.with(getContext()).load(url);
		creator.noFade();
		creator.transform(getTransformation());
		creator.into(this, this);
	}

	private Transformation getTransformation()
	{
		// Builds a new CircleTransform on each call, bordered with the stream card user-image
		// color.
		return new CircleTransform(getResources().getColor(R.color.stream_card_user_image_border));
	}

	public interface AsyncImageViewListener
	{
		void onImageChanged(View view);

		void onImageChanging(View view);
	}
}
