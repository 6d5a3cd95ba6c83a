/*
 * Adds home-light color control, through a Context, to the refresh contract.
 */
package com.elvenor.api;

import android.content.Context;

public interface IRockChipApi extends IElvenorApi {

    void setHomeLight(Context context, int red, int green, int blue);

    void turnOffHomeLight(Context context);

}
