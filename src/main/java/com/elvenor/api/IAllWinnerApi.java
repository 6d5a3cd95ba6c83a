package com.elvenor.api;

/**
 * AllWinner-only modes, reached by casting the result of getElvenorApiImpl when the platform starts
 * with "lark".
 */
public interface IAllWinnerApi extends IElvenorApi {

    void byRegalRefresh();
    void byRegalRectRefresh();
    void byAutoRefresh();
    void byGc16LocalRefresh();
    void byGc16LocalRectRefresh();
    void byGl16Refresh();
    void byGl16RectRefresh();
    void byA2Refresh();
}
