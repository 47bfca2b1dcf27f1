/*
 * Adapter for a comment list that mixes ad banner rows in among the comments. There are two row
 * types, banner and comment, and each caches its holder in the row view's tag. Comment rows show
 * author, date, body, reply number, like state and an optional picture. Clicks on a row reach a
 * weakly held listener through the comment stored in each clicked view's tag. The adapter also
 * adds placeholders for comments being posted, updates like data in place, and drops a comment
 * once its delete request succeeds.
 */
package dk.beldelin.app.adapters;

import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.BannerHelper;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.misc.Font;
import dk.beldelin.app.misc.HiddenUntilLoadedAdListener;
import dk.beldelin.app.model.dto.common.Like;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.model.local.ui.CommentState;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.AsyncImageView;
import dk.beldelin.app.views.LikeView;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentAdapter extends BaseAdapter<Comment> implements View.OnClickListener {
    /**
     * Callbacks for row taps and delete errors, implemented by the screen that hosts the list.
     */
    public interface CommentAdapterListener {
        void onUserClicked(User user);
        void onCommentActionsClicked(Comment comment, View anchor);
        void onImageClicked(Comment comment);
        void onLikeClicked(Comment comment);
        public void showErrorMessage(Exception ex);
    }

    public CommentType mCommentType;
    public WeakReference<CommentAdapterListener> mCommentAdapterListener;
    public int mSiteId;
    public SiteSetting mSiteSetting;

    public int mOwnerUserId;

    /**
     * Rows per banner group when data is repopulated; 0 or less inserts no banners.
     */
    public int mBannerInterval;

    public static int CurrentFakeId = -1;

    /**
     * The listener goes into a WeakReference, so the adapter does not keep it alive. mOwnerUserId
     * stays 0 until setOwnerUserId is called.
     */
    public CommentAdapter(List<Comment> dataItems, int bannerInterval, CommentType commentType, int siteId, CommentAdapterListener commentAdapterListener, LayoutInflater layoutInflater, SiteSetting siteSetting) {
        super(dataItems, layoutInflater);
        mBannerInterval = bannerInterval;
        mCommentType = commentType;
        mSiteId = siteId;
        mSiteSetting = siteSetting;
        mCommentAdapterListener = new WeakReference<>(commentAdapterListener);
    }

    /**
     * Inserts banner placeholders into the given list itself, then adopts it. With interval 3 and
     * 7 comments, banners go in at index 2 and then 5, giving c0 c1 B c2 c3 B c4 c5 c6. The loop
     * stops once fewer than interval items would follow the next banner, so no banner ends the
     * list.
     */
    public void repopulateDataItems(List<Comment> dataItems) {
        if (mBannerInterval > 0) {
            int i = mBannerInterval - 1;
            while (i < dataItems.size() - (mBannerInterval - 1)) {
                Comment bannerComment = new Comment(CommentState.Banner);
                dataItems.add(i, bannerComment);
                i += mBannerInterval;
            }
        }
        mDataItems = dataItems;
        notifyDataSetChanged();
    }

    public void setDataChangedListener(AdapterDataChangedListener listener) {
        mAdapterDataChangedListener = listener;
    }

    /**
     * Takes effect only at the next repopulateDataItems; banners already in the list stay where
     * they are.
     */
    public void setBannerInterval(int bannerInterval) {
        mBannerInterval = bannerInterval;
    }

    public void setOwnerUserId(int ownerUserId) {
        mOwnerUserId = ownerUserId;
    }

    /**
     * Adds a placeholder for a comment being posted: at the end for types 1, 5 and 6, which list
     * oldest first, and at the top for the rest.
     */
    public void addComment(Comment comment) {
        switch (mCommentType.type) {
            case 1:
            case 5:
            case 6:
                mDataItems.add(comment);
                break;
            default:
                mDataItems.add(0, comment);
                break;
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int index) {
        // The row id is the comment's own id.
        return mDataItems.get(index).id;
    }

    /**
     * Caches a comment row's child views, built once per inflated row and reused through the view
     * tag.
     */
    public class ViewHolder {
        public TextView textViewUser, textViewBody, textViewReplyNumber, textViewDate, textViewVipIcon;
        public View container, viewOwner;
        public AsyncImageView imageViewUser;
        public AsyncImageView imageView;
        public ImageView btnActions;
        public LikeView likeView;
        public ProgressBar spinner;

        public ViewHolder(View view, ViewGroup parent) {
            container = view;
            textViewUser = (TextView) view.findViewById(R.id.textViewUser);
            textViewBody = (TextView) view.findViewById(R.id.textViewBody);
            textViewReplyNumber = (TextView) view.findViewById(R.id.textViewReplyNumber);
            textViewDate = (TextView) view.findViewById(R.id.textViewDate);

            imageViewUser = (AsyncImageView) view.findViewById(R.id.imageViewUser);
            imageView = (AsyncImageView) view.findViewById(R.id.imageView);

            btnActions = (ImageView) view.findViewById(R.id.btnActions);

            likeView = (LikeView) view.findViewById(R.id.likeView);

            spinner = (ProgressBar) view.findViewById(R.id.spinner);

            viewOwner = view.findViewById(R.id.viewOwner);
            textViewVipIcon = (TextView) view.findViewById(R.id.textViewVipIcon);

            // Size the image to the parent width with a 3:4 aspect ratio
            ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
            // Integer division happens first: a 1080 px parent gives 360*4 = 1440 px, and so does
            // a 1081 px parent. A parent that has not been laid out yet reports width 0, giving a
            // zero-sized image.
            int parentWidth = parent.getWidth();
            imageLayoutParams.height = (parentWidth / 3) * 4;
            imageLayoutParams.width = parentWidth;
            imageView.setLayoutParams(imageLayoutParams);
        }


    }

    /**
     * Holds the ad view that the constructor creates and adds to the inflated banner frame.
     */
    public class BannerViewHolder {
        public PublisherAdView mBannerView;

        public BannerViewHolder(FrameLayout frameLayout) {
            mBannerView = new PublisherAdView(mContext);
            frameLayout.addView(mBannerView);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle banner rows only into banner rows and comment rows only
        // into comment rows. getView relies on this when it casts a convertView's tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Comment comment = getItem(position);
        boolean isBanner = comment.commentStateInfo.commentState == CommentState.Banner;
        return isBanner ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Branches on the banner state exactly as getItemViewType does, so a reused convertView
        // always carries the matching holder.
        Comment comment = getItem(position);

        boolean isBanner = comment.commentStateInfo.commentState == CommentState.Banner;
        if (isBanner) {
            BannerViewHolder bannerViewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.listitem_comment_banner, null);
                bannerViewHolder = new BannerViewHolder((FrameLayout) convertView);
                // A new banner gets three candidate sizes and is registered for destroyAdViews.
                // Its listener keeps it hidden until an ad loads.
                AdSize[] adSizes = {new AdSize(320, 160), new AdSize(320, 80), new AdSize(320, 50)};
                BannerHelper.prepareBanner(bannerViewHolder.mBannerView, adSizes);
                addAdView(bannerViewHolder.mBannerView);
                bannerViewHolder.mBannerView.setAdListener(new HiddenUntilLoadedAdListener(bannerViewHolder.mBannerView));
                convertView.setTag(bannerViewHolder);
            } else {
                bannerViewHolder = (BannerViewHolder) convertView.getTag();
            }
            // Called on every bind, including bannner rows reused from earlier positions.
            BannerHelper.loadBanner(bannerViewHolder.mBannerView, mSiteSetting, false);

        }
        else {
            ViewHolder holder;
            if (convertView == null) {
                // create a new view
                convertView = mLayoutInflater.inflate(R.layout.listitem_comment, null);
                // set up the ViewHolder
                holder = new ViewHolder(convertView, parent);
                // store the holder with the view.
                convertView.setTag(holder);


                // Listeners are attached once per new row. Each one points at the adapter, which
                // finds the comment through the clicked view's tag.
                holder.imageView.setOnClickListener(this);
                holder.btnActions.setOnClickListener(this);
                holder.likeView.setOnClickListener(this);
                holder.textViewUser.setOnClickListener(this);
                holder.imageViewUser.setOnClickListener(this);


            } else {
                // just use the view holder
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are reset on every bind, so clicks on a reused row refer to the comment shown
            // now, not the one it showed before.
            holder.imageView.setTag(comment);
            holder.btnActions.setTag(comment);
            holder.likeView.setTag(comment);
            holder.imageViewUser.setTag(comment);
            holder.textViewUser.setTag(comment);

            // A comment still being posted shows a spinner instead of author and date. Any avatar
            // load the reused row had started is cancelled.
            if (comment.isProcessing()) {
                holder.textViewDate.setText("");
                holder.imageViewUser.cancelWork();
                holder.textViewUser.setText("");
                holder.spinner.setVisibility(View.VISIBLE);
                holder.textViewVipIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.imageViewUser.setRoundImage(comment.user.pictureUrl, true);
                holder.textViewUser.setText(comment.user.nickname);
                holder.textViewDate.setText(Helper.getSpannableIconString("f017", " " + DateHelper.getPrettyDate(comment.created), mContext, Font.Light));
                holder.spinner.setVisibility(View.GONE);

                // The icon is shown only for user status 2. INVISIBLE keeps its space so the row
                // layout does not shift.
                holder.textViewVipIcon.setVisibility(comment.user.status == 2 ? View.VISIBLE : View.INVISIBLE);
            }

            // isProcessing is tested first, so a pending comment's user is never read.
            boolean isOwner = !comment.isProcessing() && comment.user.id == mOwnerUserId;
            holder.viewOwner.setVisibility(isOwner ? View.VISIBLE : View.INVISIBLE);

            holder.textViewBody.setText(comment.body);
            // E.g. reply number 12 shows "#12"; 0 or less hides the field.
            if (comment.replyNumber > 0) {
                holder.textViewReplyNumber.setVisibility(View.VISIBLE);
                holder.textViewReplyNumber.setText(String.format("#%s", comment.replyNumber));
            }
            else {
                holder.textViewReplyNumber.setVisibility(View.GONE);
            }

            holder.likeView.setLiked(comment.alreadyLiked);

            // Without a picture URL the image is hidden, and any load left from the row's previous
            // comment is cancelled.
            if (!Helper.isNullOrWhitespace(comment.pictureUrl)) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImage(comment.pictureUrl);
            }
            else {
                holder.imageView.setVisibility(View.GONE);
                holder.imageView.cancelWork();
            }

            // Ready plays a 500 ms background transition once. The state is then set to Normal, so
            // later binds of the same comment do not replay it.
            if (comment.commentStateInfo.commentState == CommentState.Ready) {
                holder.container.setBackgroundResource(R.drawable.comment_ready);
                final TransitionDrawable transition = (TransitionDrawable) holder.container.getBackground();
                transition.startTransition(500);
                comment.commentStateInfo.commentState = CommentState.Normal;
            } else {
                // A reused row may still carry the transition background, so it is reset to the
                // plain color. Other backgrounds are left unchanged.
                if (holder.container.getBackground() instanceof TransitionDrawable) {
                    holder.container.setBackgroundResource(R.color.vip_comment_background);
                }
            }
        }

        return convertView;
    }

    /**
     * Does nothing when no loaded comment has the id. Otherwise it overwrites the like fields and
     * redraws.
     */
    public void updateLikeInformationForComment(int commentId, boolean alreadyLiked, List<Like> likes, int likeCount) {
        Comment commentToUpdate = getCommentWithId(commentId);
        if (commentToUpdate != null) {
            commentToUpdate.alreadyLiked = alreadyLiked;
            commentToUpdate.likes = likes;
            commentToUpdate.likeCount = likeCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search that returns the first comment with the id, or null.
     */
    public Comment getCommentWithId(int commentId) {
        for (Comment comment : mDataItems) {
            if (comment.id == commentId) {
                return comment;
            }
        }
        return null;
    }



    @Override
    public void onClick(View v) {
        // Each clickable view carries its comment in the tag set during getView.
        Comment comment = (Comment) v.getTag();
        CommentAdapterListener commentAdapterListener = mCommentAdapterListener.get();
        // Clicks are ignored once the listener has been collected, or while the comment is still
        // being posted.
        if (commentAdapterListener != null && !comment.isProcessing()) {
            switch (v.getId()) {
                case R.id.likeView: {
                    commentAdapterListener.onLikeClicked(comment);
                    break;
                }
                case R.id.btnActions: {
                    commentAdapterListener.onCommentActionsClicked(comment, v);
                    break;
                }
                case R.id.textViewUser:
                case R.id.imageViewUser: {
                    // Taps on the author are dropped when the comment has no user.
                    if (comment.user != null) {
                        commentAdapterListener.onUserClicked(comment.user);
                    }
                    break;
                }
                case R.id.imageView: {
                    commentAdapterListener.onImageClicked(comment);
                    break;
                }
            }
        }
    }

    /**
     * request.getTag() must hold the comment id.
     */
    public BeldelinNetTaskDelegate<String> deleteRequestListener = new BeldelinNetTaskDelegate<String>() {
        @Override
        public void onRequestFailed(BeldelinRequest request, Exception exception) {
            CommentAdapterListener commentAdapterListener = mCommentAdapterListener.get();
            if (commentAdapterListener != null) {
                commentAdapterListener.showErrorMessage(exception);
            }
        }

        @Override
        public void onRequestFinished(BeldelinRequest request, String result) {
            removeCommentWithId(request.getTag());

            notifyDataSetChanged();
        }
    };

    public void removeCommentWithId(int id) {
        for (Comment comment : mDataItems) {
            if (comment.id == id) {
                // Only the first match is removed. Breaking right after the removal means the
                // for-each iterator never advances over the changed list, which would throw
                // ConcurrentModificationException. An unknown id just redraws.
                mDataItems.remove(comment);
                break;
            }
        }
        notifyDataSetChanged();
    }

}
