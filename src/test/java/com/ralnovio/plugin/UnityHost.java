/*
 * Replays a script of plugin calls from the "calls" system property against a Robolectric activity
 * and the stub media store, printing a readable trace. Calls are separated by ";", for example
 * "allow android.permission.WRITE_EXTERNAL_STORAGE; CheckWriteExternalStorage 7". Unity messages
 * appear through the printing UnityPlayer stub. After each call, any new permission request is
 * printed.
 */
package com.ralnovio.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.providers.media.MediaProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        var media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        var plugin = PermissionCheck.instance();
        // Holds the last permission request already printed, so the same request is not printed
        // again after later calls.
        Object asked = null;
        for (String call : System.getProperty("calls").split(";")) {
            System.out.println("> " + call);
            // A limit of 3 leaves the third word unsplit, so SendShare's text may contain spaces.
            // An unknown command matches no case and does nothing.
            String[] w = call.trim().split(" ", 3);
            switch (w[0]) {
                case "CheckAndroidSDK" -> plugin.CheckAndroidSDK();
                case "CheckWriteExternalStorage" -> plugin.CheckWriteExternalStorage(Integer.parseInt(w[1]));
                case "allow" -> shadowOf(activity.getApplication()).grantPermissions(w[1]);
                case "SendShare" -> {
                    plugin.SendShare(w[1], w[2]);
                    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                    android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
                    System.out.println("  shares " + uri + " (" + activity.getContentResolver().openInputStream(uri).readAllBytes().length
                            + " bytes): " + send.getStringExtra(Intent.EXTRA_TEXT));
                }
                case "SaveImageAndroid" -> {
                    // The second argument is a path on the host disk whose bytes are saved. Every
                    // row is printed after each save, so earlier saves repeat.
                    plugin.SaveImageAndroid(w[1], Files.readAllBytes(Path.of(w[2])));
                    for (var row : media.rows) System.out.println("  media " + row + ", " + media.file(row).length() + " bytes");
                }
            }
            var request = shadowOf(activity).getLastRequestedPermission();
            // The comparison is by reference, so a null request while asked is still null prints
            // nothing.
            if (request != asked) System.out.println("  asks " + String.join(",", request.requestedPermissions) + ", code " + request.requestCode);
            asked = request;
        }
    }
}
