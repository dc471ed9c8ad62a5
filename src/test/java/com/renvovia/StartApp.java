package com.renvovia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start command (README): starts the backend stand-in, opens MainActivity under Robolectric
 * and prints what the first screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        BackendServer backend = AppTestSupport.backend();
        System.out.println("Backend stand-in: " + backend.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) AppTestSupport.waitUntil(() -> true);
        backend.market.tick(); // the quotes move once, as the standalone stand-in's do, and the feed pushes them
        end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) AppTestSupport.waitUntil(() -> true);
        System.out.println("First screen shows:");
        for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
