package com.sellarel.input;

import static com.sellarel.input.HandwritingJobsTest.*;

import com.sellarel.input.views.KeyboardLayout;
import org.robolectric.util.ReflectionHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingExploreTest {
    @Test
    public void explore() {
        Start.Session s = session(4);
        KeyboardLayout pad = view(s, KeyboardLayout.class, 0);
        write(pad, HENG);
        long a = ReflectionHelpers.getField(pad, "lastTapTime");
        later(700);
        write(pad, HENG);
        long b = ReflectionHelpers.getField(pad, "lastTapTime");
        System.out.println("lastTap " + a + " " + b + " real " + System.currentTimeMillis());
    }
}
