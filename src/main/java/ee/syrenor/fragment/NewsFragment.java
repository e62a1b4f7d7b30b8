/*
 * A swipe-to-refresh list of news items loaded through SessionManager; tapping an item opens
 * NewsBrowserActivity. The newsItems field is the cache, and null means nothing is loaded yet. In
 * that case loadInitialDataIfNeeded requests news, and the bus delivers onNewsUpdated or
 * onRequestFailed. Otherwise it just displays the cached list. The list survives recreation
 * through the data model's key-value store rather than the Bundle. It is written in
 * onSaveInstanceState, read in onCreate and deleted in onDestroy once the activity is finishing.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.NewsBrowserActivity;
import ee.syrenor.adapter.NewsAdapter;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.decoration.FirstItemSpacingDecoration;
import ee.syrenor.decoration.LastItemOffsetDecoration;
import ee.syrenor.dto.NamedFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.News;
import ee.syrenor.network.api.magento.dto.NewsResp;
import ee.syrenor.util.AppUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NewsFragment extends ToolbarHidingFragment implements NamedFragment, NewsAdapter.OnNewsClickListener {

    private RecyclerView newsList;
    private NewsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<News> newsItems;

    public static NewsFragment newInstance(String title) {

        NewsFragment fragment = new NewsFragment();

        Bundle args = new Bundle();

        args.putString("ee.syrenor.ARG_TITLE", title);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing before a load or while detached. The adapter is built once per view and
     * afterwards only receives the new list. An empty list shows the no-items message and a
     * non-empty one clears it.
     */
    private void displayItems() {

        Logger.log("displayTabs");

        if ((newsItems == null) || (getActivity() == null)) return;

        if (adapter == null) {
            adapter = new NewsAdapter(getActivity(), newsItems, this);
            newsList.setAdapter(adapter);
        } else {
            adapter.setNews(newsItems, true);
        }

        showEmptyMessage(newsItems.size() < 1 ? getString(R.string.text_no_items) : null);
    }

    /**
     * A constant key, so every instance of this fragment shares one store entry.
     */
    private String getStateKey() {
        return "ee.syrenor.STATE_NEWS_ITEMS";
    }

    private void loadInitialDataIfNeeded() {

        if (newsItems != null) {
            displayItems();
        } else {
            Logger.log("startLoadInitialDataIfNeeded - loading initial data ..");
            // The spinner starts before the request. onNewsUpdated or onRequestFailed stops it.
            refreshLayout.setRefreshing(true);

            SessionManager.getInstance(this).requestNews("ee.syrenor.NewsFragment.TAG_REQUEST_NEWS", "3");

        }
    }



    @Override
    protected boolean isCategoryVisible() {
        return true;
    }

    @Override
    public void onNewsClick(News item) {

        if (item == null) {
            return;
        }

        Logger.log("onNewsItemClicked id " + item.getPostId() + " title " + item.getTitle());

        Intent intent = new Intent(getActivity(), NewsBrowserActivity.class);
        intent.putExtra("ee.syrenor.NewsArticle", item);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {

            // The TypeToken keeps the generic element type, so the store can rebuild an ArrayList
            // of News rather than an untyped list.
            final Type type = new TypeToken<ArrayList<News>>() {
            }.getType();

            newsItems = (ArrayList<News>) getDataModel().getKeyValueStore().get(getStateKey(), type);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        rootView = inflater.inflate(R.layout.news_n_fragment_layout, container, false);

        newsList = (RecyclerView) rootView.findViewById(R.id.recycler_news_n_list);
        newsList.setHasFixedSize(true);
        newsList.setItemAnimator(new DefaultItemAnimator());
        newsList.addOnScrollListener(getScrollListener());

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        newsList.setLayoutManager(layoutManager);

        // Offsets the first item by one action bar height, and the refresh spinner below sits at
        // three times that height.
        newsList.addItemDecoration(new FirstItemSpacingDecoration(AppUtil.getActionBarHeight(getActivity())));
        newsList.addItemDecoration(new LastItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.block_top_bottom_margin_2)));

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_news_n_list);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setProgressViewOffset(false, 0, AppUtil.getActionBarHeight(getActivity()) * 3);
        // Dropping the cache makes loadInitialDataIfNeeded request fresh news instead of
        // redisplaying the old list.
        refreshLayout.setOnRefreshListener(() -> {
                newsItems = null;
                loadInitialDataIfNeeded(); });
        bindEmptyView(rootView);

        SessionManager.subscribeActivity(this);

        // When the view is rebuilt with a cached list, adapter was nulled in onDestroyView, so
        // displayItems binds a new adapter to the new RecyclerView.
        loadInitialDataIfNeeded();

        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The entry is removed only when the activity is finishing. A configuration change keeps
        // it for onCreate to read back.
        if (isActivityFinishing()) {
            getDataModel().getKeyValueStore().remove(getStateKey());
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (newsList != null) {
            newsList.removeOnScrollListener(getScrollListener());
        }
        newsList = null;
        // Cleared together with the view so that a new adapter is made for the next RecyclerView.
        adapter = null;

        SessionManager.unsubscribeActivity(this);
    }

    /**
     * News items have been loaded.
     */
    @Subscribe
    public void onNewsUpdated(NewsResp response) {

        Logger.log("onNewsUpdated");

        // The list is reused and refilled. An empty response leaves it empty but non-null and
        // shows the no-news message, so a later failure will not show the failure state.
        if (newsItems == null) newsItems = new ArrayList<>();
        newsItems.clear();
        if (response.getNewsListData().getItems().isEmpty()) {
            showEmptyMessage(getString(R.string.title_no_news_to_load));
        } else {
            ArrayList<News> items = response.getNewsListData().getItems();
            newsItems.addAll(items);
            displayItems();
        }

        refreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse error) {

        Logger.logError("onRequestFailed");

        refreshLayout.setRefreshing(false);

        // The failure screen appears only while nothing has loaded. Its retry hides the no-items
        // view and, because newsItems is still null, sends a new request.
        if (newsItems == null) {

            showEmptyState(getString(R.string.title_failed_to_load_data), () -> {

                    setNoItemsVisible(false);
                    loadInitialDataIfNeeded(); });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stored even when null, in which case onCreate restores null and loading starts again.
        getDataModel().getKeyValueStore().put(getStateKey(), newsItems);
    }

    @Override
    public String getName(Context context) {
        // No name is given for this fragment; the method always returns null.
        return null;
    }
}
