/*
 * Feeds a RecyclerView for a producer page from a LinkedList of CommentModel, to which the
 * constructor prepends a placeholder model. Position 0 is a padded header and position 1 a second
 * header with producer name, contact line, map, awards and description. The last position is a
 * footer, and every position in between is a comment row. getItemCount reserves one slot past the
 * list for the footer, getItemViewType maps positions to the four types, onCreateViewHolder
 * inflates a holder per type, and onBindViewHolder fills it by holder class. Taps come back
 * through onClickItem, which flips the description flag on the model and rebinds that row.
 */
package al.eng.adapters;

import al.eng.ServerComunicator.ProducerCommunicator;
import al.eng.adapters.viewholder.ProducerDetailViewHolder;
import al.eng.adapters.viewholder.ProducerFooterViewHolder;
import al.eng.adapters.viewholder.ProducerHeaderViewHolder;
import al.eng.adapters.viewholder.ProducerSecondHeaderViewHolder;
import al.eng.bus.BusProvider;
import al.eng.event.ProducerDetailChange;
import al.eng.interfaces.OnClickRecycleView;
import al.eng.model.CommentModel;
import al.eng.utils.LoadImageUtil;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.wineoox.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class ProducerDetailAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        OnClickRecycleView {

    /**
     * The same list object the caller passed in, so the constructor's prepend is visible to the
     * caller. Index 0 holds the header placeholder and index 1 supplies the second header's
     * producer data.
     */
    private LinkedList<CommentModel> commentModels;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SECOND_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * The footer type is -1 so it cannot collide with the position-driven types 0 to 2;
     * onCreateViewHolder throws for any value outside these four.
     */
    private static final int TYPE_FOOTER = -1;

    /**
     * Created lazily from the context of the first holder bound, then reused for every later row.
     */
    private LoadImageUtil mLoadImageUtil;
    /**
     * Used as the requested map image width and to shift the map view sideways by a quarter.
     */
    private int widthScreen;
    private ProducerCommunicator mProducerCommunicator;
    private FragmentManager fragmentManager;

    /**
     * One list shared with the second-header holder at creation; bindHeaderView refills it in
     * place so that holder's pager reads the new contents.
     */
    private ArrayList<String> awardsImages;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ProducerDetailAdapter(LinkedList<CommentModel> commentModels,
            FragmentManager fragmentManager, int widthScreen) {
        // Prepends the placeholder before the list is stored, so each caller index moves up by one
        // and the caller's first model becomes the second header.
        addItemHeader(0, commentModels);
        this.commentModels = commentModels;
        this.fragmentManager = fragmentManager;
        this.widthScreen = widthScreen;
        awardsImages = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            // create a new view
            View rowViewH = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.producer_detail_header, parent, false);

            holder = new ProducerHeaderViewHolder(
                    rowViewH);

        } else if (viewType == TYPE_SECOND_HEADER) {

            View rowViewSH = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.producer_detail_second_header, parent, false);

            // Passes this adapter as the click listener and hands over the shared awards list and
            // the fragment manager.
            holder = new ProducerSecondHeaderViewHolder(
                    rowViewSH, this,awardsImages,fragmentManager);

        } else if (viewType == TYPE_ITEM) {

            // create a new view
            View rowView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.producer_detail_item, parent, false);

            holder = new ProducerDetailViewHolder(
                    rowView, this);
        } else if (viewType == TYPE_FOOTER) {

            // create a new view
            View rowViewF = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.producer_detail_footer, parent, false);

            holder = new ProducerFooterViewHolder(
                    rowViewF);
        } else {
            // Any view type other than the four constants fails immediately instead of returning a
            // null holder.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType
                    + " + make sure your using types correctly");

        }

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // - get data from your itemsData at this position
        // - replace the contents of the view with that element
        if (holder instanceof ProducerHeaderViewHolder) {

            ProducerHeaderViewHolder holderH = (ProducerHeaderViewHolder) holder;
            // Top padding comes from the placeholder model's header height, pushing the header
            // content down by that amount; changeHeaderHeight updates it.
            holderH.mRelativeLayout.setPadding(0, commentModels.get(position)
                    .getmHeaderHeight(), 0, 0);

        } else if (holder instanceof ProducerSecondHeaderViewHolder) {
            ProducerSecondHeaderViewHolder holderSH = (ProducerSecondHeaderViewHolder) holder;

            bindHeaderView(holderSH, position);

        } else if (holder instanceof ProducerDetailViewHolder) {

            ProducerDetailViewHolder holderI = (ProducerDetailViewHolder) holder;

            if (mLoadImageUtil == null) {
                mLoadImageUtil = new LoadImageUtil(holderI.userImg.getContext());
            }

            // Passes the user's first name together with the photo URL and resources to the
            // loader.
            mLoadImageUtil.loadBitmapToImageViewOrText(holderI.userImg,
                    commentModels.get(position).getUserPhotoUrl(),
                    commentModels.get(position).getFirstname(),
                    holderI.userImg.getResources());

            // Html.fromHtml turns markup or entities in the names into display text instead of
            // showing them literally.
            holderI.userName.setText(Html.fromHtml(commentModels.get(position)
                    .getFirstname() + " "
                    + commentModels.get(position).getLastname()));

            holderI.userComment.setText(commentModels.get(position)
                    .getComment());

            holderI.postTime.setText(commentModels.get(position).getPostTime());
        } else if (holder instanceof ProducerFooterViewHolder) {

        }

    }

    /**
     * Fills the second header from the model at the given position, which is index 1 of
     * commentModels: name, contact line, static map, award images and the expandable description.
     */
    private void bindHeaderView(ProducerSecondHeaderViewHolder holderSH,
            int position) {
        holderSH.producerName.setText(commentModels.get(position)
                .getProducerName());
        holderSH.producerAddressSitePhone.setText(commentModels
                .get(position).getProducerAddressSitePhone());

        // The map request uses the winery coordinates, the full screen width and a height read
        // from the njeqind_dp_height dimension, truncated to int.
        String mapUrl = getGoogleMapStaticUrl(commentModels
                .get(position).getWineryLat(), commentModels.get(position)
                .getWineryLong(), widthScreen, (int) holderSH.mapImageView
                .getResources().getDimension(R.dimen.njeqind_dp_height));

        if (mLoadImageUtil == null) {
            mLoadImageUtil = new LoadImageUtil(
                    holderSH.mapImageView.getContext());
        }
        mLoadImageUtil.loadBitmapToImageView(holderSH.mapImageView,
                mapUrl);

        // Shifts the map right by a quarter of the screen width using integer division, so a width
        // of 1080 gives 270.
        ViewHelper.setTranslationX(holderSH.mapImageView, widthScreen / 4);
        

        // Refills the shared awards list only when the model has at least one award image.
        if (commentModels.get(position).getAwardsImages() != null
                && commentModels.get(position).getAwardsImages().size() > 0) {
            awardsImages.clear();
            awardsImages.addAll(commentModels.get(position).getAwardsImages());
        }

        // With images, the pager adapter gets the list and both pager and indicator are refreshed;
        // with none, the pager, indicator, label and divider are set to GONE.
        if (awardsImages != null && awardsImages.size() > 0) {
            holderSH.mAwardsPagerAdapter.setArrayImages(awardsImages);
            holderSH.mAwardsPagerAdapter.notifyDataSetChanged();
            holderSH.awardsIndicator.notifyDataSetChanged();
        } else {
            holderSH.awardsPager.setVisibility(View.GONE);
            holderSH.awardsIndicator.setVisibility(View.GONE);
            holderSH.awardsTxt.setVisibility(View.GONE);
            holderSH.dividerAwards.setVisibility(View.GONE);
        }
        // The expanded text is the base description followed directly by the expanded part, with
        // no separator added. The toggle's icon and label follow the same flag that onClickItem
        // flips.
        if (commentModels.get(position).isCanExpand()) {
            if (commentModels.get(position).isExpandedDescr()) {
                holderSH.producerDescr.setText(commentModels.get(position)
                        .getProducerDescr()
                        + commentModels.get(position).getProducerDescrExpandedPart());
                holderSH.expandTxt.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.chevron_up, 0);
                holderSH.expandTxt.setText(R.string.collapse);
            } else {
                holderSH.producerDescr.setText(commentModels.get(position)
                        .getProducerDescr());
                holderSH.expandTxt.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.gray_arrow_down, 0);
                holderSH.expandTxt.setText(R.string.expand);
            }
        } else {
            // A description that cannot expand hides the toggle and shows only the base text.
            holderSH.expandTxt.setVisibility(View.GONE);
            holderSH.producerDescr.setText(commentModels.get(position)
                    .getProducerDescr());
        }
        
        
    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // One extra slot for the footer: 3 caller models become 4 after the prepend, giving 5 rows
        // (header, second header, two comments, footer).
        return commentModels.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        // The footer test runs before the switch, so when the caller's list was empty, position 1
        // is the footer and no second header appears.
        int lastPosition = getItemCount() - 1;

        if (lastPosition == position) {
            viewType = TYPE_FOOTER;
            return viewType;
        }

        switch (position) {
        case 0:
            viewType = TYPE_HEADER;
            break;
        case 1:
            viewType = TYPE_SECOND_HEADER;
            break;

        default:
            viewType = TYPE_ITEM;
            break;
        }
        return viewType;
    }

    @Override
    public void onClickItem(View v, int position) {
        switch (v.getId()) {

        // Updates the tapped TextView at once, stores the new flag on the model and then rebinds
        // the row, where bindHeaderView applies the same icon and label from the flag.
        case R.id.expandTxt:

            if (commentModels.get(position).isExpandedDescr()) {
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.gray_arrow_down, 0);
                ((TextView) v).setText(R.string.expand);
                // Mark the description as collapsed
                commentModels.get(position).setExpandedDescr(false);

                notifyItemChanged(position);

                // Only collapsing posts a ProducerDetailChange on the bus; the expanding branch
                // below does not.
                BusProvider.getInstance().post(new ProducerDetailChange());

            } else {
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.chevron_up, 0);
                ((TextView) v).setText(R.string.collapse);

                commentModels.get(position).setExpandedDescr(true);

                notifyItemChanged(position);

            }
            break;

        default:

            break;
        }
    }

    /**
     * Writes the new height into the placeholder at index 0 and rebinds position 0 so the padding
     * takes effect.
     */
    public void changeHeaderHeight(int headerHeight) {
        commentModels.get(0).setmHeaderHeight(headerHeight);
        notifyItemChanged(0);

    }

    /**
     * Each call prepends another placeholder, so calling it beyond the constructor shifts every
     * row down by one more.
     */
    public void addItemHeader(int headerHeight,
            LinkedList<CommentModel> commentModels) {
        commentModels.addFirst(new CommentModel(headerHeight));

    }

    /**
     * Replaces the view's layout params with new RelativeLayout params of the given size and
     * margins; gravity is added as a RelativeLayout rule verb.
     */
    public void vendosViewRelativeLayoutParams(View mView, int width,
            int height, int marginLeft, int marginTop, int marginRight,
            int marginBottom, int gravity) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        params.addRule(gravity);
        mView.setLayoutParams(params);
    }

    /**
     * Centres the map and places a custom marker at the same coordinates, with scale 2, zoom 15
     * and size given as width x height in pixels.
     */
    private String getGoogleMapStaticUrl(double lat, double lng, int width,
            int height) {
        String markerIcon = "http://203.0.113.10/marker_64.png";
        return "http://maps.google.com/maps/api/staticmap?center=" + lat
                + "," + lng + "&scale=2&zoom=15&markers=icon:" + markerIcon
                + "|" + lat + "," + lng + "" + "&size=" + width + "x" + height
                + "&sensor=false";
    }

    /**
     * Returns the image unchanged unless both limits are positive. A box wider than tall keeps
     * maxHeight and derives the width, so 400x200 into 300x100 gives 200x100. Otherwise it keeps
     * maxWidth and derives the height, so 400x200 into 100x200 gives 100x50.
     */
    private Bitmap resizeBitmap(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > 1) {
                finalWidth = (int) (maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) (maxWidth / ratioBitmap);
            }
            image = Bitmap
                    .createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

}
