// Stand-in for cube-sdk's LoadMoreListViewContainer (load-more replacement): wraps its child ListView, loads more at the end.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView mListView;
    private TextView mFooterView;
    private LoadMoreHandler mLoadMoreHandler;
    private boolean mIsLoading;
    private boolean mHasMore = true;
    private boolean mLastItemVisible;
    private boolean mFooterAdded;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                break;
            }
        }
        // A load starts when a scroll comes to rest with the last item in view.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    tryToLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
    }

    /** Adds the text footer (加载更多 / 加载中... / 没有更多了 / error); clicking it loads more. */
    public void useDefaultFooter() {
        if (mFooterView == null) {
            mFooterView = new TextView(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            mFooterView.setPadding(padding, padding, padding, padding);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setText("加载更多");
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryToLoadMore();
                }
            });
        }
        showFooter();
    }

    /** Takes the footer off the list; it comes back with the next load. */
    public void removeFooterView() {
        if (mFooterAdded) {
            mListView.removeFooterView(mFooterView);
            mFooterAdded = false;
        }
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        // emptyResult is ignored; cube-sdk's default footer shows an empty-list message for it.
        mIsLoading = false;
        mHasMore = hasMore;
        setFooterText(hasMore ? "加载更多" : "没有更多了");
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mIsLoading = false;
        setFooterText(errorMessage);
    }

    private void tryToLoadMore() {
        if (mIsLoading || !mHasMore || mLoadMoreHandler == null) {
            return;
        }
        mIsLoading = true;
        showFooter();
        setFooterText("加载中...");
        mLoadMoreHandler.onLoadMore(this);
    }

    private void showFooter() {
        if (mFooterView != null && !mFooterAdded) {
            mListView.addFooterView(mFooterView);
            mFooterAdded = true;
        }
    }

    private void setFooterText(String text) {
        if (mFooterView != null) {
            mFooterView.setText(text);
        }
    }
}
