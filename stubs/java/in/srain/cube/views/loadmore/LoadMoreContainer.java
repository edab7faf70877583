// Stand-in for cube-sdk's LoadMoreContainer (load-more replacement): a list that loads more at its end.
package in.srain.cube.views.loadmore;

public interface LoadMoreContainer {

    void setLoadMoreHandler(LoadMoreHandler handler);

    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}
