package com.garmetor.huikebao;

import com.garmetor.huikebao.activity.StartActvity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Robolectric.buildActivity(StartActvity.class).setup();
    }
}
