/*
 * Robolectric tests that drive the PermissionCheck plugin and check what it sends to Unity. The
 * UnityPlayer stub prints each message as "object.method: message", so the tests capture
 * System.out and compare the exact text. setUp points UnityPlayer.currentActivity at a fresh
 * activity before the plugin is fetched. Each test then reads the shadow activity for the
 * permission requests and intents the plugin produced.
 */
package com.ralnovio.plugin;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.android.providers.media.MediaProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private Activity activity;
    private PermissionCheck plugin;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        // Clears the static _instance field before instance() is called, so every test's plugin is
        // obtained after currentActivity points at that test's activity.
        setStaticField(PermissionCheck.class, "_instance", null);
        plugin = PermissionCheck.instance();
        // Redirected after the plugin is built, so the buffer holds only messages from the calls
        // under test.
        System.setOut(new PrintStream(unity));
    }

    @Test
    public void checkAndroidSdk() {
        plugin.CheckAndroidSDK();
        // The message carries the reported SDK level, and the trailing newline comes from println
        // in the stub.
        assertEquals("PermissionCheck.CallbackAndroidSDK: 35\n", unity.toString());
    }

    @Test
    public void checkWriteExternalStorage() {
        plugin.CheckWriteExternalStorage(0);
        // Before the permission is granted, nothing reaches Unity; instead a request for
        // WRITE_EXTERNAL_STORAGE with request code 1 is expected.
        assertEquals(0, unity.size());
        var request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE + " 1", request.requestedPermissions[0] + " " + request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Once granted, codes 0, 1 and 7 map to the Picture, Moive and Share callbacks in that
        // order, each with message 1.
        for (int n : new int[] {0, 1, 7}) plugin.CheckWriteExternalStorage(n);
        assertEquals("PermissionCheck.CallbackPicture: 1\nPermissionCheck.CallbackMoive: 1\n"
                + "PermissionCheck.CallbackShare: 1\n", unity.toString());
    }

    @Test
    public void sendShare() throws IOException {
        File file = new File(activity.getCacheDir(), "a.jpg");
        Files.write(file.toPath(), new byte[] {1, 2});
        setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        plugin.SendShare(file.getPath(), "Hi");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // launchFlags=0x1 is FLAG_GRANT_READ_URI_PERMISSION on the SEND intent, which is wrapped
        // in a chooser titled "Share".
        assertEquals("#Intent;action=android.intent.action.CHOOSER;S.android.intent.extra.TITLE=Share;end #Intent;action="
                + "android.intent.action.SEND;type=image/jpeg;launchFlags=0x1;S.android.intent.extra.TEXT=Hi;end", chooser.toUri(0) + " " + send.toUri(0));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reading the bytes back through the content resolver shows the URI really resolves to the
        // cached file.
        assertArrayEquals(new byte[] {1, 2}, activity.getContentResolver().openInputStream(uri).readAllBytes());
        setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        plugin.SendShare(file.getPath(), "Hi");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveImageAndroid() throws IOException {
        var media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        plugin.SaveImageAndroid("a.png", new byte[] {4, 5});
        plugin.SaveImageAndroid("no/a.png", new byte[] {4, 5});
        // The second name has a slash, so the stub's file() points into a cache subfolder the test
        // never creates, and that row is expected to stay pending at 1.
        assertEquals("[_display_name=a.png mime_type=image/* is_pending=0, _display_name=no/a.png mime_type=image/* is_pending=1]", media.rows.toString());
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(media.file(media.rows.get(0)).toPath()));
    }
}
