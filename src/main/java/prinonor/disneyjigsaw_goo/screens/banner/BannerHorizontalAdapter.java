/*
 * Supplies banner cards to a RecyclerView from a list of BannerItem. Each card is inflated at a
 * fixed width and height, gets its background loaded through Glide, and has three text lines, an
 * optional sale overlay and a buy button filled from its item. Data arrives through replaceData,
 * which stores the list and computes MIDDLE before refreshing. The overlay image is looked for
 * first as a drawable resource, then as a PNG in the app's files directory, and finally fetched
 * from the CDN and cached to that directory. Buy-button taps are mapped back to an item and passed
 * to the BannerItemListener given at construction.
 */
package prinonor.disneyjigsaw_goo.screens.banner;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BannerItem;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.iab.PreconditionsUtil;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.utils.FileUtils;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class BannerHorizontalAdapter extends RecyclerView.Adapter<BannerHorizontalAdapter.ViewHolder> {

    /**
     * Integer.MAX_VALUE / 2 is 1073741823, and setList derives MIDDLE from it.
     */
    public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
    /**
     * A position near the middle of the int range that is a multiple of the list size, so MIDDLE
     * modulo the size is 0 and points at the first item. It stays 0 until a non-empty list is set.
     */
    public int MIDDLE;
    private final BannerItemListener mItemListener;

    private final int itemWidth;
    private final int itemHeight;
    private List<BannerItem> mBannerItems;
    private FragmentActivity mActivity;
    private App app;

    /**
     * The activity serves as Glide's context, as the source of resources and as the thread for UI
     * updates from the CDN callback. Its application context is cast to App for the files
     * directory and the language map.
     */
    public BannerHorizontalAdapter(int itemWidth, int itemHeight, FragmentActivity activity,
                                   BannerItemListener itemListener) {
        mItemListener = itemListener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        mActivity = activity;
        app = (App) activity.getApplicationContext();
    }

    @Override
    public BannerHorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_banner, viewGroup, false);
        // Overwrites the inflated layout params so every card has the constructor's size, which is
        // also the size Glide decodes to in onBindViewHolder.
        v.getLayoutParams().width = itemWidth;
        v.getLayoutParams().height = itemHeight;
        return new ViewHolder(v, mItemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Nothing is bound while the list is unset or empty, so recycled views keep their previous
        // content.
        if (mBannerItems == null || mBannerItems.size() == 0) return;
        BannerItem bannerItem = mBannerItems.get(position);

        int bannerItemImgId = bannerItem.getImgId();
        String bannerImgPath = bannerItem.getImgPath();
        RequestManager rManager = Glide.with(mActivity);

        DrawableTypeRequest drawableTypeRequest;
        // A non-zero image id is loaded as a drawable resource and takes priority; the image path
        // is used only when the id is 0.
        if (bannerItemImgId != 0)
            drawableTypeRequest = rManager.load(bannerItemImgId);
        else
            drawableTypeRequest = rManager.load(bannerImgPath);

        // The placeholder shows until the bitmap arrives. override makes Glide decode at the
        // card's size, and fitCenter scales the image to fit inside it without cropping.
        drawableTypeRequest.asBitmap()
                .placeholder(R.drawable.banner_blank)
                .override(itemWidth, itemHeight)
                .fitCenter()
                .into(viewHolder.background);
        assignValuesToViewHolder(viewHolder, bannerItem);
    }

    /**
     * Sets the text lines first, then the overlay (which decides whether both sale views are
     * shown), then the buy button text (which depends on the item's action).
     */
    private void assignValuesToViewHolder(final ViewHolder viewHolder, BannerItem bannerItem) {
        setTextLine(viewHolder.getTextLineOne(), bannerItem.getH1(), bannerItem.getH1_color());
        setTextLine(viewHolder.getTextLineTwo(), bannerItem.getH2(), bannerItem.getH2_color());
        setTextLine(viewHolder.getTextLineThree(), bannerItem.getH3(), bannerItem.getH3_color());

        final String bannerOverlay = bannerItem.getOverlay();
        if (bannerOverlay != null) {
            // getIdentifier returns 0 when no drawable has this name, which sends control to the
            // file and CDN fallbacks.
            int flagResId = mActivity.getResources().getIdentifier(bannerOverlay, "drawable", mActivity.getPackageName());
            if (flagResId != 0){
                viewHolder.getSaleView().setImageResource(flagResId);
            }
            else {
                final String overlayFileName = bannerOverlay + ".png";
                // Looks for the overlay name plus .png in the app's files directory, where the CDN
                // branch below writes its downloads, so a later bind of the same overlay finds it
                // locally.
                final byte[] content = FileUtils.readFileContent(app.getFilesDir(), overlayFileName);
                Log.e("BannerHorizontalAdapter", "content size : " + content.length);
                if ( content.length > 0){
                    Glide.with(mActivity.getBaseContext())
                            .load(content)
                            .asBitmap()
                            .dontAnimate()
                            .into(viewHolder.getSaleView());
                }
                else {
                    Log.e("BannerHorizontalAdapter", " requesting banner");
                    CDNServerAPIImpl cdnServerAPI = new CDNServerAPIImpl(mActivity);
                    // The request is asynchronous, so this bind returns before the overlay
                    // arrives; the callback loads the image into the holder captured here.
                    cdnServerAPI.getCDNItem(overlayFileName, true, new CDNItemCallback() {
                        @Override
                        public void onCDNItemLoaded(Response response, String CDNFilePath) {
                            Log.e("BannerHorizontalAdapter", "onCDNItemloaded response : " + response.code());
                            // Only a 200 response is saved and shown. Other codes are logged and
                            // leave the sale view as it was.
                            if (response.code() == 200) {
                                try {
                                    final byte[] bytes = response.body().bytes();
                                    FileUtils.writeToFile(app.getFilesDir(), overlayFileName, bytes);
                                    // Glide's into must run on the main thread, so the load is
                                    // posted through runOnUiThread. By this point the bytes are
                                    // already written to disk.
                                    if (mActivity != null) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(mActivity.getBaseContext())
                                                        .load(bytes)
                                                        .asBitmap()
                                                        .dontAnimate()
                                                        .into(viewHolder.getSaleView());
                                            }
                                        });
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCDNItemFailed() {
                            Log.e("BannerHorizontalAdapter", "onCDNItemFailed()");
                        }
                    });


                }
            }
            // Both sale views become visible whenever an overlay name exists, even while its image
            // is still being fetched.
            viewHolder.getSaleView().setVisibility(View.VISIBLE);
            viewHolder.getSaleText().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getSaleView().setVisibility(View.GONE);
            viewHolder.getSaleText().setVisibility(View.GONE);
        }

        // For IAP items the button watches the item's store product id and shows the product's
        // price. Any other action shows the localized more-info text from the app's language map.
        if (bannerItem.getAction().equalsIgnoreCase("IAP")) {
            Product bannerProduct = bannerItem.getProduct();
            viewHolder.buyButton.listenDownloadFor(bannerItem.getIabProductId());
            viewHolder.buyButton.setText(bannerProduct.getPrice());
        } else {
            viewHolder.buyButton.setText(app.languageMap.get("txt.moreinfo"));
        }
    }

    /**
     * A null text hides the line with INVISIBLE rather than GONE, so the layout keeps its space. A
     * null color falls back to white; otherwise ResourceReader resolves the color name to a
     * resource id.
     */
    private void setTextLine(TextView line, String text, String color) {
        if (text != null) {
            line.setVisibility(View.VISIBLE);
            line.setText(text);
            if (color != null)
                line.setTextColor(mActivity.getResources().getColor(
                        ResourceReader.getResourceColorById(mActivity, color)));
            else
                line.setTextColor(mActivity.getResources().getColor(
                        R.color.white));
        } else {
            line.setVisibility(View.INVISIBLE);
        }

    }

    public void replaceData(List<BannerItem> items) {
        setList(items);
        notifyDataSetChanged();
    }

    /**
     * checkNotNull rejects a null list before it is stored. MIDDLE is recomputed only for a
     * non-empty list, because the modulo by size would divide by zero. Example: with 4 items,
     * 1073741823 % 4 is 3, so MIDDLE becomes 1073741820.
     */
    private void setList(List<BannerItem> bannerItems) {
        mBannerItems = PreconditionsUtil.checkNotNull(bannerItems);
        if (bannerItems.size() > 0) {
            MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % bannerItems.size();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the stored list directly, so replaceData must have been called first.
        return mBannerItems.size();
    }

    private BannerItem getItem(int position) {
        return mBannerItems.get(position);
    }

    public interface BannerItemListener {

        void onBannerItemClick(BannerItem item, View view);
    }

    /**
     * A non-static inner class, so the click handler can read the adapter's current list and call
     * getItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        BannerItemListener mItemListener;

        @Bind(R.id.banner_background)
        ImageView background;

        @Bind(R.id.banner_line1)
        TextView textLineOne;

        @Bind(R.id.banner_line2)
        TextView textLineTwo;

        @Bind(R.id.banner_line3)
        TextView textLineThree;

        @Bind(R.id.banner_line3_buy_button)
        SparkleButton buyButton;

        @Bind(R.id.banner_item_sale)
        ImageView saleView;

        @Bind(R.id.banner_item_sale_text)
        TextView saleText;


        public ViewHolder(View itemView, final BannerItemListener mItemListener) {
            super(itemView);
            // ButterKnife fills the annotated fields here; buyButton is null until then, so the
            // listener must be attached after this call.
            ButterKnife.bind(this, itemView);
            this.mItemListener = mItemListener;
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mBannerItems.isEmpty()) {
                        // The adapter position is reduced modulo the list size, so positions past
                        // the list length still map to an item; for example, position 5 with 3
                        // items selects item 2.
                        int position = getAdapterPosition() % mBannerItems.size();
                        BannerItem bannerItem = getItem(position);
                        Log.e("Clicked Banner Item", " banner item IAP : " + bannerItem.getIabProductId());
                        mItemListener.onBannerItemClick(bannerItem, v);
                    }

                }
            });
        }

        public ImageView getBackground() {
            return background;
        }

        public TextView getTextLineOne() {
            return textLineOne;
        }

        public TextView getTextLineTwo() {
            return textLineTwo;
        }

        public TextView getTextLineThree() {
            return textLineThree;
        }

        public SparkleButton getBuyButton() {
            return buyButton;
        }

        public ImageView getSaleView() {
            return saleView;
        }

        public TextView getSaleText() {
            return saleText;
        }
    }
}
