/*
 * Callback a list uses to ask its owner for more items.
 */
package com.weltemex.onecard_backstage.ui.myview.pulltorefrsh;

/*加载更多的监听*/

public interface IOnLoadMoreListener {
    public void OnLoadMore();
}
