/*
 * Shows a carousel of banner items that scrolls sideways and advances on its own, with a title and
 * logo row above it. Its arguments pick one of two modes: a single featured banner, or config,
 * content and speed keys that are looked up in the app's latest configuration to set the title,
 * icon, visibility and scroll speed. onAttach works out item sizes from the screen width, and
 * onCreate builds the adapter from them. onCreateView sizes the root view and wires the adapter to
 * the recycler view. onActivityCreated then creates the presenter, and the loaded items arrive
 * through showBannerItems, which drops items that are already owned. Each click is handled
 * according to the item's action string: a purchase, a market page, a web prompt, an ad zone or
 * the store.
 */
package prinonor.disneyjigsaw_goo.screens.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fusepowered.FuseSDK;
import com.squareup.leakcanary.RefWatcher;

import prinonor.disneyjigsaw_goo.App;
import prinonor.disneyjigsaw_goo.Injection;
import prinonor.disneyjigsaw_goo.R;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.BannerItem;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.Product;
import prinonor.disneyjigsaw_goo.daogeneratorjigsaw.model.PuzzlesPack;
import prinonor.disneyjigsaw_goo.iab.IABManager;
import prinonor.disneyjigsaw_goo.screens.BaseIABActivity;
import prinonor.disneyjigsaw_goo.screens.engine.BaseSparkleFragment;
import prinonor.disneyjigsaw_goo.screens.store.StoreActivity;
import prinonor.disneyjigsaw_goo.utils.GeometryHelper;
import prinonor.disneyjigsaw_goo.utils.ResourceReader;
import prinonor.disneyjigsaw_goo.utils.SegueHelper;
import prinonor.disneyjigsaw_goo.utils.ViewManipulator;
import prinonor.disneyjigsaw_goo.views.SlowRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerFragment extends BaseSparkleFragment implements BannerContract.View {

    /**
     * FEATURED, CONFIG, CONTENT and SPEED are argument keys, while IAP, ANDROID_ID, WEB, OFFER and
     * SHOP are the action values the click listener matches, ignoring case.
     */
    public static final String FEATURED = "FEATURED";
    private static final String CONFIG = "config";
    public static final String CONTENT = "content";
    public static final String SPEED = "speed";
    /**
     * The title row's height is the banner height divided by this value, in integer division.
     */
    public static final int TITLE_SIZE=5;
    public static final String ANDROID_ID = "androidid";
    public static final String OFFER = "offer";
    public static final String IAP = "IAP";
    public static final String SHOP = "shop";
    public static final String WEB = "web";
    /**
     * Banners are 92% of the screen width and a quarter of that width in height.
     */
    public static final double BANNER_PERCENTAGE =.92;
    public static final int BANNER_ASPECT_RATIO =4;
    private String fuseBannerName;
    private String fuseBannerOrder;
    private String fuseBannerSpeed;
    private String titleParam;
    private String iconParam;
    /**
     * Stays true unless the config's "visible" entry is present and is not exactly "yes".
     */
    private boolean visibilityParam = true;
    private String fuseFeatured;


    /**
     * Stays 0 when there is no speed config, and is passed unchanged to setupCarousel.
     */
    private int bannerSpeed=0;
    private App app;
    /**
     * offset and screenMetrics are set in onAttach, which runs before onCreate and onCreateView
     * read them.
     */
    private int offset;
    private Point screenMetrics;

    @Bind(R.id.banner_item_recycler_view)
    SlowRecyclerView mBannerRecyclerView;

    @Bind(R.id.title_row_item_title)
    TextView title;

    @Bind(R.id.title_row_item_title_logo)
    ImageView logo;

    private BannerHorizontalAdapter mBannerAdapter;
    /**
     * Both are computed in onAttach, so they are already set when onCreate passes them to the
     * adapter.
     */
    private int itemWidth;
    private int itemHeight;

    private BannerContract.UserActionsListener mActionsListener;


    /**
     * Always stores three keys, even when some values are null, so onCreate sees more than one
     * argument and takes the config path.
     */
    public static BannerFragment newInstance(String config,String content,String speed) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString(CONFIG, config);
        args.putString(CONTENT, content);
        args.putString(SPEED,speed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores exactly one key, which is how onCreate recognises the featured mode.
     */
    public static BannerFragment newInstance(String featuredBanner) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putString(FEATURED, featuredBanner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume(){
        super.onResume();
    }




    public BannerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getActivity().getApplication();

        if (getArguments() != null) {
            // The mode is chosen only by the number of arguments. With no arguments at all, both
            // fuseFeatured and the config fields stay null.
            if(getArguments().size()==1){
                fuseFeatured= getArguments().getString(FEATURED);
            }else{
                extractFuseParams();
            }
        }
        mBannerAdapter = new BannerHorizontalAdapter(itemWidth,itemHeight,getActivity(), bannerItemListener);

    }

    @Override
    public void onStart(){
        super.onStart();

    }

    /**
     * The action is compared without regard to case. Any action outside the five known values does
     * nothing.
     */
    BannerHorizontalAdapter.BannerItemListener bannerItemListener = new BannerHorizontalAdapter.BannerItemListener() {
        @Override
        public void onBannerItemClick(BannerItem clickedBannerItem,View view) {

            String action = clickedBannerItem.getAction();
            String id = clickedBannerItem.getId();

            if(action.equalsIgnoreCase(IAP)){
                purchaseItem(clickedBannerItem, view);

            }else if (action.equalsIgnoreCase(ANDROID_ID)){
                SegueHelper.launchMarket(id,getContext());

            }else if (action.equalsIgnoreCase(WEB)){
                if (!id.contains("http://") && !id.contains("https://"))
                    id = "http://" +id;
                SegueHelper.createAlert("screen.email.exittitle", "screen.email.exitdesc",id,getContext(),app.languageMap);

            }else if (action.equalsIgnoreCase(OFFER)){
                FuseSDK.showAdForZoneID(id, null);
            }else if (action.equalsIgnoreCase(SHOP)){
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                beginIntent(intent);
            }

        }
    };

    /**
     * The banner's own product is used first. Otherwise the product comes from the puzzle pack
     * whose id matches the banner id. If neither exists, the method returns without doing
     * anything.
     */
    private void purchaseItem(BannerItem bannerItem, View viewToUpdate) {
        Product productToBuy = bannerItem.getProduct();

        if(productToBuy==null){
            PuzzlesPack puzzlePackSuper = PuzzlesPack.findPuzzlePackBy(app.mDaoSession,bannerItem.getId());
            if(puzzlePackSuper==null){
                return;
            }
            productToBuy=puzzlePackSuper.getProduct();
            if(productToBuy==null){
                return;
            }
        }

        // When the purchase succeeds, the product id is logged and then verified together with the
        // banner id and token, through the activity that is current at callback time.
        app.getIABManager().buyItem((BaseIABActivity)getActivity(), productToBuy.getProductId(), new IABManager.IABPurchaseListener() {
            @Override
            public void onPurchase(String pid, String aToken) {
               BaseIABActivity activity = (BaseIABActivity)getActivity();
                activity.dmoLogItemPurchased(pid);
                String bannerId = bannerItem.getId();
                activity.verifyPurchase(pid,bannerId,aToken);
            }
        });
        // Runs as soon as the purchase request is issued, not when it completes.
        mBannerRecyclerView.stopRepeatingTask();

    }


    /**
     * Reads the three arguments, then takes the config entry named by the config argument for the
     * title key, icon and visibility. The title key is translated through the language map, and
     * stays null if the map lacks it.
     */
    private void extractFuseParams() {
        fuseBannerName =getArguments().getString(CONFIG);
        fuseBannerOrder= getArguments().getString(CONTENT);
        fuseBannerSpeed= getArguments().getString(SPEED);

            HashMap<String, Map<String, String>> gameConfiguration = app.getLatestConfig();
            if(gameConfiguration!=null){
                Map<String, String> localConfig = gameConfiguration.get(fuseBannerName);
                if (localConfig != null) {
                    String title= localConfig.get("title");
                    if(title!=null && app.languageMap!=null){
                        titleParam=app.languageMap.get(title);
                    }
                    iconParam= localConfig.get("icon");
                    // A missing entry counts as visible. Only the exact string "yes" keeps it
                    // visible otherwise, so "YES" or "no" hide the title.
                    visibilityParam= localConfig.get("visible")==null || localConfig.get("visible").equals("yes");
                }
                // The speed argument names another config entry whose "0" value is read as
                // seconds. For example, "5" gives 5000. A missing or non-numeric "0" value makes
                // parseInt throw.
                if(fuseBannerSpeed!=null){
                    Map<String, String> speedConfig = gameConfiguration.get(fuseBannerSpeed);
                    if(speedConfig!=null){
                        // configured in seconds, carousel expects milliseconds
                        bannerSpeed= Integer.parseInt(speedConfig.get("0"))*1000;
                    }
                }
            }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content argument selects the repository. A new presenter is built, and items are
        // loaded again, every time this runs.
        mActionsListener = new BannerPresenter(Injection.provideBannerRepository(fuseBannerOrder), this);
        // A retained instance survives activity recreation without onCreate running again, so the
        // parsed parameters stay in their fields.
        setRetainInstance(true);
        if (fuseFeatured != null){
            mActionsListener.loadFeaturedBannerItem(this.fuseFeatured);
        }
        else {
            mActionsListener.loadBannerItems();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_banner, container, false);
        ButterKnife.bind(this, rootView);

        ViewManipulator.applyLanguageValuesToAllTextViews(((App)getActivity().getApplication()).languageMap,(ViewGroup) rootView);
        // For a screen 1080 wide: 993 wide, 993/4 = 248 high, plus 248/5 = 49 for the title,
        // giving 297 plus spacing_normal. Unlike itemWidth, no offset is added here.
        int tmpWidth =     (int)(screenMetrics.x* BANNER_PERCENTAGE);
        int tmpheight =tmpWidth/BANNER_ASPECT_RATIO;
        tmpheight += tmpheight/TITLE_SIZE;
        tmpheight += (int)getActivity().getResources().getDimension(R.dimen.spacing_normal);
        rootView.getLayoutParams().height = tmpheight;


        String text;
        // Without a configured title, the "txt.featured" key is translated if possible. If it
        // can't be, the raw key is shown.
        if(titleParam==null){
            text="txt.featured";
            if(app.languageMap!=null && app.languageMap.get(text)!=null){
                text=app.languageMap.get(text);
            }
        }else{
            text = titleParam;
        }
        title.setText(text);
        if(!visibilityParam){
            title.setVisibility(View.GONE);
        }

        if(iconParam==null){
            logo.setImageResource(R.drawable.icon_star);
        }else{
            // The icon name from config is resolved to a drawable id at run time.
            logo.setImageResource(ResourceReader.getResourceId(getContext(),iconParam));
        }


        // A retained fragment gets a new view after rotation without onCreate, so the adapter
        // dropped in onDestroyView is built again for the new activity.
        if(mBannerAdapter==null){
            mBannerAdapter = new BannerHorizontalAdapter(itemWidth,itemHeight,getActivity(), bannerItemListener);
        }
        mBannerRecyclerView.setAdapter(mBannerAdapter);
        mBannerRecyclerView.setHasFixedSize(true);
        mBannerRecyclerView.setClickHandler();

        // The speed from config, or 0, is passed as the second argument.
        mBannerRecyclerView.setupCarousel(SlowRecyclerView.LONG_INTERVAL, bannerSpeed);

        return rootView;

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For a screen 1080 wide with a spacing_small of 8: itemWidth = 993 + 8 = 1001 and
        // itemHeight = 1001/4 = 250.
        offset = (int)getActivity().getResources().getDimension(R.dimen.spacing_small);

        screenMetrics = GeometryHelper.getScreenMetrics(getActivity());
        itemWidth = ((int)(screenMetrics.x* BANNER_PERCENTAGE))+offset;
        itemHeight = itemWidth/BANNER_ASPECT_RATIO;

    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the adapter here, as onDestroyView also does, makes onCreateView build a new
        // one on the next attach.
        mBannerRecyclerView = null;
        mBannerAdapter = null;

        ButterKnife.unbind(this);
    }


    @Override
    public void showBannerItems(List<BannerItem> items) {
        if (mBannerAdapter != null) {
            List<BannerItem> filteredItems = new ArrayList<>();

            for(BannerItem aBannerItem: items){
                Product bannerProduct = aBannerItem.getProduct();

                // For ids without "super", a puzzle pack with the same id replaces the banner's
                // own product, so the purchase check uses the pack's product.
                if(!aBannerItem.getId().contains("super") ) {

                    PuzzlesPack puzzlePackSuper = PuzzlesPack.findPuzzlePackBy(app.mDaoSession, aBannerItem.getId());

                    if(puzzlePackSuper!=null){
                        bannerProduct=puzzlePackSuper.getProduct();
                    }
                }
                if(bannerProduct==null ||!bannerProduct.getIsPurchased()){
                    BaseIABActivity iabActivity = (BaseIABActivity)getActivity();
                    boolean allSubPacksPurchased = iabActivity.checkBannerIDPointless(aBannerItem.getId());
                    if(!allSubPacksPurchased){
                        filteredItems.add(aBannerItem);

                    }

                }

            }
            mBannerAdapter.replaceData(filteredItems);
                View rootView = getView();
                if (rootView != null) {
                    // An empty result hides the whole fragment view, and a later non-empty result
                    // shows it again.
                    if (filteredItems.isEmpty()) {
                        rootView.setVisibility(View.GONE);
                    } else {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }

        }
    }

    @Override
    protected void updateUI(Runnable runnable) {

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanary, which reports it if it is still reachable
        // after collection.
        RefWatcher refWatcher = App.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Removes queued carousel steps from the recycler's handler, so none run after the view is
        // gone.
        if(mBannerRecyclerView.mHandler!=null){
            mBannerRecyclerView.mHandler.removeCallbacks(mBannerRecyclerView.mStatusChecker);
        }
        mBannerRecyclerView=null;
        mBannerAdapter =null;


        ButterKnife.unbind(this);
    }

    public interface OnBannerFragmentInteractionListener {
        void onBannerFragmentInteraction(Uri uri);
    }
    /**
     * CLEAR_TOP brings back an existing store activity instead of stacking a new one. This
     * activity finishes with no transition, and the app's current tab is set to the store.
     */
    private void beginIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);//no animation
        app.currentTab=App.STORE_TAB;
    }

}
