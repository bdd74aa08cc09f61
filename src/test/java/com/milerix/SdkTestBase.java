package com.milerix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milerix.stub.MileRixStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example app (its Application starts the SDK) against the stand-in web service, whose
 * data folder is a fresh copy of stubs/data for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static MileRixStandIn standIn;
    private static Path dataDir;
    private int postsBefore;

    @BeforeClass
    public static void startStandIn() throws IOException {
        if (standIn == null) {
            dataDir = Files.createTempDirectory("milerix-data");
            standIn = new MileRixStandIn(0, dataDir);
            System.setProperty("milerix.ws", standIn.getUrl());
        }
    }

    @Before
    public void resetData() throws IOException {
        for (File file : dataDir.toFile().listFiles()) {
            file.delete();
        }
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), dataDir.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        postsBefore = standIn.getPosts().size();
    }

    /** Puts a reply for GET on the stand-in, e.g. serve("v4_sdk_dialog.json", "{}"). */
    protected static void serve(String fileName, String content) throws IOException {
        Files.writeString(dataDir.resolve(fileName), content);
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("waited 10 s in vain");
    }

    /** Runs the main looper for half a second, for what must not happen. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the SDK posted to the path since the test began. */
    protected List<Map<String, String>> posts(String path) {
        List<Map<String, String>> posts = standIn.getPosts();
        return posts.subList(postsBefore, posts.size()).stream()
                .filter(post -> post.get("path").equals(path)).collect(Collectors.toList());
    }

    /** Waits for a post to the path and gives its fields. */
    protected Map<String, String> awaitPost(String path) {
        waitFor(() -> !posts(path).isEmpty());
        return posts(path).get(0);
    }
}
