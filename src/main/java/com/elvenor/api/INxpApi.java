package com.elvenor.api;

/**
 * NXP-only extras, reached by casting getElvenorApiImpl's result on "imx" or unmatched platforms.
 */
public interface INxpApi extends IElvenorApi {

    void byDuRefresh();
    void byDitherRefresh();

}
