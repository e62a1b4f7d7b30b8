/*
 * Shows store and cinema locations as markers on a Google map, with one tab per list. setupTabs
 * runs once the view exists. It adds the two tabs, asks for the map asynchronously, subscribes
 * this fragment to the SessionManager event bus and starts a load. The @Subscribe handlers receive
 * the result and feed it to updateDisplay, which draws only once the map and both lists are
 * present. The selected tab, a camera position and zoom per tab, and the last clicked marker per
 * tab are kept in fields and carried across recreation through the saved-state bundle.
 */
package ee.syrenor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ee.syrenor.R;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.dto.DrawerPageVisibilitySubscriber;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.BusinessLocation;
import ee.syrenor.network.api.magento.dto.StoreAndCinemaLocationsResp;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;

/**
 * Fragment that displays the store and cinema locations on a map.
 */
public class ShopsCinemasFragment extends EmptyStateFragment implements OnMapReadyCallback,
        DrawerPageVisibilitySubscriber {

    /**
     * Keys of the saved-instance-state bundle, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_IS_REFRESHING = "ee.syrenor.STATE_IS_REFRESHING";
    private static final String CURRENT_TAB = "ee.syrenor.CURRENT_TAB";
    private static final String STORE_BASELOCATION = "ee.syrenor.STORE_BASELOCATION";
    private static final String CINEMA_BASELOCATION = "ee.syrenor.CINEMA_BASELOCATION";
    private static final String LAST_STORE_MARKER_ID = "ee.syrenor.LAST_STORE_MARKER_ID";
    private static final String LAST_CINEMA_MARKER_ID = "ee.syrenor.LAST_CINEMA_MARKER_ID";

    /**
     * Serves both as the progress dialog's tag and as the location request's tag, so responses and
     * failures for this request are recognised through isFor.
     */
    private static final String TAG_REQUEST_UPDATE_LOCATIONS = "ee.syrenor.TAG_REQUEST_UPDATE_LOCATIONS";
    /**
     * Tag of the load-failure dialog; onDialogEvent reacts only to events carrying this tag.
     */
    private static final String FAIL_GET_MAP = "ee.syrenor.ShopsCinemasFragment.FAIL_GET_MAP";

    /**
     * Tab tags, set on the two TabLayout tabs and kept in currentTab; they pick the marker list,
     * the camera state, the zoom and the remembered marker id.
     */
    private static final String TAB_STORE = "ee.syrenor.TAB_STORE";
    private static final String TAB_CINEMA = "ee.syrenor.TAB_CINEMA";


    /**
     * Null until onMapReady; updateDisplay does nothing while it is null.
     */
    private GoogleMap map;
    /**
     * Both lists stay null until the first locations response arrives; a null list forces
     * loadDataIfNeeded to request data.
     */
    private ArrayList<BusinessLocation> stores;
    private ArrayList<BusinessLocation> cinemas;

    private TabLayout tabLayout;
    /**
     * True while a location request is outstanding, which blocks duplicate requests; it is saved
     * and restored with the instance state.
     */
    private boolean refreshing;
    /**
     * Set only by onDrawerPageVisibilityChanged and by the failure path; loads without force are
     * skipped while it is false.
     */
    private boolean visible;
    private String currentTab;
    /**
     * Marker last clicked by the user; clearMarkerIdIfMoved compares against its position.
     */
    private Marker selectedMarker;
    private BitmapDescriptor markerIcon;
    /**
     * Remembered ids have the form tab tag followed by the marker position's toString(); they are
     * set to "" when cleared.
     */
    private String lastStoreMarkerId;
    private String lastCinemaMarkerId;

    /**
     * Camera state per tab, created from the first camera change seen on that tab and then
     * overwritten on every later change; serialized into the bundle.
     */
    private MapCameraState storeBaseLocation;
    private MapCameraState cinemaBaseLocation;
    /**
     * Set at the end of setupTabs, so onResume starts loads only after the tabs exist and the bus
     * subscription is in place.
     */
    private boolean initialized;

    public ShopsCinemasFragment() {
    }

    public static ShopsCinemasFragment newInstance() {
        return new ShopsCinemasFragment();
    }

    /**
     * Manipulates the map once available.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before anything else because updateDisplay, called at the end, needs the map.
        map = googleMap;

        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Every camera move is recorded into the current tab's state, so a redraw or a restored
        // instance centres the camera where the user left it.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraPosition == null) {
                    return;
                }

                updateBaseLocation(cameraPosition);
            }
        });

        // Returning null from getInfoWindow keeps the default window frame and fills it with the
        // view from getInfoContents.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                if (getActivity() == null) {
                    return null;
                }

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View popup = inflater.inflate(R.layout.map_fragment_description, null);

                TextView i1 = popup.findViewById(R.id.map_frag_pos_title);
                TextView i2 = popup.findViewById(R.id.map_frag_pos_address);
                TextView i3 = popup.findViewById(R.id.map_frag_pos_open);

                // The snippet is built in showLocations as the address, optionally followed by a
                // newline and the opening-hours text. For example, "Main St 1\nOpen 9-21" puts
                // "Main St 1" in the address view and "Open 9-21" in the hours view. A snippet
                // without a newline hides the hours view.
                String snippet = marker.getSnippet();

                i1.setText(TextUtils.isEmpty(marker.getTitle()) ? "" : marker.getTitle());

                if(!TextUtils.isEmpty(snippet)) {
                    if(TextUtils.indexOf(marker.getSnippet(), "\n") == -1) {
                        i2.setText(snippet);
                        i3.setVisibility(View.GONE);
                    } else {
                        String[] split = snippet.split("\n");
                        i2.setText(split[0]);
                        i3.setText(split[1]);
                    }
                }

                return popup;
            }
        });

        // Records the clicked marker's id for the selected tab. Returning false leaves the map's
        // default click handling in place, which opens the marker's info window.
        googleMap.setOnMarkerClickListener(marker -> {
            selectedMarker = marker;
            logger.debug("onMarkerClick " + getSelectedTabTag() + " " + marker.getPosition().toString());

            if(AppUtil.equalsIgnoreCaseSafe(getSelectedTabTag(), TAB_CINEMA)) {
                lastCinemaMarkerId = TAB_CINEMA + marker.getPosition();
            }
            else if(AppUtil.equalsIgnoreCaseSafe(getSelectedTabTag(), TAB_STORE)) {
                lastStoreMarkerId = TAB_STORE + marker.getPosition();
            }

            return false;
        });

        // Tapping the map outside a marker passes null, which always clears the current tab's
        // remembered marker id.
        googleMap.setOnMapClickListener((GoogleMap.OnMapClickListener) latLng -> {
            clearMarkerIdIfMoved(null);
        });

        updateDisplay();
    }

    /**
     * When no tab is recorded yet, the camera position is not stored at all. On the first call for
     * a tab, the state object is created from the position and then overwritten with the same
     * target and zoom.
     */
    public void updateBaseLocation(CameraPosition cameraPosition) {
        MapCameraState mapCameraState;

        if (TextUtils.equals(currentTab, TAB_STORE)) {
            if (storeBaseLocation == null) {
                storeBaseLocation = new MapCameraState(cameraPosition);
            }

            mapCameraState = storeBaseLocation;
        } else if (TextUtils.equals(currentTab, TAB_CINEMA)) {
            if (cinemaBaseLocation == null) {
                cinemaBaseLocation = new MapCameraState(cameraPosition);
            }

            mapCameraState = cinemaBaseLocation;
        } else {
            return;
        }

        mapCameraState.setPosition(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
    }

    /**
     * Uses the zoom saved for the current tab, or 7 when that tab has no camera state yet or no
     * tab is set.
     */
    private float getZoomLevel() {
        if (TextUtils.equals(currentTab, TAB_STORE)) {
            return storeBaseLocation != null ? storeBaseLocation.getZoom() : 7;
        } else if (TextUtils.equals(currentTab, TAB_CINEMA)) {
            return cinemaBaseLocation != null ? cinemaBaseLocation.getZoom() : 7;
        }

        return 7;
    }

    /**
     * Clears the remembered marker id of the current tab, unless a position is given
     * that differs from the selected marker's position.
     */
    private void clearMarkerIdIfMoved(@Nullable LatLng clickPosition) {
        // The id is cleared when no position is given, when there is no selected marker, or when
        // the position equals the selected marker's exactly. A different position leaves the id
        // unchanged.
        if((clickPosition == null || selectedMarker == null)
                || (selectedMarker.getPosition() != null
                && selectedMarker.getPosition().latitude == clickPosition.latitude
                && selectedMarker.getPosition().longitude == clickPosition.longitude)) {
            if(AppUtil.equalsIgnoreCaseSafe(getSelectedTabTag(), TAB_STORE)) {
                lastStoreMarkerId = "";
            } else if (AppUtil.equalsIgnoreCaseSafe(getSelectedTabTag(), TAB_CINEMA)){
                lastCinemaMarkerId = "";
            }
        }
    }

        @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on first creation, and then all fields keep their defaults.
        if (savedInstanceState != null) {
            refreshing = savedInstanceState.getBoolean(STATE_IS_REFRESHING);
            currentTab = savedInstanceState.getString(CURRENT_TAB);
            storeBaseLocation = (MapCameraState)savedInstanceState.getSerializable(STORE_BASELOCATION);
            cinemaBaseLocation = (MapCameraState)savedInstanceState.getSerializable(CINEMA_BASELOCATION);
            lastStoreMarkerId = savedInstanceState.getString(LAST_STORE_MARKER_ID);
            lastCinemaMarkerId = savedInstanceState.getString(LAST_CINEMA_MARKER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.shops_cinemas_fragment_layout, container, false);

        // Setup tab arrangement
        tabLayout = root.findViewById(R.id.tab_stores_cinemas);


        // On first creation setupTabs is posted to the root view's queue and runs after
        // onCreateView has returned; on recreation it runs immediately.
        if (savedInstanceState == null) {
            root.post(() -> setupTabs());
        } else {
            setupTabs();
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(STATE_IS_REFRESHING, refreshing);
        outState.putString(CURRENT_TAB, currentTab);
        outState.putSerializable(STORE_BASELOCATION, storeBaseLocation);
        outState.putSerializable(CINEMA_BASELOCATION, cinemaBaseLocation);
        outState.putString(LAST_CINEMA_MARKER_ID, lastCinemaMarkerId);
        outState.putString(LAST_STORE_MARKER_ID, lastStoreMarkerId);

        // The fragment's own keys are written before the superclass saves its state into the same
        // bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only need to load the data if the fragment has been initialized.
        if (initialized) {
            // Calls made before setupTabs has run are left to setupTabs, which starts its own
            // load.
            loadDataIfNeeded(false);
        }
    }

    /**
     * Skips when a request is already running, and skips when the page is hidden unless forced.
     * Otherwise it requests when SessionManager reports no valid locations, when forced, or when
     * either list is still missing. The progress dialog and the request share one tag, so the
     * response handlers can dismiss the dialog.
     */
    private void loadDataIfNeeded(boolean forceUpdate) {
        // Already refreshing, just return.
        if (refreshing) {
            logger.debug("startDataLoadIfNeeded - no need, already refreshing ..");
            return;
        }

        if (!visible && !forceUpdate) {
            logger.debug("startDataLoadIfNeeded - no need, not visible ..");
            return;
        } else if(!visible && forceUpdate) {
            logger.debug("startDataLoadIfNeeded - not visible but needed forceUpdate ..");
        }

        if (!SessionManager.getInstance(getActivity()).hasValidLocations(true) || forceUpdate
                || stores == null || cinemas == null) {
            logger.debug("startDataLoadIfNeeded - loading data for locations");
            refreshing = true;

            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_UPDATE_LOCATIONS);

            SessionManager.getInstance(getActivity())
                    .requestLocations(TAG_REQUEST_UPDATE_LOCATIONS);
        } else {
            logger.debug("startDataLoadIfNeeded - no need, we have up to date in Model ..");
        }

    }

    private void setupTabs() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Tabs are added in a fixed order: stores at position 0, then cinemas at position 1.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.shops_cinema_stores);
        tab.setTag(TAB_STORE);
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText(R.string.shops_cinema_cinema);
        tab.setTag(TAB_CINEMA);
        tabLayout.addTab(tab);

        // The map is a child fragment of this layout; getMapAsync later calls onMapReady on this
        // fragment.
        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager()
                .findFragmentById(R.id.fragment_stores_cinemas_mapview);

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Subscribes before any load starts so the response reaches onLocationsUpdated or
        // onRequestFailed; the matching unsubscribe is in onDestroyView.
        SessionManager.subscribeActivity(this);

        // A request left over from a previous instance may have answered before this one
        // subscribed, so its progress is dropped and a new load may start.
        if (refreshing) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_LOCATIONS);
            refreshing = false;
        }

        // Draws only if the map and data are already present, for example after recreation;
        // otherwise the later onMapReady or response does the drawing.
        updateDisplay();
        loadDataIfNeeded(false);

        initialized = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SessionManager.unsubscribeActivity(this);
    }

    @Override
    public void onDrawerPageVisibilityChanged(boolean visible) {
        logger.debug("onDrawerPageVisibilityChanged " + visible);

        this.visible = visible;
        if (!visible) {
            return;
        }

        loadDataIfNeeded(false);
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        // Retry shows the "no items" text and forces a reload even though the failure path cleared
        // visible. Any other button sends MainActivity to page 0.
        if (event.isFor(FAIL_GET_MAP)) {
            if (event.isForAction(DialogEvent.BUTTON_POSITIVE)) {
                setNoItemsVisible(true);
                loadDataIfNeeded(true);
                updateDisplay();
            } else {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).navigateToPage(0);
                }
            }
        }
    }

    /**
     * Lists are replaced by any locations response, whatever its tag. Only a response to this
     * fragment's request dismisses the progress dialog and ends refreshing.
     */
    @Subscribe
    public void onLocationsUpdated(StoreAndCinemaLocationsResp resp) {
        logger.debug("onLocationsUpdated: " + resp);

        if(resp.isFor(TAG_REQUEST_UPDATE_LOCATIONS)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_LOCATIONS);
            this.refreshing = false;
        }

        stores = resp.getStores();
        cinemas = resp.getCinemas();

        updateDisplay();
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse resp) {
        logger.error("onRequestFailed: " + resp);
        // Failures of other requests are only logged. When data is already loaded, the old markers
        // stay and no dialog is shown. Setting visible to false blocks unforced loads until the
        // page is shown again or the user picks Retry.
        if (resp.isFor(TAG_REQUEST_UPDATE_LOCATIONS)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_LOCATIONS);
            refreshing = false;

            if (stores == null || cinemas == null) {
                // The map may not be ready yet when the request fails
                if (map != null) {
                    map.clear();
                }
                setNoItemsVisible(false);
                visible = false;

                DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(getString(R.string.title_failed_to_load_data),
                        this.getModelProvider()
                                .formatError(getActivity(), getString(R.string.err_failed_to_load_data), resp),
                        getString(R.string.btn_retry),
                        getString(R.string.btn_cancel),
                        null), FAIL_GET_MAP);
            }
        }
    }

    /**
     * The tab listener is removed before the saved tab is selected, so tab.select() cannot recurse
     * into this method through onTabSelected. When currentTab matches no tab, as on first display,
     * it takes the selected tab's tag. The listener is then re-added, and each selection stores
     * the new tag and redraws. Any tag other than the store tag shows cinemas.
     */
    private void updateDisplay() {
        if(map == null || stores == null || cinemas == null) {
            return;
        }

        logger.debug("ShopCinemas display");

        tabLayout.clearOnTabSelectedListeners();

        TabLayout.Tab tab = findTabByTag(currentTab);

        if(tab != null) {
            tab.select();
        } else {
            currentTab = getSelectedTabTag();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                logger.debug("onTabReselected: " + tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                logger.debug("onTabUnselected: " + tab.getTag());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                logger.debug("onTabSelected: " + tab.getTag());
                currentTab = (String)tab.getTag();
                updateDisplay();
            }
        });

        showLocations(TextUtils.equals(currentTab, TAB_STORE) ? stores : cinemas);
    }

    /**
     * Returns null when the tabs are not set up or no tab is selected; the equalsIgnoreCaseSafe
     * checks then match neither tab.
     */
    private String getSelectedTabTag() {
        if(tabLayout == null || tabLayout.getSelectedTabPosition() == -1) {
            return null;
        }

        TabLayout.Tab currentAppliedTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        return currentAppliedTab == null ? null : (String)currentAppliedTab.getTag();
    }

    /**
     * Linear search by the tag set in setupTabs; returns null for a null or empty tag or when
     * there are no tabs.
     */
    private TabLayout.Tab findTabByTag(String tag) {
        if(TextUtils.isEmpty(tag) || tabLayout == null || tabLayout.getTabCount() == 0) {
            return null;
        }

        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            if(TextUtils.equals(tabLayout.getTabAt(i).getTag().toString(), tag)) {
                return tabLayout.getTabAt(i);
            }
        }

        return null;
    }

    /**
     * Removes all markers, then adds one per location that has both coordinates. The bounds
     * builder collects each position for resolveCenter.
     */
    private void showLocations(ArrayList<? extends BusinessLocation> locations) {
        map.clear();

        // Closing an info window by tapping it hides the window and passes the marker's position,
        // so the remembered id is cleared only when that marker is the selected one.
        map.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener)marker -> {
            if(marker == null) {
                return;
            }

            marker.hideInfoWindow();
            clearMarkerIdIfMoved(marker.getPosition());
        });

        LatLngBounds.Builder b = new LatLngBounds.Builder();

        //check null
        if (map == null || locations == null || locations.size() == 0) {
            return;
        }

        for (BusinessLocation businessLocation : locations) {
            // Locations missing either coordinate are skipped; coordinates that do not parse as
            // doubles are logged in the catch below and skipped.
            if (businessLocation.getLatitude() == null || businessLocation.getLongitude() == null) {
                continue;
            }

            try {
                double lon = Double.parseDouble(businessLocation.getLongitude());
                double lat = Double.parseDouble(businessLocation.getLatitude());

                b.include(new LatLng(lat, lon));

                StringBuilder msg = new StringBuilder();
                msg.append(TextUtils.isEmpty(businessLocation.getAddress()) ? "" : businessLocation.getAddress());

                if (!TextUtils.isEmpty(businessLocation.getOpenDesc()) && getContext() != null) {
                    msg.append("\n");
                    msg.append(getContext().getString(R.string.text_open_x, businessLocation.getOpenDesc()));
                }

                // The marker bitmap descriptor is created once and reused for every marker and
                // every redraw.
                if(markerIcon == null) {
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
                }

                Marker businessLocationMapPosition = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .title(TextUtils.isEmpty(businessLocation.getName()) ? "" : businessLocation.getName())
                        .snippet(msg.toString())
                        .icon(markerIcon));

                // The marker has just been created, so its info window is not open yet. The
                // continue only skips the store check, which cannot match once the cinema tab
                // matched.
                if(AppUtil.equalsIgnoreCaseSafe(getSelectedTabTag(), TAB_CINEMA)) {
                    hideInfoWindowIfMatch(businessLocationMapPosition, TAB_CINEMA, lastCinemaMarkerId);
                    continue;
                }

                if(AppUtil.equalsIgnoreCaseSafe(getSelectedTabTag(), TAB_STORE)) {
                    hideInfoWindowIfMatch(businessLocationMapPosition, TAB_STORE, lastStoreMarkerId);
                }
            } catch (NumberFormatException e) {
                logger.debug("onCoordinateParse: " + e.getMessage());
            }

        }

        LatLng center;
        try {
            center = resolveCenter(b);
        } catch (IllegalStateException e) {
            // No location had parsable coordinates and no camera state is saved for the tab.
            return;
        }

        // The camera is only centred, not fitted to the bounds. For example, stores at (59.0,
        // 24.0) and (58.0, 26.0) with no saved state give a centre of (58.5, 25.0) at the default
        // zoom 7.
        CameraPosition cb = new CameraPosition.Builder()
                .target(center)
                .zoom(getZoomLevel())
                .build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cb));

        // Also closes the info window of the marker the user last clicked, if it is still open
        // after the redraw.
        if(selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
        }
    }

    /**
     * Builds the id the same way the marker click listener does, tab tag plus position text, so a
     * marker re-created at the same position matches its remembered id.
     */
    private void hideInfoWindowIfMatch(Marker currMarker, String tab, String lastMarkerTabId) {
        if(AppUtil.equalsIgnoreCaseSafe(tab + currMarker.getPosition().toString(), lastMarkerTabId)) {
            if(currMarker.isInfoWindowShown()) {
                currMarker.hideInfoWindow();
            }
        }
    }

    /**
     * A saved camera state for the current tab wins over the centre of the collected bounds. The
     * bounds are built only when no state exists, which throws IllegalStateException when no point
     * was included.
     */
    private LatLng resolveCenter(LatLngBounds.Builder b) {
        if(TextUtils.equals(currentTab, TAB_STORE)) {
            return storeBaseLocation != null ? new LatLng(storeBaseLocation.getLatitude(), storeBaseLocation.getLongitude()) : b.build().getCenter();
        }

        if(TextUtils.equals(currentTab, TAB_CINEMA)) {
            return cinemaBaseLocation != null ? new LatLng(cinemaBaseLocation.getLatitude(), cinemaBaseLocation.getLongitude()) : b.build().getCenter();
        }

        return b.build().getCenter();
    }


}
