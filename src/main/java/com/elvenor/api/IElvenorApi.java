/*
 * Refresh-mode contract shared by each board implementation. Each mode comes as a no-argument form
 * and a View form, and the implementation decides whether the View matters.
 */
package com.elvenor.api;

import android.view.View;

public interface IElvenorApi {

    void partRefresh();

    void a2Refresh();

    void fullRefresh();

    void autoRefresh();

    void ditherRefresh();

    void regalRefresh();

    void defaultRefresh();

    void partRefresh(View view);

    void a2Refresh(View view);

    void fullRefresh(View view);

    void autoRefresh(View view);

    void ditherRefresh(View view);

    void regalRefresh(View view);

    void defaultRefresh(View view);

}
