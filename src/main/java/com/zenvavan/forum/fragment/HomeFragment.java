/*
 * Shows the forum home feed in a RecyclerView with pull-to-refresh, paging on scroll, a floating
 * publish menu and an optional weather header. A feed request goes through homeApi. On page 1 the
 * response replaces the adapter content and is cached in ACache. Later pages are appended, and the
 * last non-ad sort value is carried into the next request. A single Handler receives location
 * results, weather failures and carousel ticks from the adapter. Event-bus methods, title
 * double-taps and the pull gesture all reset paging and call reloadData().
 */
package com.zenvavan.forum.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import butterknife.BindView;

import com.baidu.location.LocationClient;
import com.zenvavan.forum.MainTabActivity;
import com.zenvavan.forum.MyApplication;
import com.zenvavan.forum.R;
import com.zenvavan.forum.activity.Forum.ForumSearchActivity;
import com.zenvavan.forum.activity.LoginActivity;
import com.zenvavan.forum.activity.Pai.PaiPublishActivity;
import com.zenvavan.forum.activity.video.RecordVideoActivity;
import com.zenvavan.forum.base.BaseFragment;
import com.zenvavan.forum.event.RefreshIconEvent;
import com.zenvavan.forum.event.ResetIconEvent;
import com.zenvavan.forum.event.RefreshHomeEvent;
import com.zenvavan.forum.entity.BaiduEntity;
import com.zenvavan.forum.entity.home.HomeEntity;
import com.zenvavan.forum.entity.weather.HomeWeatherEntity;
import com.zenvavan.forum.entity.weather.WeatherEntity;
import com.zenvavan.forum.fragment.adapter.HomeAdapter;
import com.zenvavan.forum.util.ACache;
import com.zenvavan.forum.util.StringUtils;
import com.zenvavan.forum.util.AppUtils;
import com.zenvavan.forum.util.AnimUtils;
import com.zenvavan.forum.util.LogUtils;
import com.zenvavan.forum.util.PermissionUtils;
import com.zenvavan.forum.util.PreferenceHelper;
import com.zenvavan.forum.wedgit.DoubleTapSimpleDraweeView;
import com.zenvavan.forum.wedgit.DoubleTapTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * The paging state (page, lastSortId, loadingMore) is shared by the scroll listener, the
 * pull-to-refresh listener, the event handlers and the response callback. Each reset path sets
 * page to 1 and lastSortId to 0 before it calls reloadData().
 */
public class HomeFragment extends BaseFragment {

    @BindView(R.id.home_recyclerview)
    RecyclerView home_recyclerview;

    /**
     * Used both to find the last visible row for load-more and to find the first visible row for
     * the back-to-top jump.
     */
    private LinearLayoutManager layoutManager;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.tv_hometitle)
    DoubleTapTextView tv_hometitle;

    @BindView(R.id.imv_title)
    DoubleTapSimpleDraweeView imv_title;

    @BindView(R.id.sdv_icon)
    SimpleDraweeView sdv_icon;

    @BindView(R.id.imv_search)
    SimpleDraweeView imv_search;

    @BindView(R.id.tool_bar)
    Toolbar tool_bar;

    @BindView(R.id.fabVideo)
    FloatingActionButton fabVideo;

    @BindView(R.id.fabPai)
    FloatingActionButton fabPai;

    @BindView(R.id.fabForum)
    FloatingActionButton fabForum;

    @BindView(R.id.famHome)
    FloatingActionsMenu famHome;

    @BindView(R.id.cover)
    View cover;

    /**
     * Looked up inside famHome in initViews. The scroll listener hides and shows this button, not
     * the whole menu.
     */
    AddFloatingActionButton fabExpandMenuButton;

    private HomeAdapter homeAdapter;

    /**
     * Re-read from preferences on every feed request. handleHomeEntity checks whether it is empty
     * to decide whether to start locating for weather.
     */
    private String userKey;

    /**
     * Played on the expand button when scrolling stops.
     */
    private Animation showAnimation;
    /**
     * Its end callback sets the whole famHome to GONE, so the menu disappears only after the hide
     * animation finishes.
     */
    private Animation hideAnimation;

    /**
     * Holds the cached page-1 data read back after a failed or rejected first-page request.
     */
    private HomeEntity.HomeDataEntity homeData;

    /**
     * Recreated after each successful fix in handler case 2, so the next startLocation call works
     * on a fresh client.
     */
    private LocationClient locationClient;
    private com.zenvavan.forum.util.LocationHelper locationHelper;

    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * 最后一条非广告数据的排序值
     */
    private int lastSortId = 0;
    /**
     * 首页api
     */
    private com.zenvavan.forum.api.RequestApi<HomeEntity> homeApi = new com.zenvavan.forum.api.RequestApi<>();
    /**
     * 获取天气所需的网络请求api
     */
    private com.zenvavan.forum.api.RequestApi<WeatherEntity> weatherApi = new com.zenvavan.forum.api.RequestApi<>();
    /**
     * 是否正在加载更多,true ：正在加载，  false ： 未加载
     */
    private boolean loadingMore = false;
    /**
     * viewPager 是否准备就绪, true  ：就绪，  false  ：未准备
     */
    private boolean viewPagerReady = true;
    /**
     * 分类
     */
    private String category = "";
    /**
     * 过滤条件
     */
    private String filter = "";

    /**
     * Last ViewPager received through a carousel message. It is overwritten by each 1001 or 1002
     * message.
     */
    private ViewPager viewPager = null;

    /**
     * 处理定位结果和轮播切换的消息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Stores the failed state and shows the weather header with type -1 and a prompt
                // to set the city by hand.
                case 1://请求定位失败
                    PreferenceHelper.getInstance().setLocationSucceeded(false);
                    HomeWeatherEntity entity = new HomeWeatherEntity();
                    entity.setWeather_type(-1);
                    entity.setWeather("定位失败，请手动设置城市");
                    homeAdapter.setWeatherData(entity);
                    homeAdapter.notifyDataSetChanged();
                    break;
                // The city arrives in the message bundle under LOCATION_CITY. The client is
                // stopped and replaced before the weather request so that a later locate starts
                // clean.
                case 2:
                    PreferenceHelper.getInstance().setLocationSucceeded(true);
                    Bundle bundle = message.getData();
                    String city = bundle.getString("LOCATION_CITY");
                    locationClient.stop();
                    locationClient = new LocationClient(context);
                    MyApplication.getInstance().setCurrentCityName(city);
                    loadWeather(city);//加载天气
                    break;
                // When the carousel is not ready, a new Message copies what and obj and is posted
                // again after 500 ms. It repeats until setViewPagerReady(true) lets the page
                // advance. A copy is needed because the Handler recycles the original once this
                // method returns.
                case 1001:
                    if (viewPagerReady){
                        viewPager = (ViewPager)message.obj;
                        advanceViewPager(viewPager);
                    }else {
                        Message msg = new Message();
                        msg.what = message.what;
                        msg.obj = message.obj;
                        handler.sendMessageDelayed(msg, 500l);
                    }
                    break;
                // Jumps the carousel to item 1. Any exception, such as a null or non-ViewPager
                // obj, is swallowed, so a bad message has no effect.
                case 1002:
                    try {
                        viewPager = (ViewPager)message.obj;
                        viewPager.setCurrentItem(1);
                    }catch (Exception e){

                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, as
            // Handler.Callback defines.
            return false;
        }
    });
    /**
     * 录像所需权限
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 权限集合
     */
    private List<String> permissionsToRequest = new ArrayList<String>();
    /**
     * Disk cache for page-1 data under the key home_fragment_cache_key. It is written on a
     * successful first page and read on failure.
     */
    private ACache aCache;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init() {
        initViews();
        refreshIcon();
        initPlaceholder();
        bindListeners();
        reloadData();
    }

    private void initPlaceholder(){
    }

    /**
     * Shows the user's face URL when logged in. Otherwise it shows the bundled avatar with a tint
     * color filter. Every failure is caught and only printed, so a missing view or user entity
     * leaves the icon unchanged.
     */
    private void refreshIcon() {
        try {
            if (MyApplication.getInstance().isLogin()) {
                if (sdv_icon == null){
                    LogUtils.debug("homeFragment_setIcon","setIcon is null");
                }else {
                    LogUtils.debug("homeFragment_setIcon","setIcon not null");
                    try {
                        // Concatenating with "" turns a null face URL into the text "null" instead
                        // of passing null to Uri.parse.
                        sdv_icon.setImageURI(Uri.parse("" + MyApplication.getInstance().getUserDataEntity().getFaceurl()));
                        // Clears the tint that the logged-out branch applies, so a real photo is
                        // not recolored.
                        sdv_icon.setColorFilter(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (sdv_icon != null) {
                    String url = "res://" + getActivity().getPackageName() + "/" + R.mipmap.icon_avatar;
                    sdv_icon.setImageURI(Uri.parse(url));
                    sdv_icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context,R.color.color_top_icon_tint));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the views, adapter and helpers once. The whole body is wrapped in a try, so one
     * failing step skips every step after it.
     */
    private void initViews() {
        try {
            locationHelper = new com.zenvavan.forum.util.LocationHelper();
            locationClient = new LocationClient(context);
            // Registered here and unregistered in onDestroy. The onEvent and onEventMainThread
            // methods receive the events in between.
            MyApplication.getBus().register(this);

            aCache = ACache.get(context);


            // The boolean resource chooses an image title or a text title. Only the visible one is
            // given the double-tap listener, which scrolls to the top and refreshes.
            if (AppUtils.getBoolean(R.string.has_home_imagetitle)){
                tv_hometitle.setVisibility(View.GONE);
                imv_title.setVisibility(View.VISIBLE);
                imv_title.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.mipmap.icon_title));
                imv_title.setOnDoubleTapListener(new DoubleTapSimpleDraweeView.OnDoubleTapListener() {
                    @Override
                    public void onDoubleTap() {
                        backToTopAndRefresh();
                    }
                });
            }else {
                tv_hometitle.setVisibility(View.VISIBLE);
                imv_title.setVisibility(View.GONE);
                tv_hometitle.setText(R.string.app_name);
                tv_hometitle.setOnDoubleTapListener(new DoubleTapTextView.OnDoubleTapListener() {
                    @Override
                    public void onDoubleTap() {
                        backToTopAndRefresh();
                    }
                });
            }

            tool_bar.setTitle("");
            tool_bar.setContentInsetsAbsolute(0, 0);

            // The adapter receives the same handler, which is how it posts the 1001 and 1002
            // carousel messages carrying a ViewPager.
            homeAdapter = new HomeAdapter(context, handler);
            home_recyclerview.setAdapter(homeAdapter);

            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            layoutManager = new LinearLayoutManager(context,OrientationHelper.VERTICAL,false);
            home_recyclerview.setLayoutManager(layoutManager);
            home_recyclerview.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());

            // The expand button is the library's own child of the menu, looked up by its id.
            if (famHome != null) {
                fabExpandMenuButton = famHome.findViewById(R.id.fab_expand_menu_button);
            }
            hideAnimation = AnimUtils.getHideAnimation(context, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    famHome.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            showAnimation = AnimUtils.getShowAnimation(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Attaches every click, scroll and refresh listener. It must follow initViews because
     * homeAdapter, famHome and the animations are used here.
     */
    private void bindListeners() {
        try {
            famHome.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    // The dimming cover fades in 100 ms after the menu expands. The cover is made
                    // clickable so a tap on it collapses the menu.
                    famHome.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cover.startAnimation(AnimUtils.getFadeInAnimation(context));
                            cover.setVisibility(View.VISIBLE);
                            cover.setClickable(true);
                            cover.setEnabled(true);
                        }
                    }, 100);
                }

                @Override
                public void onMenuCollapsed() {
                    // The cover is hidden and disabled at once on collapse, and the fade-out only
                    // plays as a visual tail.
                    cover.setVisibility(View.GONE);
                    cover.setEnabled(false);
                    cover.setClickable(false);
                    cover.startAnimation(AnimUtils.getFadeOutAnimation(context));
                }
            });
            // Tapping the cover overlay calls famHome.collapse(), the same call made after each menu
            // action.
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    famHome.collapse();
                }
            });
            // The cast assumes the host activity is MainTabActivity.
            sdv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainTabActivity) getActivity()).showshawdon();
                }
            });
            /**
             * 搜索点击进入搜索列表
             */
            imv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ForumSearchActivity.class));
                }
            });

            /**
             * 下拉刷新
             */
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                // Pull-to-refresh restarts from page 1 with no sort cursor, so the response
                // replaces the list.
                @Override
                public void onRefresh() {
                    page = 1;
                    lastSortId = 0;
                    reloadData();
                }
            });

            /**recyclerView加载更多 */
            home_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Kept from the last onScrolled call, because onScrollStateChanged has no position
                // of its own.
                private int lastPosition;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Example: with 25 adapter items and row 24 last visible when scrolling stops,
                    // page goes from 1 to 2 and a request starts. loadingMore blocks more requests
                    // until onAfter clears it.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition + 1 == homeAdapter.getItemCount() && !loadingMore) {
                        loadingMore = true;
                        page++;
                        reloadData();
                    }
                    // When scrolling stops, the expand button and menu come back, but only if the
                    // publish setting is 1.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && fabExpandMenuButton.getVisibility() != View.VISIBLE && MyApplication.getInstance().getBaseSettingEntity().getHome_page_publish() == 1 && famHome != null) {
                        fabExpandMenuButton.setVisibility(View.VISIBLE);
                        fabExpandMenuButton.startAnimation(showAnimation);
                        famHome.setVisibility(View.VISIBLE);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    lastPosition = layoutManager.findLastVisibleItemPosition();
                    // Moves of 10 pixels or less in either direction are ignored. Larger moves
                    // hide the button, and the hide animation then hides the whole menu.
                    if ((dy > 10 || dy < -10) && famHome != null && fabExpandMenuButton.getVisibility() == View.VISIBLE && MyApplication.getInstance().getBaseSettingEntity().getHome_page_publish() == 1) {
                        fabExpandMenuButton.setVisibility(View.GONE);
                        fabExpandMenuButton.startAnimation(hideAnimation);
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            /**
             * 首页重新加载数据(错误情况下)
             */
            homeAdapter.setOnReloadListener(new HomeAdapter.OnReloadListener() {
                @Override
                public void onReload() {
                    reloadData();
                }
            });
            // Opens the forum publisher and always collapses the menu.
            fabForum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openForumPublish(context);
                    famHome.collapse();
                }
            });
            fabPai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user who is not logged in is sent to login instead of publishing. The menu
                    // then runs famHome.collapse() as on a successful publish.
                    if (MyApplication.getInstance().isLogin()) { // 如果已经登录了
                        // When the publish check fails, the method returns before famHome.collapse(), so
                        // the menu stays as it is.
                        if (!AppUtils.checkPublishPermission(context, 2)) {
                            return;
                        } else {
                            Intent intent = new Intent(context, PaiPublishActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    famHome.collapse();
                }
            });
            // Follows the same login and permission flow as fabPai. The recorder may only open
            // after a runtime permission prompt.
            fabVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.getInstance().isLogin()) { // 如果已经登录了
                        if (!AppUtils.checkPublishPermission(context, 2)) {
                            return;
                        } else {
                            startRecordVideo();
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    famHome.collapse();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends one feed request using the current userKey, category, filter, page and lastSortId. All
     * result handling happens in the callback below.
     */
    private void loadHomeData() {
        userKey = PreferenceHelper.getInstance().getUserKey();
        homeApi.getHomeData(userKey, category, filter, page, lastSortId, new com.zenvavan.forum.callback.BaseCallback() {
            @Override
            public void onResponse(Object data) {
                handleHomeEntity((HomeEntity) data);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            // Stops the pull-to-refresh spinner and clears loadingMore when the request finishes,
            // so a new page can be requested.
            @Override
            public void onAfter() {
                super.onAfter();
                try {
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    loadingMore = false;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Sets footer state 3. On page 1 it also falls back to the cached data so the screen
            // is not left empty. On later pages the list already shown is kept.
            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                try {
                    homeAdapter.setFooterState(3);
                    if (page == 1) {
                        homeData = (HomeEntity.HomeDataEntity) aCache.getAsObject("home_fragment_cache_key");
                        if (homeData != null) {
                            homeAdapter.setHomeData(homeData);
                            LogUtils.debug("HomeFragment","onError===>ACache get ASObjet");
                        }
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            // Handles a parsed response. A ret of 0 is success. Any other ret shows the server
            // text and falls back as onError does.
            public void handleHomeEntity(HomeEntity data){
                super.onResponse(data);
                try{
                    if (data.getRet() == 0){
                        int size = 0;
                        List<HomeEntity.HomeDataEntity.HomeListEntity> listEntities = data.getData().getList();
                        // The first page clears the adapter and sets the full data. Only on this
                        // path are location, caching and the menu visibility handled.
                        if (page == 1) {
                            homeAdapter.clear();
                            homeAdapter.setHomeData(data.getData());
                            // Locating starts only when the response has weather_open equal to 1
                            // and the stored user key is empty. A missing location permission
                            // reports failure at once through message 1.
                            if ((data.getData().getWeather_open() == 1) && StringUtils.isEmpty(userKey)){
                                if (PermissionUtils.checkLocationPermission(context,HomeFragment.this)){
                                    locationHelper.startLocation(locationClient, new com.zenvavan.forum.util.LocationHelper.LocationCallback() {
                                        @Override
                                        public void response(BaiduEntity entity) {
                                            // Only error codes 61 and 161 count as a fix. The city
                                            // is passed to the handler as message 2. Any other
                                            // code reports failure and offers the settings dialog.
                                            if (entity.getErrorCode() == 61 || entity.getErrorCode() == 161){
                                                LogUtils.info("定位城市：" + entity.getCity());
                                                Message msg = new Message();
                                                Bundle bundle= new Bundle();
                                                bundle.putString("LOCATION_CITY",entity.getCity());
                                                msg.setData(bundle);
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                            }else {
                                                handler.sendEmptyMessage(1);
                                                createSettingsDialog().showInfo("请检查是否开启GPS或Wifi及地理位置权限","去设置","取消");
                                            }
                                        }
                                    });
                                }else {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                            // Only page-1 data is cached, so the fallback always shows a first
                            // page.
                            aCache.put("home_fragment_cache_key", data.getData());
                            // A setting of 0 hides the publish menu. Any other value shows it.
                            if (MyApplication.getInstance().getBaseSettingEntity().getHome_page_publish() == 0) {
                                famHome.setVisibility(View.GONE);
                            } else {
                                famHome.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Later pages are appended after the items already in the adapter.
                            homeAdapter.addData(listEntities);
                        }
                        // The list is scanned from its end for the last non-ad item, and its sort
                        // becomes the cursor. Example: if the tail is sort 42 (not an ad) then
                        // sort 41 (an ad), lastSortId becomes 42. If every item is an ad, or the
                        // list is empty, the previous cursor is kept.
                        size = listEntities != null ? listEntities.size() : 0;
                        if (size != 0) {
                            for (int i = size - 1; i >= 0; i--) {
                                HomeEntity.HomeDataEntity.HomeListEntity entity = listEntities.get(i);
                                if (entity != null && entity.getIs_ad() != 1) {
                                    lastSortId = entity.getSort();
                                    break;
                                }
                            }
                        }
                        updateLoadState(size);
                    }else {
                        Toast.makeText(context, "" + data.getText(), Toast.LENGTH_SHORT).show();
                        homeAdapter.setFooterState(3);
                        if (page == 1) {
                            homeData = (HomeEntity.HomeDataEntity) aCache.getAsObject("home_fragment_cache_key");
                            if (homeData != null) {
                                homeAdapter.setHomeData(homeData);
                                LogUtils.debug("HomeFragment","onResponse===>ACache get ASObjet");
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callers that want a fresh list must reset page and lastSortId before calling. The reload
     * listener calls it without a reset, to retry.
     */
    private void reloadData() {
        loadHomeData();
    }

    /**
     * Example: 12 items gives footer state 1, while 7 or 0 items give footer state 2. A negative
     * size cannot reach here because the size comes from a list size or 0.
     */
    private void updateLoadState(int dataSize) {
        if (dataSize >= 10) {
            homeAdapter.setFooterState(1);
        } else if (dataSize >= 0 && dataSize < 10){
            homeAdapter.setFooterState(2);
        }
    }

    /**
     * 搜索列表
     *
     * @param event
     */
    public void onEvent(com.zenvavan.forum.event.SearchUrlEvent event) {
        try {
            LogUtils.debug("HomeFragment","收到SearchUrlEvent");
            if (imv_search != null) {
                imv_search.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 重新加载首页数据
     *
     * @param event
     */
    public void onEvent(RefreshHomeEvent event) {
        page = 1;
        lastSortId = 0;
        reloadData();
    }

    /**
     * 恢复默认头像
     *
     * @param event
     */
    public void onEventMainThread(ResetIconEvent event) {
        String url = "res://" + getActivity().getPackageName() + "/" + R.mipmap.icon_avatar;
        sdv_icon.setImageURI(Uri.parse(url));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIcon();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("onResume", "onResume_HomeFragment");
        refreshIcon();
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The event-bus registration, the location client and the queued messages are released here,
     * so nothing reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        try {
            MyApplication.getBus().unregister(this);
            // A null token removes all pending messages, including 1001 retries waiting on their
            // 500 ms delay.
            handler.removeCallbacksAndMessages(null);
            locationClient.stop();
            locationClient = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so refreshIcon can touch the view directly.
     */
    public void onEventMainThread(RefreshIconEvent event){
        refreshIcon();
    }

    /**
     * 首页添加判断是否已经小于20然后再去滚动
     */
    public void smoothBackToTopAndRefresh() {
        if (home_recyclerview != null) {
            if (layoutManager.findFirstVisibleItemPosition() > 20) {
                home_recyclerview.scrollToPosition(20);
            }
            home_recyclerview.smoothScrollToPosition(0);
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        lastSortId = 0;
                        reloadData();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Does the same as smoothBackToTopAndRefresh but jumps to the top with no animation. Both
     * title views call this method on a double-tap.
     */
    public void backToTopAndRefresh() {
        if (home_recyclerview != null) {
            if (layoutManager.findFirstVisibleItemPosition() > 20) {
                home_recyclerview.scrollToPosition(20);
            }
            home_recyclerview.scrollToPosition(0);
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        lastSortId = 0;
                        reloadData();
                    }
                }, 1000);
            }
        }
    }

    /**
     * 获取天气的数据
     */
    private void loadWeather(String city) {
        weatherApi.getWeather(city, new com.zenvavan.forum.callback.BaseCallback() {

            @Override
            public void onResponse(Object data) {
                handleWeatherEntity((WeatherEntity) data);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onAfter() {
                super.onAfter();

            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
                HomeWeatherEntity entity = new HomeWeatherEntity();
                entity.setWeather_type(-2);
                entity.setWeather("获取天气信息失败，稍后会自动重试");
                homeAdapter.setWeatherData(entity);
                homeAdapter.notifyDataSetChanged();
            }

            // Marks the server weather as type 1 before handing it to the adapter. A null data or
            // a missing nested object is caught and shown as the failure state.
            public void handleWeatherEntity(WeatherEntity data){
                super.onResponse(data);
                try{
                    if (data != null && data.getRet() == 0){
                        HomeWeatherEntity weatherdata = data.getData().getWeather();
                        weatherdata.setWeather_type(1);
                        homeAdapter.setWeatherData(weatherdata);
                        homeAdapter.notifyDataSetChanged();
                    }else {
                        HomeWeatherEntity entity = new HomeWeatherEntity();
                        entity.setWeather_type(-2);
                        entity.setWeather("获取天气信息失败，稍后会自动重试");
                        homeAdapter.setWeatherData(entity);
                        homeAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    HomeWeatherEntity entity = new HomeWeatherEntity();
                    entity.setWeather_type(-2);
                    entity.setWeather("获取天气信息失败，稍后会自动重试");
                    homeAdapter.setWeatherData(entity);
                    homeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) { // 都同意了，开启录像页面
                startActivity(new Intent(context, RecordVideoActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
            } else {
                Toast.makeText(context, R.string.camera_author_failure, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 124){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationHelper.startLocation(locationClient, new com.zenvavan.forum.util.LocationHelper.LocationCallback() {
                    @Override
                    public void response(BaiduEntity entity) {
                        if (entity.getErrorCode() == 61 || entity.getErrorCode() == 161){
                            LogUtils.info("定位城市：" + entity.getCity());
                            Message msg = new Message();
                            Bundle bundle= new Bundle();
                            bundle.putString("LOCATION_CITY",entity.getCity());
                            msg.setData(bundle);
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }else {
                            handler.sendEmptyMessage(1);
                            createSettingsDialog().showInfo("请检查是否开启GPS或Wifi及地理位置权限","去设置","取消");
                        }
                    }
                });
            }else {
                handler.sendEmptyMessage(1);
                PreferenceHelper.getInstance().setLocationPermission(false);
            }
        } else {
            // Any other request code goes to the base fragment.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Before Android M, permissions are granted at install time, so the recorder opens at once.
     * From M on, only the permissions not yet granted are requested, with code 0, and
     * onRequestPermissionsResult opens the recorder once all of them are granted.
     */
    private void startRecordVideo() {

        // Cleared first so that repeated taps do not build up duplicates from earlier checks.
        permissionsToRequest.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permissions[i]);
                }
            }

            if (permissionsToRequest.size() == 0) { // 都同意了，开启录像页面
                startActivity(new Intent(context, RecordVideoActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
            } else {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 0);
            }
        } else {
            startActivity(new Intent(context, RecordVideoActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
        }

    }

    /**
     * Moves the carousel one page forward and wraps to the start. Example: with 4 pages, position
     * 3 goes to 0 and position 1 goes to 2.
     */
    private void advanceViewPager(ViewPager viewPager){
        int pageAdSize = viewPager.getAdapter().getCount();
        int currentPos = viewPager.getCurrentItem();
        if (currentPos + 1 == pageAdSize){
            viewPager.setCurrentItem(0);
        }else {
            viewPager.setCurrentItem(currentPos + 1);
        }
    }

    /**
     * While false, carousel messages are re-posted every 500 ms instead of advancing the page.
     */
    public void setViewPagerReady(boolean viewPagerReady) {
        this.viewPagerReady = viewPagerReady;
    }

    /**
     * Builds a new dialog on each call. Cancel only dismisses it. Confirm dismisses it and opens
     * the system settings screen so the user can turn on location.
     */
    private com.zenvavan.forum.wedgit.CustomDialog createSettingsDialog(){
        final com.zenvavan.forum.wedgit.CustomDialog dialog = new com.zenvavan.forum.wedgit.CustomDialog(context,R.style.DialogTheme);
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        return dialog;
    }
}
