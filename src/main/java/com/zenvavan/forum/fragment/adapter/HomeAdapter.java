/*
 * Lays out the home list as a header at position 0, with the carousel and the weather line, then
 * one text row per post, then a footer with the load state. The row count is therefore always the
 * post count plus two. Callers replace page one with setHomeData, append later pages with addData
 * and move the footer through setFooterState, and each of these redraws the list. The carousel
 * only schedules message 1001, carrying its ViewPager, on the handler given to the constructor,
 * and leaves the page change to that handler.
 */
package com.zenvavan.forum.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvavan.forum.R;
import com.zenvavan.forum.entity.home.HomeEntity;
import com.zenvavan.forum.entity.weather.HomeWeatherEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表：头部（轮播和天气），帖子，底部加载状态
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types; getItemViewType picks one from the position alone.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * 轮播停留的时间
     */
    private static final long SLIDE_DELAY = 3000;

    private Context context;

    /**
     * 轮播切换的消息 1001 发给它，obj 为轮播的 ViewPager
     */
    private Handler handler;

    private List<HomeEntity.HomeDataEntity.HomeSlideEntity> slides = new ArrayList<>();

    private List<HomeEntity.HomeDataEntity.HomeListEntity> list = new ArrayList<>();

    /**
     * A null value hides the weather line in the header.
     */
    private HomeWeatherEntity weatherData;

    /**
     * 底部状态, 1 ：正在加载更多，  2 ： 没有更多了，  3 ： 加载失败，点击重新加载
     */
    private int footerState = 1;

    private OnReloadListener onReloadListener;

    public HomeAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Replaces both the slides and the posts. A null slide list leaves the carousel empty, and
     * weatherData is kept as it was.
     */
    public void setHomeData(HomeEntity.HomeDataEntity data) {
        slides.clear();
        list.clear();
        if (data.getSlide() != null) {
            slides.addAll(data.getSlide());
        }
        addData(data.getList());
    }

    /**
     * Appends without checking for duplicates; given null, it only redraws.
     */
    public void addData(List<HomeEntity.HomeDataEntity.HomeListEntity> data) {
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the posts only; the slides stay.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setWeatherData(HomeWeatherEntity weatherData) {
        // There is no redraw here, so the new line appears at the next header bind, such as the
        // one that a later addData or setFooterState causes.
        this.weatherData = weatherData;
    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        notifyDataSetChanged();
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header and one for the footer: 10 posts give 12 rows, with the
        // footer at 11.
        return list.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With no posts the count is 2, so position 1 is the footer.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_header, parent, false);
            final ViewPager viewPager = view.findViewById(R.id.vp_slide);
            viewPager.setAdapter(new SlideAdapter());
            // Each page change reschedules the next advance, so a manual swipe restarts the
            // three-second wait.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    sendSlideMessage(viewPager);
                }
            });
            // ViewHolder is abstract, hence the empty anonymous subclasses.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        // Posts and the footer share a layout whose root is a TextView, and the casts in
        // onBindViewHolder rely on that.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        if (viewType == TYPE_FOOTER) {
            ((TextView) view).setGravity(Gravity.CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks while loading or after the end do nothing.
                    if (footerState == 3 && onReloadListener != null) {
                        onReloadListener.onReload();
                    }
                }
            });
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Post rows read the list at position - 1 because the header takes 0, so position 1 shows
        // list.get(0).
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            ViewPager viewPager = holder.itemView.findViewById(R.id.vp_slide);
            // This rebuilds every carousel page, because SlideAdapter answers POSITION_NONE, so
            // new slide titles appear.
            viewPager.getAdapter().notifyDataSetChanged();
            // Each header bind restarts the countdown.
            sendSlideMessage(viewPager);
            TextView tv_weather = holder.itemView.findViewById(R.id.tv_weather);
            tv_weather.setVisibility(weatherData == null ? View.GONE : View.VISIBLE);
            tv_weather.setText(weatherData == null ? "" : weatherData.getWeather());
        } else if (viewType == TYPE_FOOTER) {
            String[] states = {"正在加载更多…", "没有更多了", "加载失败，点击重新加载"};
            ((TextView) holder.itemView).setText(states[footerState - 1]);
        } else {
            ((TextView) holder.itemView).setText(list.get(position - 1).getTitle());
        }
    }

    /**
     * 几秒后切换轮播，同一时间只排队一条消息
     */
    private void sendSlideMessage(ViewPager viewPager) {
        // Clearing first stops a rebind and a page change from each leaving a message in the
        // queue. It removes every 1001 on that handler, whoever sent it. With no slides nothing is
        // queued, so an empty carousel stands still.
        handler.removeMessages(1001);
        if (!slides.isEmpty()) {
            handler.sendMessageDelayed(handler.obtainMessage(1001, viewPager), SLIDE_DELAY);
        }
    }

    public interface OnReloadListener {
        void onReload();
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the ViewPager drop and recreate every page on notifyDataSetChanged instead of
            // keeping old views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh TextView that also serves as its own key object, which
            // isViewFromObject matches by identity.
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFFFFFFFF);
            textView.setBackgroundResource(R.color.color_slide_background);
            textView.setText(slides.get(position).getTitle());
            container.addView(textView);
            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
