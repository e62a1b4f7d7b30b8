/*
 * Binds news items into card rows of a RecyclerView, each with a title, a formatted date and a
 * picture loaded through PictureLoader. The adapter keeps its own copy of the list, filled by
 * setNews, and onBindViewHolder reads from it by position. A tap on a card passes the bound news
 * item to an optional listener.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.magento.dto.News;
import ee.syrenor.util.DateUtils;
import ee.syrenor.util.ValueUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Новости
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Holds the views of one news row, looked up once when the row is inflated so that binding
     * does not search the layout again.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView dateView;
        final CardView cardView;
        final ImageView imageView;

        public NewsViewHolder(View view, int tWidth, int tHieght) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.text_news_n_name);
            dateView = (TextView) view.findViewById(R.id.text_news_n_autor);
            cardView = (CardView) view.findViewById(R.id.card_news_n_item);
            imageView = (ImageView) view.findViewById(R.id.image_news_item);
        }
    } 

    /**
     * The placeholder and scale type apply to every row's image at bind time.
     */
    @DrawableRes
    private int placeholderRes = R.drawable.ic_smaller_placeholder_box;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;


    private ValueUtil.ItemDisplayProperties valueHelper;

    protected Logger logger = Logger.getLogger(this);

    private ArrayList<News> news;
    private final Context context;
    private final NewsAdapter.OnNewsClickListener listener;

    /**
     * These pixel sizes are read from dimension resources once in the constructor and handed to
     * each new view holder.
     */
    private final int imageWidth;
    private final int imageHeight;

    public News getNews(int position){
        return news.get(position);
    }

    public NewsAdapter(final Context context, final ArrayList<News> news, final NewsAdapter.OnNewsClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.imageWidth = context.getResources().getDimensionPixelSize(R.dimen.top_image_width);
        this.imageHeight = context.getResources().getDimensionPixelSize(R.dimen.top_image_height);
        setNews(news, false);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        final News item = getNews(position);

        holder.titleView.setText(item.getTitle());
        // Shown when the item has neither an update time nor a created time.
        String createdTime = "--";
        // The date is parsed from the update time, or from the created time when no update time
        // is present.
        if (!TextUtils.isEmpty(item.getUpdateTime()) || !TextUtils.isEmpty(item.getCreatedTime())) {
            final Calendar calendar = DateUtils.parseCalendar(
                    !TextUtils.isEmpty(item.getUpdateTime()) ? item.getUpdateTime() : item.getCreatedTime(),
                    DateUtils.DATE_TIME);

            String dateString = DateUtils.formatCalendar(calendar, DateUtils.DATE_DOTS);
            String timeString = DateUtils.formatCalendar(calendar, DateUtils.TIME_HM);

            // Date and time both come from the one parsed calendar, so they describe the same
            // moment. They are joined with a " | " separator.
            dateString = dateString.concat(" | ").concat(timeString);

            createdTime = dateString;
        }
        holder.dateView.setText(createdTime);

        // The lambda captures the item bound here, so a recycled card reports the news it shows
        // now, not the news it held before. The listener may be null.
        holder.cardView.setOnClickListener(v -> {

            if(listener!=null) {
                listener.onNewsClick(item);
            }
        });


        holder.imageView.setScaleType(scaleType);
        // The background is reset on each bind because an earlier successful load on this recycled
        // view may have cleared it.
        holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.background_generic_9));
        PictureLoader.display(context, holder.imageView);
        PictureLoader.display(
                context,
                item.getPictureSmall(),
                holder.imageView,
                placeholderRes,
                true,
                true,
                true,
                null,
                true,
                new PictureLoader.PictureLoadListener() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        if (bitmap != null) {
                            // Once a real bitmap arrives, the background color is removed. It
                            // stays behind the placeholder when loading fails, since onError
                            // leaves it alone.
                            holder.imageView.setBackgroundResource(0);
                        }
                    }

                    @Override
                    public void onError() {
                        logger.warn("bindProduct ImageUtil onError: " + item.getTitle());
                    }
                });
    }

    /**
     * The given list is copied into the adapter's own list with addAll, so it must be non-null.
     * callNotify refreshes the view afterwards.
     */
    public void setNews(final ArrayList<News> news, final boolean callNotify) {
        if (valueHelper == null) {
            valueHelper = new ValueUtil.ItemDisplayProperties();
        }

        if (this.news == null) {
            this.news = new ArrayList<>();
        }
        this.news.clear();
        this.news.addAll(news);
        if (callNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    @NonNull
    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_list_item_1, viewGroup, false);
        return new NewsAdapter.NewsViewHolder(itemView, imageWidth, imageHeight);
    }

    public interface OnNewsClickListener {
        void onNewsClick(News news);
    }
}
