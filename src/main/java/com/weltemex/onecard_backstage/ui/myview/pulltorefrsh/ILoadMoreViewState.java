/*
 * Integer codes for the load-more footer: idle, loading, or nothing more.
 */
package com.weltemex.onecard_backstage.ui.myview.pulltorefrsh;

public interface ILoadMoreViewState {
    public static final int LMVS_NORMAL = 0;//更多加载的正常状态
    public static final int LMVS_LOADING = 1;//正在加载
    public static final int LMVS_OVER = 2; //没有更多

}
