/*
 * Integer codes for the pull-to-refresh header states: idle, pulling, ready to release, and
 * refreshing.
 */
package com.weltemex.onecard_backstage.ui.myview.pulltorefrsh;

/*ListView的刷新状态*/
public interface IListViewState {
    public static final int LVS_NORMAL = 0;      //正常
    public static final int LVS_PULL_REFRESH =1;//下拉刷新
    public static final int LVS_RELEASE_REFRESH =2;//释放刷新
    public static final int LVS_LOADING = 3;  //正在刷新
}
