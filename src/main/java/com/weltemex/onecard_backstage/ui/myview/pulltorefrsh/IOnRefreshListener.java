/*
 * Callback a list uses to ask its owner to refresh data.
 */
package com.weltemex.onecard_backstage.ui.myview.pulltorefrsh;

/*刷新的监听接口*/

public interface IOnRefreshListener {
    public void OnRefresh();
}
