package com.valravel.soft.gridviewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged grid of entries (image over name), pageSize entries per page in rows of four; the
 * pager is as tall as its tallest page.
 */
public class GridViewPager<T> extends ViewPager {

    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    public interface GridItemClickListener<T> {
        void click(View view, Model<T> model);
    }

    private static final int COLUMNS = 4;
    private int mPageSize = 8;
    private ImageLoader mImageLoader;
    private GridItemClickListener<T> mClickListener;
    private final List<Model<T>> mModels = new ArrayList<>();

    public GridViewPager(@NonNull Context context) {
        super(context);
    }

    public GridViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setGridItemClickListener(GridItemClickListener<T> listener) {
        mClickListener = listener;
    }

    public void setPageSize(int pageSize) {
        mPageSize = Math.max(1, pageSize);
    }

    /**
     * Shows models (a copy is kept), from the first page.
     */
    public void init(List<Model<T>> models) {
        mModels.clear();
        mModels.addAll(models);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return (mModels.size() + mPageSize - 1) / mPageSize;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = createPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        requestLayout();
    }

    private View createPage(int page) {
        LinearLayout pageView = new LinearLayout(getContext());
        pageView.setOrientation(LinearLayout.VERTICAL);
        int start = page * mPageSize;
        int end = Math.min(mModels.size(), start + mPageSize);
        LinearLayout row = null;
        for (int i = start; i < end; i++) {
            if ((i - start) % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(COLUMNS);
                pageView.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(createItem(mModels.get(i)), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return pageView;
    }

    private View createItem(final Model<T> model) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(8);
        item.setPadding(0, pad, 0, pad);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(image, new LinearLayout.LayoutParams(dp(44), dp(44)));
        TextView name = new TextView(getContext());
        name.setText(model.name);
        name.setTextColor(0xFF333333);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setSingleLine(true);
        name.setPadding(0, dp(4), 0, 0);
        item.addView(name);
        if (mImageLoader != null) {
            mImageLoader.displayImage(getContext(), model.imageUrl, image);
        }
        item.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.click(v, model);
            }
        });
        return item;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Wraps its height to the tallest page when the height is not fixed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
