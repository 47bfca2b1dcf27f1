/*
 * Binds a mixed feed of stream items to list rows, choosing a layout and holder from each item's
 * presentation type number, and groups the rows under sticky headers keyed by classified state.
 * getView inflates a view and tags it with a holder only when it gets no recycled view. On every
 * call it fills the shared BaseViewHolder fields, then the fields for that type, then prefetches
 * the next item's images. Taps on the like view and on user pictures reach onClick, which reads
 * the item or owner stored in the view's tag and passes it to the weakly held listener. Whether
 * banners load depends on two public flags set by the caller.
 */
package dk.beldelin.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.BannerHelper;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.misc.Font;
import dk.beldelin.app.misc.HiddenUntilLoadedAdListener;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.dto.stream.StreamPresentationType;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.views.AsyncImageView;
import dk.beldelin.app.views.ClickCardView;
import dk.beldelin.app.views.viewHolders.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SimpleStreamItemAdapter extends BaseAdapter<SimpleStreamItem> implements View.OnClickListener, StickyListHeadersAdapter {

    /**
     * Weak references to each click card built in getView, so this list does not keep discarded
     * cards alive.
     */
    public List<WeakReference<ClickCardView>> mClickCardViews;
    /**
     * Held weakly: once the listener has been collected, onClick ignores taps.
     */
    public WeakReference<StreamListAdapterInteractionListener> mInteractionListener;
    /**
     * When true, the next banner row bound skips its ad load. Binding any banner row resets it to
     * false, so it suppresses one load only.
     */
    public boolean mLoadingMoreRefresh = false;
    /**
     * Banners load only while this is true. It starts false, so no ad is requested until the
     * caller enables it.
     */
    public boolean mAllowLoadBanners = false;
    public SiteSetting siteSetting;

    /**
     * Holder for sticky header rows. container is the whole header view, so it can be hidden
     * together with the text.
     */
    public class ViewHolder {
        public TextView textView;
        public View container;

        public ViewHolder(View view) {
            container = view;
            textView = (TextView)view.findViewById(R.id.textView);
        }
    }

    /**
     * Gallery fields on top of those BaseViewHolder supplies (type label, date, user picture and
     * name).
     */
    public class GalleryViewHolder extends BaseViewHolder {
        public TextView tvTitle;
        public AsyncImageView imgThumb;
        public TextView textViewNew;

        public GalleryViewHolder(View v) {
            super(v);
            tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
            imgThumb = (AsyncImageView)v.findViewById(R.id.imageViewThumbnail);
            textViewNew = (TextView)v.findViewById(R.id.textViewNew);
        }
    }

    public class VideoViewHolder extends BaseViewHolder {
        public AsyncImageView imgThumb;
        public TextView textViewTitle;

        public VideoViewHolder(View v) {
            super(v);
            imgThumb = (AsyncImageView)v.findViewById(R.id.imageViewThumbnail);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
        }
    }

    /**
     * Unlike the other card holders this does not extend BaseViewHolder. For blog rows getView
     * therefore skips the shared date and user binding, the user-picture click wiring and the
     * image prefetch, and the blog bind case fills the user picture and name itself.
     */
    public class BlogViewHolder {
        public AsyncImageView imgUser;
        public TextView tvUser;
        public TextView tvTitle;
        public AsyncImageView imgThumb;
        public TextView tvSponsored;

        public BlogViewHolder(View v) {
            imgUser = (AsyncImageView)v.findViewById(R.id.imageViewUser);
            tvUser = (TextView)v.findViewById(R.id.textViewUser);
            tvTitle = (TextView)v.findViewById(R.id.textViewTitle);
            imgThumb = (AsyncImageView)v.findViewById(R.id.imageViewThumbnail);
            tvSponsored = (TextView)v.findViewById(R.id.textViewSponsored);
        }
    }

    public class ForumViewHolder extends BaseViewHolder {
        public TextView textViewTitle;
        public TextView tvBody;

        public ForumViewHolder(View v) {
            super(v);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            tvBody = (TextView)v.findViewById(R.id.textViewBody);
        }
    }

    public class PhotoAlbumViewHolder extends BaseViewHolder {
        public AsyncImageView imgThumb;
        public TextView textViewTitle;
        public TextView textViewBody;

        public PhotoAlbumViewHolder(View v) {
            super(v);
            imgThumb = (AsyncImageView)v.findViewById(R.id.imageViewThumbnail);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            textViewBody = (TextView)v.findViewById(R.id.textViewBody);
        }
    }

    public class StatusUpdateViewHolder extends BaseViewHolder {
        public TextView textViewTitle;
        public TextView textViewCounts;
        public TextView textViewLike;
        public TextView textViewComment;
        public AsyncImageView imgThumb;

        public StatusUpdateViewHolder(View v) {
            super(v);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            textViewCounts = (TextView)v.findViewById(R.id.textViewCounts);
            textViewLike = (TextView)v.findViewById(R.id.textViewLike);
            textViewComment = (TextView)v.findViewById(R.id.textViewComment);
            imgThumb = (AsyncImageView)v.findViewById(R.id.imageViewThumbnail);
        }
    }

    public class ClassifiedViewHolder extends BaseViewHolder {
        public AsyncImageView imgThumb;
        public TextView textViewType;
        public TextView textViewTitle;
        public TextView tvPrice;

        public ClassifiedViewHolder(View v) {
            super(v);
            imgThumb = (AsyncImageView)v.findViewById(R.id.imageViewThumbnail);
            textViewType = (TextView)v.findViewById(R.id.textViewClassifiedType);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            tvPrice = (TextView)v.findViewById(R.id.textViewClassifiedPrice);
        }
    }

    /**
     * Creates the ad view in code and adds it to the inflated banner layout, which getView casts
     * to FrameLayout.
     */
    public class BannerViewHolder {
        public PublisherAdView mBannerView;

        public BannerViewHolder(FrameLayout container) {
            mBannerView = new PublisherAdView(mContext);
            container.addView(mBannerView);

        }
    }

    /**
     * Only a weak reference to the listener is kept, so clicks are delivered only while the caller
     * holds the listener elsewhere.
     */
    public SimpleStreamItemAdapter(List<SimpleStreamItem> data, StreamListAdapterInteractionListener interactionListener, SiteSetting siteSetting, LayoutInflater layoutInflater) {
        super(data, layoutInflater);

        this.siteSetting = siteSetting;
        mInteractionListener = new WeakReference<StreamListAdapterInteractionListener>(interactionListener);
        mClickCardViews = new ArrayList<WeakReference<ClickCardView>>();
    }

    /**
     * Ten recycle pools, one for each presentation type number 0 to 9. getItemViewType returns
     * that number directly, and the list view expects every value to fall in 0..9.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        SimpleStreamItem streamItem = mDataItems.get(position);
        return streamItem.type.type;
    }

    @Override
    public long getItemId(int position) {
        // The item's own id, not its position, identifies the row.
        return mDataItems.get(position).id;
    }

    /**
     * Recycled views keep their holder in the tag. Settings fixed at creation (thumbnail size,
     * constant type labels, click listeners) are therefore applied only in the null branch, while
     * item data is set on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleStreamItem streamItem = mDataItems.get(position);
        StreamPresentationType presentationType = streamItem.type;
        if (convertView == null) {
            // Thumbnails use the list width and a 16:9 height. Dividing first truncates: a width
            // of 1080 gives 1080/16 = 67, times 9 = 603 rather than 607.5. The width is read only
            // when the row is first inflated, so later width changes do not resize recycled rows.
            final int listColumnWidth = parent.getWidth();
            final int thumbHeight = (listColumnWidth/16)*9;

            switch (presentationType.type) {
                case 0: // gallery
                    convertView = mLayoutInflater.inflate(R.layout.listitem_stream_gallery, null);
                    GalleryViewHolder galleryViewHolder = new GalleryViewHolder(convertView);
                    galleryViewHolder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(listColumnWidth, thumbHeight));
                    convertView.setTag(galleryViewHolder);
                    // Constant labels are set once at creation. The video, forum, photo album and
                    // classified labels include the category, so those are set during binding.
                    galleryViewHolder.tvType.setText("Galleri");
                    break;
                case 4: // video
                    convertView = mLayoutInflater.inflate(R.layout.listitem_stream_video, null);
                    VideoViewHolder videoViewHolder = new VideoViewHolder(convertView);
                    videoViewHolder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(listColumnWidth, thumbHeight));
                    convertView.setTag(videoViewHolder);
                    break;
                case 8: // blog
                    convertView = mLayoutInflater.inflate(R.layout.listitem_stream_blog, null);
                    BlogViewHolder blogViewHolder = new BlogViewHolder(convertView);
                    blogViewHolder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(listColumnWidth, thumbHeight));
                    convertView.setTag(blogViewHolder);
                    break;
                // Cases match by value, so this default in the middle of the switch still catches
                // only numbers with no case of their own, such as 1 (forum) and 7.
                default: // forum topic and any other type
                    convertView = mLayoutInflater.inflate(R.layout.listitem_stream_forumtopic, null);
                    ForumViewHolder forumViewHolder = new ForumViewHolder(convertView);
                    convertView.setTag(forumViewHolder);
                    break;
                case 2: // photo album
                    convertView = mLayoutInflater.inflate(R.layout.listitem_stream_photoalbum, null);
                    PhotoAlbumViewHolder photoAlbumViewHolder = new PhotoAlbumViewHolder(convertView);
                    convertView.setTag(photoAlbumViewHolder);
                    break;
                case 6: // status update
                    convertView = mLayoutInflater.inflate(R.layout.listitem_stream_statusupdate, null);
                    StatusUpdateViewHolder statusUpdateViewHolder = new StatusUpdateViewHolder(convertView);
                    statusUpdateViewHolder.imgThumb.setLayoutParams(new LinearLayout.LayoutParams(listColumnWidth, thumbHeight));
                    // Taps on the like view go to onClick, which reads the item stored in this
                    // view's tag during binding.
                    statusUpdateViewHolder.textViewLike.setOnClickListener(this);
                    convertView.setTag(statusUpdateViewHolder);
                    statusUpdateViewHolder.tvType.setText("Statusopdatering");
                    statusUpdateViewHolder.textViewComment.setText(Helper.getSpannableIconString("f075", " " + mContext.getString(R.string.stream_card_statusupdate_comment), mContext));
                    break;
                case 3: // classified
                    convertView = mLayoutInflater.inflate(R.layout.listitem_stream_classified, null);
                    ClassifiedViewHolder classifiedViewHolder = new ClassifiedViewHolder(convertView);
                    convertView.setTag(classifiedViewHolder);
                    break;
                case 5: // banner
                    convertView = mLayoutInflater.inflate(R.layout.listitem_stream_banner, null);

                    BannerViewHolder bannerViewHolder = new BannerViewHolder((FrameLayout)convertView);
                    // Setup runs once per created banner view. Recycled banner rows reuse the same
                    // ad view and only reload it in the bind step below.
                    BannerHelper.prepareBanner(bannerViewHolder.mBannerView, new AdSize[]{new AdSize(336, 280), new AdSize(320, 320), new AdSize(320, 160), new AdSize(320, 80), new AdSize(320, 50), new AdSize(300, 250)});
                    addAdView(bannerViewHolder.mBannerView);
                    bannerViewHolder.mBannerView.setAdListener(new HiddenUntilLoadedAdListener(bannerViewHolder.mBannerView));

                    convertView.setTag(bannerViewHolder);
                    break;
                case 9: // click card
                     // A click card is its own view and carries no holder in its tag. It therefore
                     // skips both BaseViewHolder blocks and the image prefetch.
                     ClickCardView clickCardView = new ClickCardView(mContext, mLayoutInflater, siteSetting);
                    mClickCardViews.add(new WeakReference<ClickCardView>(clickCardView));
                    convertView = clickCardView;
                    break;
            }

            // The listener is attached once per new view. Recycled rows keep it, and binding only
            // swaps the owner stored in the picture's tag, which onClick reads.
            if (convertView.getTag() instanceof BaseViewHolder) {
                BaseViewHolder baseViewHolder = (BaseViewHolder) convertView.getTag();
                baseViewHolder.imgUser.setOnClickListener(this);
            }
        }

        // Runs on every bind for each BaseViewHolder row. It fills the date, owner picture and
        // owner name, and stores the owner for onClick.
        if (convertView.getTag() instanceof BaseViewHolder) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) convertView.getTag();
            baseViewHolder.tvDate.setText(Helper.getSpannableIconString("f017", " " + DateHelper.getPrettyDate(streamItem.created), mContext, Font.Light));
            baseViewHolder.imgUser.setRoundImage(streamItem.owner.pictureUrl, true);
            baseViewHolder.tvUser.setText(streamItem.owner.nickname);
            baseViewHolder.imgUser.setTag(streamItem.owner);
        }

        switch (presentationType.type) {
            case 0: // gallery
                GalleryViewHolder galleryViewHolder = (GalleryViewHolder) convertView.getTag();
                galleryViewHolder.tvTitle.setText(streamItem.headline);
                galleryViewHolder.imgThumb.setImage(streamItem.picturePath);

                // INVISIBLE rather than GONE keeps the label's space, so accepted and unaccepted
                // gallery rows keep the same layout.
                if (streamItem.accepted) {
                    galleryViewHolder.textViewNew.setVisibility(View.INVISIBLE);
                } else {
                    galleryViewHolder.textViewNew.setVisibility(View.VISIBLE);
                }
                break;
            case 4: // video
                VideoViewHolder videoViewHolder = (VideoViewHolder) convertView.getTag();
                videoViewHolder.textViewTitle.setText(streamItem.headline);
                videoViewHolder.imgThumb.setImage(streamItem.picturePath);
                videoViewHolder.tvType.setText(String.format("Video - %s", streamItem.categoryName));
                break;
            case 8: // blog
                BlogViewHolder blogViewHolder = (BlogViewHolder) convertView.getTag();
                blogViewHolder.tvTitle.setText(String.format("Blog:%s", streamItem.headline));
                blogViewHolder.imgThumb.setImage(streamItem.picturePath);
                // Blog rows set the owner's picture and name here because their holder is outside
                // the shared BaseViewHolder binding.
                blogViewHolder.imgUser.setRoundImage(streamItem.owner.pictureUrl, true);
                blogViewHolder.tvUser.setText(streamItem.owner.nickname);
                blogViewHolder.tvSponsored.setVisibility((streamItem.sponsored) ? View.VISIBLE : View.GONE);
                break;
            case 1: // forum topic
                ForumViewHolder forumViewHolder = (ForumViewHolder) convertView.getTag();
                forumViewHolder.textViewTitle.setText(streamItem.headline);
                forumViewHolder.tvBody.setText(streamItem.description);
                forumViewHolder.tvType.setText(String.format("Forum - %s", streamItem.categoryName));
                break;
            case 2: // photo album
                PhotoAlbumViewHolder photoAlbumViewHolder = (PhotoAlbumViewHolder) convertView.getTag();
                photoAlbumViewHolder.imgThumb.setImage(streamItem.picturePath);
                photoAlbumViewHolder.textViewTitle.setText(streamItem.headline);
                photoAlbumViewHolder.textViewBody.setText(streamItem.description);
                photoAlbumViewHolder.tvType.setText(String.format("Fotoalbum - %s", streamItem.categoryName));
                break;
            case 6: // status update
                StatusUpdateViewHolder statusUpdateViewHolder = (StatusUpdateViewHolder) convertView.getTag();
                statusUpdateViewHolder.textViewTitle.setText(streamItem.headline);
                String likeCounts = mContext.getString(R.string.stream_card_statusupdate_like_count, streamItem.likeCount);
                int commentCount = streamItem.commentCount;
                String commentCounts;
                // A count of exactly 1 takes the singular string, while 0 and 2 or more take the
                // plural one. For example, 3 comments and 5 likes become the plural comment text,
                // " - ", then the like text.
                if (commentCount ==1) {
                    commentCounts = mContext.getString(R.string.stream_card_statusupdate_comment_count_single, commentCount);
                } else {
                    commentCounts = mContext.getString(R.string.stream_card_statusupdate_comment_count, commentCount);
                }
                String counts = String.format("%s - %s", commentCounts, likeCounts);
                statusUpdateViewHolder.textViewCounts.setText(counts);

                // Both branches set text and colour, because a recycled row may still show the
                // other state from its previous item.
                if (streamItem.alreadyLiked) {
                    statusUpdateViewHolder.textViewLike.setText(Helper.getSpannableIconString("f164", mContext.getString(R.string.stream_card_statusupdate_liked), mContext));
                    statusUpdateViewHolder.textViewLike.setTextColor(statusUpdateViewHolder.textViewLike.getResources().getColor(R.color.liked));
                } else {
                    statusUpdateViewHolder.textViewLike.setText(Helper.getSpannableIconString("f164", " " + mContext.getString(R.string.stream_card_statusupdate_like), mContext));
                    statusUpdateViewHolder.textViewLike.setTextColor(statusUpdateViewHolder.textViewLike.getResources().getColor(R.color.default_font_color));
                }

                // With no picture, the thumbnail is hidden and its pending load is cancelled, so a
                // recycled row does not show the previous item's image.
                if (!Helper.isNullOrWhitespace(streamItem.picturePath)) {
                    statusUpdateViewHolder.imgThumb.setVisibility(View.VISIBLE);
                    statusUpdateViewHolder.imgThumb.setImage(streamItem.picturePath);
                } else {
                    statusUpdateViewHolder.imgThumb.setVisibility(View.GONE);
                    statusUpdateViewHolder.imgThumb.cancelWork();
                }

                statusUpdateViewHolder.textViewLike.setTag(streamItem);
                break;
            case 3: // classified
                ClassifiedViewHolder classifiedViewHolder = (ClassifiedViewHolder) convertView.getTag();
                classifiedViewHolder.imgThumb.setImage(streamItem.picturePath);
                classifiedViewHolder.textViewTitle.setText(streamItem.headline);

                // Types 1, 2 and 3 each pick a format string that takes the location. Any other
                // value shows the location alone.
                switch (streamItem.classifiedType) {
                    case 1:
                        classifiedViewHolder.textViewType.setText(getString(R.string.stream_card_classified_types_sell, streamItem.location));
                        break;
                    case 2:
                        classifiedViewHolder.textViewType.setText(getString(R.string.stream_card_classified_types_buy, streamItem.location));
                        break;
                    case 3:
                        classifiedViewHolder.textViewType.setText(getString(R.string.stream_card_classified_types_trade, streamItem.location));
                        break;
                    default:
                        classifiedViewHolder.textViewType.setText(streamItem.location);
                        break;
                }

                // A price of 0 or less shows the bid text instead of an amount.
                if (streamItem.price > 0) {
                    classifiedViewHolder.tvPrice.setText(Helper.getNumberThousandSeparated(streamItem.price) + " kr");
                } else {
                    classifiedViewHolder.tvPrice.setText(classifiedViewHolder.tvPrice.getResources().getString(R.string.stream_card_classified_bid));
                }
                classifiedViewHolder.tvType.setText(String.format("Annonce - %s", streamItem.categoryName));
                break;
            case 5: // banner
                BannerViewHolder bannerViewHolder = (BannerViewHolder) convertView.getTag();
                bannerViewHolder.mBannerView.setTag(streamItem);

                // An ad is requested only when banners are allowed and the load-more flag is
                // clear. The third argument is true only when the location string is
                // "AboveTheFold".
                if (mAllowLoadBanners && !mLoadingMoreRefresh) {
                    BannerHelper.loadBanner(bannerViewHolder.mBannerView, siteSetting, streamItem.location.equals("AboveTheFold"));
                }

                // Cleared after every banner bind, even when it blocked the load, so each time the
                // flag is set only one banner bind is skipped.
                mLoadingMoreRefresh = false;
                break;
            case 9: // click card
                ClickCardView clickCardView = (ClickCardView) convertView;
                // A card is refreshed on rebinding only after it has recorded an impression.
                if (clickCardView.impressionRecorded) {
                    clickCardView.refresh();
                }
                break;
            default:
                break;
        }

        // Prefetching warms the next row's images through this row's user image view. It runs only
        // when this row has a BaseViewHolder, so blog, banner and click card rows prefetch
        // nothing, and the last row has no next item.
        int nextIndex = position + 1;
        if (nextIndex < getCount()) {
            if (convertView.getTag() instanceof BaseViewHolder) {
                BaseViewHolder baseViewHolder = (BaseViewHolder) convertView.getTag();
                SimpleStreamItem nextStreamItem = getItem(nextIndex);
                StreamPresentationType nextType = nextStreamItem.type;
                // banners and click cards have no images to prefetch
                if (nextType.type != 5 && nextType.type != 9) {
                    if (!Helper.isNullOrWhitespace(nextStreamItem.picturePath)) {
                        baseViewHolder.imgUser.prefetchImage(nextStreamItem.picturePath);
                    }
                    if (!Helper.isNullOrWhitespace(nextStreamItem.owner.pictureUrl)) {
                        baseViewHolder.imgUser.prefetchRoundImage(nextStreamItem.owner.pictureUrl);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Dispatch is by view id. The like view carries a SimpleStreamItem tag and the user picture
     * carries a User tag, both set during binding.
     */
    @Override
    public void onClick(View v) {
        if (mInteractionListener != null) {
            StreamListAdapterInteractionListener listener = mInteractionListener.get();
            if (listener != null) {
                if (v.getId() == R.id.textViewLike) {
                    listener.onLikeClicked((SimpleStreamItem) v.getTag());
                }

                if (v.getId() == R.id.imageViewUser) {
                    listener.onUserClicked((User) v.getTag());
                }
            }
        }
    }

    /**
     * Consecutive rows with the same classified state number share one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        return mDataItems.get(position).classifiedState.state;
    }

    /**
     * The header text is the state's string form. A blank string hides both container and text,
     * and the else branch makes a recycled hidden header visible again.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SimpleStreamItem streamItem = mDataItems.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listitem_header, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        String text = streamItem.classifiedState.toString();
        if (Helper.isNullOrWhitespace(text)) {
            holder.container.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(text);
        }

        return convertView;
    }

    /**
     * Callbacks the hosting screen implements for taps on a status update's like view and on a
     * row's user picture.
     */
    public interface StreamListAdapterInteractionListener {
        void onUserClicked(User user);

        void onLikeClicked(SimpleStreamItem streamItem);
    }
}
