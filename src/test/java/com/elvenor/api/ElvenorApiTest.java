/*
 * Checks that ElvenorApi picks its platform implementation from the ro.board.platform system
 * property. It also checks that rk3368 maps to its own implementation rather than to RockChipImpl,
 * which rk3288 gets.
 */
package com.elvenor.api;

import static org.junit.Assert.assertSame;

import android.os.SystemProperties;

import com.elvenor.api.impl.AllWinnerImpl;
import com.elvenor.api.impl.NxpImpl;
import com.elvenor.api.impl.RK3368Impl;
import com.elvenor.api.impl.RockChipImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElvenorApiTest {

    private static IElvenorApi on(String platform) {
        SystemProperties.set("ro.board.platform", platform);
        return ElvenorApi.getElvenorApiImpl();
    }

    @Test
    public void boardPlatformPicksTheImplementationRk3368BeforeRk() {
        assertSame(AllWinnerImpl.getInstance(), on("lark"));
        assertSame(RK3368Impl.getInstance(), on("rk3368"));
        assertSame(RockChipImpl.getInstance(), on("rk3288"));
        assertSame(NxpImpl.getInstance(), on("imx6"));
        // msm8953 matches none of the other names checked here and also gets the NXP
        // implementation.
        assertSame(NxpImpl.getInstance(), on("msm8953"));
    }
}
