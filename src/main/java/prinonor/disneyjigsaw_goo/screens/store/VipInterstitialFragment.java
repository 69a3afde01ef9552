/*
 * Dialog that advertises a VIP pass purchase. onCreateView inflates the layout, binds the views
 * and wires the close button. onActivityCreated reads the arguments and resolves which pass to
 * show through getPassPackConfig, which relies on findPossibleModalIds and getModalConfig over the
 * app's latest config. It then shows the product price on the purchase button, starts the in-app
 * purchase on click, and loads the banner image. The image comes from a copy cached under the pass
 * id in the files directory, or else from the CDN through loadRemotely, which caches the bytes for
 * the next showing.
 */
package prinonor.disneyjigsaw_goo.screens.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.iab.IABManager;
import prinonor.disneyjigsaw_goo.screens.BaseDialogFragment;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNItemCallback;
import prinonor.disneyjigsaw_goo.storage.cdn.CDNServerAPIImpl;
import prinonor.disneyjigsaw_goo.utils.FileUtils;
import prinonor.disneyjigsaw_goo.views.SparkleButton;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class VipInterstitialFragment extends BaseDialogFragment {
    @Bind(R.id.vip_interstitial_bkg)
    ImageView mImg;
    @Bind(R.id.vip_purchase_btn)
    SparkleButton mBtn;
    @Bind(R.id.vip_picker_back_button)
    ImageView mCloseBtn;

    /**
     * Bundle keys for the values that the two-argument newInstance stores and onActivityCreated
     * reads back.
     */
    private static final String PACK_ID     = "PACK_ID_VIP";
    private static final String IS_UPDATE   = "IS_UPDATE";
    /**
     * Pass id to advertise. It stays null when the no-argument newInstance is used, and
     * onActivityCreated then picks one from config.
     */
    private String mPackID;
    /**
     * When true the purchase button is hidden and the bundled update image replaces the pass
     * image.
     */
    private boolean mIsUpdate;

    public VipInterstitialFragment() {}

    public static VipInterstitialFragment newInstance() {
        return new VipInterstitialFragment();
    }

    public static VipInterstitialFragment newInstance(String packID, boolean isVipUpdate){
        VipInterstitialFragment fragment = new VipInterstitialFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PACK_ID, packID);
        bundle.putBoolean(IS_UPDATE, isVipUpdate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vip_interstitial, container, false);
        // Binding has to come before the listener setup below, because mCloseBtn is null until it
        // is filled here.
        ButterKnife.bind(this, rootView);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setCancelable(true);
        // Lets a tap outside the dialog close it, in addition to the back key allowed by
        // setCancelable.
        getDialog().setCanceledOnTouchOutside(true);

        return rootView;
    }


    /**
     * Returns the "img" value of the first "v2_modal_" entry whose "id" equals packId with
     * "starter" replaced by "pass"; for example "x_starter" is looked up as "x_pass". With no
     * config or no match it returns "". A modal without an "id" throws inside the loop, which is
     * printed and also yields "". Which match counts as first follows the HashMap's key order.
     */
    public static String getImgPath(App app, String packId) {
        String imgPath = "";
        String packLookup = packId.replace("starter", "pass");

        HashMap<String, Map<String, String>> config = app.getLatestConfig();
        if (config == null){
            return "";
        }

        try{
            Set<String> modals = config.keySet();
            for(String modalObj : modals) {
                if(modalObj.startsWith("v2_modal_")) {
                    if(config.get(modalObj).get("id").equals(packLookup)){
                        return config.get(modalObj).get("img");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return imgPath;
    }

    /**
     * Chooses a modal config for a pass. With a null passGeneralId the candidates are the keys of
     * "v2_showpass"; otherwise they are the modal keys found by findPossibleModalIds. The first
     * candidate that getModalConfig accepts wins, in set iteration order. Returns null when there
     * is no config or no "v2_showpass" entry.
     */
    public static Map<String, String> getPassPackConfig(App app, String passGeneralId) {
        Map<String, String> modalConfig = null;
        HashMap<String, Map<String, String>> config = app.getLatestConfig();
        if (config != null) {
            Map<String, String> showpass = config.get("v2_showpass");
            if (showpass != null) {

                Set<String> possiblePassesIds = new HashSet<>();
                if (passGeneralId == null) {
                    possiblePassesIds = showpass.keySet();
                } else {
                    possiblePassesIds = findPossibleModalIds(app, passGeneralId);
                }

                for (String aModalObjId : possiblePassesIds) {
                    // "v2_showpass" keys name their config key; modal candidates are config keys.
                    String aModalKey = passGeneralId == null ? showpass.get(aModalObjId) : aModalObjId;
                    // A single candidate is returned without the musthave/canthave checks of
                    // getModalConfig.
                    if (possiblePassesIds.size() == 1) {
                        return config.get(aModalKey);
                    }

                    modalConfig = getModalConfig(app, config, aModalKey);
                    if (modalConfig != null) {
                        break;
                    }
                }

                // nothing matched: fall back to the default entry
                if (modalConfig == null) {
                    // If showpass has no "0" key the lookup key is null, HashMap.get returns null,
                    // and the method returns null.
                    String defaultModalKey = showpass.get("0");
                    modalConfig = config.get(defaultModalKey);
                }
            }
        }

        return modalConfig;
    }

    /**
     * Collects the config keys containing "v2_modal_" whose "id" contains passGeneralId as a
     * substring, so "ab" matches ids "ab" and "xab1". Entries without an "id" are skipped. The
     * config is not checked for null here; the only caller has already done so.
     */
    private static Set<String> findPossibleModalIds(App app, String passGeneralId) {
        Set<String> idList = new HashSet<>();

        HashMap<String, Map<String, String>> config = app.getLatestConfig();
        Set<String> keys = config.keySet();

        for (String aKey : keys) {
            if (aKey.contains("v2_modal_")) {
                Map<String, String> aModal = config.get(aKey);
                String objModalId = aModal.get("id");
                if (objModalId != null && objModalId.contains(passGeneralId)) {
                    idList.add(aKey);
                }
            }
        }

        return idList;
    }


    /**
     * Accepts a modal only if its purchase condition holds: the "musthave" product exists and is
     * purchased, or the "canthave" product exists and is not purchased. A modal with neither key,
     * with unknown products, or with both checks failing gives null, as does a modalID absent from
     * config.
     */
    private static Map<String, String> getModalConfig(App app, HashMap<String, Map<String, String>> config, String modalID) {
        Map<String, String> aModalConfig = config.get(modalID);
        if (aModalConfig != null) {
            if (aModalConfig.containsKey("musthave")) {
                String mustHaveId = aModalConfig.get("musthave");
                Product mustHaveProd = Product.findProductBy(app.mDaoSession, Product.createIAB_productId_For(mustHaveId));

                if (mustHaveProd != null && mustHaveProd.getIsPurchased()) {
                    return aModalConfig;
                }
            }
            if (aModalConfig.containsKey("canthave")) {
                String cantHaveId = aModalConfig.get("canthave");
                Product cantHaveProd = Product.findProductBy(app.mDaoSession, Product.createIAB_productId_For(cantHaveId));

                if (cantHaveProd != null && !cantHaveProd.getIsPurchased()) {
                    return aModalConfig;
                }
            }
        }

        return null;
    }


    /**
     * Runs after onCreateView, so mBtn and mImg are already bound when they are used below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final App app = (App) getContext().getApplicationContext();

        // Both values come from the two-argument newInstance. A fragment made with no arguments
        // keeps mPackID null and mIsUpdate false.
        if(mPackID == null) {
            Bundle args = getArguments();
            if(args != null){
                mPackID = args.getString(PACK_ID);
                mIsUpdate = args.getBoolean(IS_UPDATE);
            }
        }

        //Find any vip pack
        if (mPackID == null) {
            // Passing null makes getPassPackConfig choose among the "v2_showpass" entries, and the
            // chosen modal's "id" becomes the pack.
            Map<String, String> modalConfig = getPassPackConfig(app, null);
            if (modalConfig != null) {
                mPackID = modalConfig.get("id");
            }
        }

        // With no pack there is nothing to sell, so the dialog closes before any button or image
        // setup.
        if(mPackID == null){
            dismiss();
            return;
        }

        // A starter id maps to its pass id; "x_starter" becomes "x_pass". Because
        // getPassPackConfig can fall back to the "0" entry, the id may then be replaced by that
        // default modal's "id".
        String passId_containing_starter_pack = mPackID.replace("starter", "pass");
        Map<String, String> modalConfig = getPassPackConfig(app, passId_containing_starter_pack);
        if (modalConfig != null) {
            passId_containing_starter_pack = modalConfig.get("id");
        }

        // The click listener below captures prodID, so the purchase targets the pass id as
        // resolved here.
        final String prodID = Product.createIAB_productId_For(passId_containing_starter_pack);
        Log.e(getClass().getSimpleName(), " Listening to :"+prodID);
        Product prod = Product.findProductBy(app.mDaoSession, prodID);
        // If the product is not stored locally, the button keeps its layout text and no download
        // listening is set up, but it is still wired for purchase below.
        if(prod != null) {
            mBtn.setText(prod.getPrice());
            mBtn.listenDownloadFor(prodID);
        }

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, and then the click does
                // nothing. The cast requires the host to be a BaseIABActivity.
                final BaseIABActivity act = (BaseIABActivity) getActivity();
                if(act != null) {
                    IABManager mgr = app.getIABManager();
                    mgr.buyItem(act, prodID, new IABManager.IABPurchaseListener() {
                        @Override
                        public void onPurchase(String productId, String purchaseToken) {
                            // The purchase result can arrive after the activity has begun
                            // finishing; logging and verification are then skipped.
                            if(!act.isFinishing()) {
                                act.dmoLogItemPurchased(productId);
                                act.verifyPurchase(productId, prodID, purchaseToken);
                            }
                        }
                    });
                }
            }
        });

        if(mIsUpdate) mBtn.setVisibility(View.GONE);

        final DrawableTypeRequest finalDrawRequest;
        RequestManager rManager = Glide.with(getContext());
        if(!mIsUpdate) {
            // The banner is cached under the pass id in the files directory. An empty read means
            // no cached copy, so loadRemotely takes over and this method returns before the local
            // load.
            byte[] content = FileUtils.readFileContent(app.getFilesDir(), passId_containing_starter_pack);
            if (content.length <= 0) {
                //load it from CDN
                loadRemotely(app, passId_containing_starter_pack);
                return;
            }

            finalDrawRequest = rManager.load(content);
        }else {
            finalDrawRequest = rManager.load(R.drawable.vip_update_interstitial);
        }
        FragmentActivity act = getActivity();
        // Glide's into() has to run on the main thread, so the load is posted there.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finalDrawRequest.asBitmap().dontAnimate().into(mImg);
            }
        });
    }

    /**
     * Requests the image name from getImgPath with ".jpg" appended; if no name is found the
     * request is just ".jpg". A 200 response is saved and shown. Any other code dismisses the
     * dialog while it is still added. A failed request leaves the dialog open without an image.
     */
    private void loadRemotely(final App app, final String passId) {
        String imgPath = getImgPath(app, passId);
        String interstitialImgName = imgPath +".jpg";

        CDNServerAPIImpl api = new CDNServerAPIImpl(getContext());
        api.getCDNItem(interstitialImgName, true, new CDNItemCallback() {
            @Override
            public void onCDNItemLoaded(Response response, String CDNFilePath) {
                if(response.code() == 200){
                    try{
                        final byte[] bytes = response.body().bytes();
                        //save that file
                        FileUtils.writeToFile(app.getFilesDir(), passId, bytes);

                        final FragmentActivity act = VipInterstitialFragment.this.getActivity();
                        // If the response arrives after the fragment is detached there is no
                        // activity, and the image is not shown, although the bytes were already
                        // saved.
                        if(act != null){
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(getContext())
                                            .load(bytes)
                                            .asBitmap()
                                            .dontAnimate()
                                            .into(mImg);
                                }
                            });
                        }
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(isAdded()){
                    // isAdded keeps a detached fragment from being dismissed. The
                    // allowing-state-loss variant still works when the host has already saved its
                    // state.
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onCDNItemFailed() {
            }
        });
    }

    /**
     * Adds nothing to the superclass call; all view setup is in onCreateView and
     * onActivityCreated.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
