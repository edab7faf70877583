// Stand-in for cube-sdk's LoadMoreHandler (load-more replacement): asked to load the next page.
package in.srain.cube.views.loadmore;

public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
