/*
 * Full-screen dialog that offers two purchases: the puzzle pack named in its arguments, and a
 * bundle offer chosen from the app's remote config. The fragment inflates and binds its layout
 * first. Once the activity exists, it creates an UpsellPresenter, loads the pack and fills both
 * halves of the screen. Button taps hand the chosen pack id to the presenter, which starts the
 * in-app purchase. Teardown unbinds the views and logs how long the screen was shown.
 */
package prinonor.disneyjigsaw_goo.screens.upsell;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BitmapBlob;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.screens.BaseDialogFragment;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.services.MusicService;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class UpsellFragment extends BaseDialogFragment implements UpsellContract.View {

    private App app;

    /**
     * Key of the string argument holding the pack id. onActivityCreated reads it with getString
     * and looks up mItem from it.
     */
    public static final String EXTRA_PUZZLE_PACK_ID = "extra_puzzlepack_id";

    /**
     * Set in onActivityCreated. onClick and onDestroyView read its id and category without a null
     * check, so the pack lookup has to succeed.
     */
    private PuzzlesPack mItem;
    private Product mSuperPackProduct;
    private PuzzlesPack mSuperPack;

    @Bind(R.id.upsell_puzzle_image)
    ImageView upsellPuzzleImage;
    @Bind(R.id.upsell_puzzle_title_text)
    TextView upsellPuzzleTitleText;
    @Bind(R.id.upsell_puzzle_description_text)
    TextView upsellPuzzleDescriptionText;
    @Bind(R.id.upsell_container)
    PercentRelativeLayout upsellContainer;
    @Bind(R.id.upsell_background)
    ImageView upsellBackground;
    @Bind(R.id.upsell_banner_text)
    TextView upsellBannerText;
    @Bind(R.id.upsell_title_text)
    TextView upsellTitleText;
    @Bind(R.id.upsell_description_text)
    TextView upsellDescriptionText;

    /**
     * Created in onActivityCreated. Button clicks before that point would have no presenter to
     * call.
     */
    UpsellContract.UserActionsListener mUserActionListener;
    /**
     * Pack id of the bundle offer, read from the upsell config's "id" entry. The bundle buy button
     * purchases this id.
     */
    private String _upsellId;

    /**
     * These two buttons are looked up by hand in onCreateView because they need SparkleButton
     * methods such as listenDownloadFor. The binder only attaches click listeners to them.
     */
    SparkleButton upsellPuzzleBuyButton;
    SparkleButton upsellBuyButton;

    /**
     * Only "title" is put into the arguments. Whoever shows the fragment must also add the
     * EXTRA_PUZZLE_PACK_ID string, because onActivityCreated reads it.
     */
    public static UpsellFragment newInstance(int title) {
        UpsellFragment frag = new UpsellFragment();
        frag.setStyle(STYLE_NO_TITLE, 0);

        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upsell, container, false);
        // Must run before the findViewById calls and before showUpsell or showPuzzlePackItem,
        // since those write to the bound fields.
        ButterKnife.bind(this, rootView);
        upsellPuzzleBuyButton = rootView.findViewById(R.id.upsell_puzzle_buy_button);
        upsellBuyButton = rootView.findViewById(R.id.upsell_buy_button);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (App) getContext().getApplicationContext();

        // The presenter needs the host to be a BaseIABActivity; any other host activity makes this
        // cast throw.
        mUserActionListener = new UpsellPresenter((BaseIABActivity)getActivity(), this);

        String puzzlePackId = getArguments().getString(EXTRA_PUZZLE_PACK_ID);
        mItem = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, puzzlePackId);
        app = (App) getActivity().getApplicationContext();

        // Both calls depend on app and mItem being set above and on the views bound in
        // onCreateView.
        showUpsell();
        showPuzzlePackItem(mItem);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature is requested here, before the dialog's content is set, which Android
        // requires for requestFeature.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own background edge to edge.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {

        // Go fullscreen
        Window window = getDialog().getWindow();
        // Setting both dimensions to MATCH_PARENT each time the dialog resumes overrides the
        // default dialog size.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        super.onResume();
    }

    /**
     * Picks the upsell config section in two steps. Example: for pack "abc" it reads section
     * "v2_puzzlepack_abc". If that section has an "upsell" entry, its value names the upsell
     * section; otherwise "v2_upsell_super5" is used. If the named section does not exist, it falls
     * back to "v2_upsell_super5" again. The pack section itself is used without a null check, so
     * it must exist in the config.
     */
    public void showUpsell() {

        Map<String, String> pPackConfig = app.getLatestConfig().get("v2_puzzlepack_" + mItem.getPuzzlesPackId());
        String upsellConfigKey = "v2_upsell_super5";
        if (pPackConfig.containsKey("upsell")) {
            upsellConfigKey = pPackConfig.get("upsell");
        }
        Map<String, String> v2_upsell_pack = app.getLatestConfig().get(upsellConfigKey);
        // In case of missing upsell configuration
        if (v2_upsell_pack==null) {
            upsellConfigKey = "v2_upsell_super5";
            v2_upsell_pack = app.getLatestConfig().get(upsellConfigKey);
        }

        // The h1, h2 and h3 values are translation keys, not display text. trans turns them into
        // the banner, title and description.
        upsellTitleText.setText( trans(v2_upsell_pack.get("h2")) );
        upsellBannerText.setText( trans(v2_upsell_pack.get("h1")) );
        upsellDescriptionText.setText( trans(v2_upsell_pack.get("h3")) );

        _upsellId = v2_upsell_pack.get("id");
        Log.e("UpsellFragment", "checking for _upsellId : " + _upsellId);
        // The bundle's IAB product id is derived from _upsellId. Its Product row and PuzzlesPack
        // row are then looked up in the DAO session.
        String iap = Product.createIAB_productId_For(_upsellId);
        mSuperPackProduct = Product.findProductBy(app.mDaoSession, iap);
        mSuperPack = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, _upsellId);

        // The background image is named by the config's "img" value with ".png" appended, for
        // example "bg1" becomes "bg1.png". It is fetched through the CDN and applied
        // asynchronously.
        String upsellImgId = v2_upsell_pack.get("img") + ".png";
        CDNServerAPIImpl cdn = new CDNServerAPIImpl(getContext());
        cdn.getCDNItem(upsellImgId, true, new CDNItemCallback() {
            @Override
            public void onCDNItemLoaded(Response response, final String CDNFilePath) {

                if (response.isSuccessful()) {
                    // If reading the body throws, bytes stays an empty array, and that empty array
                    // is still handed to Glide.
                    byte[] bytes = new byte[0];
                    try {
                        bytes = response.body().bytes();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final byte[] finalBytes = bytes;

                    // The download can finish after the fragment has been detached. The activity
                    // and context checks skip the image then, and runOnUiThread makes sure Glide
                    // loads it into the view on the main thread.
                    FragmentActivity act = getActivity();
                    if (act!=null) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Context context = getContext();
                                if (context != null) {
                                    Glide.with(context)
                                            .load(finalBytes)
                                            .asBitmap()
                                            .dontAnimate()
                                            .fitCenter()
                                            .into(upsellBackground);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onCDNItemFailed() {

            }
        });

        // If no Product exists for the bundle, the button keeps its layout text and the offer
        // stays visible.
        String iapId = Product.createIAB_productId_For(_upsellId);
        Product upsellProduct = Product.findProductBy(app.mDaoSession, iapId);
        if (upsellProduct !=null) {
            upsellBuyButton.setText(upsellProduct.getPrice());
            upsellBuyButton.listenDownloadFor(iapId);

            // Hide the offer if the product is already purchased
            if (upsellProduct.getIsPurchased())
                upsellContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the translation for a key. It returns null when no language map is loaded or the key
     * is absent from the map.
     */
    String trans(String untranslated) {

        return app.languageMap != null ? app.languageMap.get(untranslated) : null;
    }

    /**
     * Without a language map, the title is the raw pack id and the description reads, for example,
     * "12 Puzzles" for a count of "12". With a map, the title becomes the entry for "title.iap."
     * plus the pack id, which may be null. The description uses the "txt.xspuzzles" format only
     * when that entry exists.
     */
    public void showPuzzlePackItem(PuzzlesPack puzzlesPack) {
        String title = puzzlesPack.getPuzzlesPackId();
        String pCount = puzzlesPack.getCount();

        String nrPuzzles = String.format("%s Puzzles", pCount);
        String formatStr;
        if (app.languageMap!=null) {
            title = app.languageMap.get("title.iap." + title);
            formatStr = app.languageMap.get("txt.xspuzzles");
            if (formatStr!=null) {
                nrPuzzles = String.format(formatStr, pCount);
            }
        }

        upsellPuzzleTitleText.setText(title);
        upsellPuzzleDescriptionText.setText(nrPuzzles);

        // The stored thumbnail is decrypted before Glide loads it. Packs without a thumbnail leave
        // the image view as it was.
        BitmapBlob thumb = puzzlesPack.getThumbnail();
        if (thumb!=null) {
            Glide.with(getContext())
                    .load(puzzlesPack.getThumbnail().decrypt(getContext()).getBlob())
                    .asBitmap()
                    .into(upsellPuzzleImage);
        }

        // " - " stays on the button when the pack has no Product, so no price is shown.
        upsellPuzzleBuyButton.setText(" - ");
        Product product = puzzlesPack.getProduct();
        if (product!=null) {

            upsellPuzzleBuyButton.setText(product.getPrice());
            upsellPuzzleBuyButton.listenDownloadFor(puzzlesPack.getIabProductId());
       }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Reports the time on screen under the pack category plus "_upsell", so mItem must still
        // be set at this point.
        logAnalyticsTiming(mItem.getCategory()+"_upsell", Integer.toString(getElapsedSeconds()));
    }

    @OnClick({R.id.upsell_puzzle_buy_button, R.id.upsell_buy_button, R.id.upsell_back_button})
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.upsell_puzzle_buy_button:
                // Buys the pack shown on this screen. The bundle branch below buys _upsellId
                // instead. Both branches log under the same category-based screen name and differ
                // only in the action label.
                mUserActionListener.buyProduct(mItem.getPuzzlesPackId());
                app.playSFX(MusicService.SFX_GENERIC);
                logNavigationAction(mItem.getCategory()+"_upsell", "", "purchase_franchise");
                break;

            case R.id.upsell_buy_button:
                mUserActionListener.buyProduct(_upsellId);
                app.playSFX(MusicService.SFX_GENERIC);
                logNavigationAction(mItem.getCategory()+"_upsell", "", "purchase_buyall");
                break;

            case R.id.upsell_back_button:

                // Back only closes the dialog and plays the close sound. No analytics event is
                // logged.
                dismiss();
                app.playSFX(MusicService.SFX_CLOSE);
                break;
        }
    }
}
