/*
 * Covers the engine-facing sharing and storage helpers. The media-read permission request has its
 * answer reported to the engine, and a screenshot is copied into a folder under Pictures and
 * handed to the media scanner. The packaged asset tree is copied to the chosen storage, and a
 * base64 payload shows a reward message as toasts within set limits.
 */
package com.ea.simpsons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import com.ea.simpsons.stubs.EngineJournal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharingTest
{
    @Test
    public void storagePermissionIsAskedAndTheAnswerReachesTheEngine()
    {
        SimpsonsActivity game = GameHost.launch().get();
        ScorpioJNI.requestWriteExternalStoragePermission();
        assertEquals(1337, shadowOf(game).getLastRequestedPermission().requestCode);
        // Request code 1337 is the one asserted above; the denied answer is reported to the engine
        // as false.
        game.onRequestPermissionsResult(1337, new String[] { Manifest.permission.READ_MEDIA_IMAGES }, new int[] { PackageManager.PERMISSION_DENIED });

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Once the permission is granted, a second request is answered true straight away, with no
        // onRequestPermissionsResult in between.
        ScorpioJNI.requestWriteExternalStoragePermission();
        assertEquals(Arrays.asList("WriteExternalStoragePermissionResult(false)", "WriteExternalStoragePermissionResult(true)"),
                EngineJournal.calls("WriteExternalStoragePermissionResult"));
    }

    @Test
    public void shareImageCopiesTheShotToPicturesForTheScannerOrReportsAFailure() throws Exception
    {
        GameHost.launch();
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Files.write(shot.toPath(), new byte[] { 1, 2, 3 });
        ScorpioJNI.shareImage(shot.getAbsolutePath());

        // Exactly one copy is expected, byte for byte the source, and its path is the only one
        // handed to the media scanner.
        File[] copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Simpsons").listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copies[0].toPath()));
        assertEquals(Collections.singleton(copies[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());

        // A path with no file behind it does not throw; the engine is told
        // ShareImageActivityResult(3) instead.
        ScorpioJNI.shareImage(new File(shot.getParentFile(), "missing.png").getAbsolutePath());
        assertEquals(Collections.singletonList("ShareImageActivityResult(3)"), EngineJournal.calls("ShareImageActivityResult"));
    }

    @Test
    public void copyAssetsCopiesThePackagedTreeToTheChosenStorage() throws Exception
    {
        SimpsonsActivity game = GameHost.launch().get();
        File copied = new File(game.getExternalFilesDir(null), "assets/gamedata.txt");
        // The launch has already copied this file, so it is deleted first to show that copyAssets
        // writes it by itself.
        copied.delete();
        ScorpioJavaUtils.copyAssets(game);
        assertEquals("Packaged game data, copied to the chosen storage on first launch.\n", new String(Files.readAllBytes(copied.toPath())));
    }

    @Test
    public void rewardMessageShowsOnceTheFirstLimitIsReachedAtMostTheSecondLimitTimes()
    {
        SimpsonsActivity game = GameHost.launch().get();
        // The payload is "v01" followed by base64 of semicolon-separated fields. With both limits
        // at 2, the toast first appears on the second start and stops after two showings, giving
        // counts 0, 1, 2, 2.
        String input = "v01" + Base64.encodeToString("id;2;2;Daily bonus!".getBytes(), Base64.NO_WRAP);
        int[] shown = new int[4];
        for (int i = 0; i < shown.length; i++)
        {
            Application.Start(game, input);
            shown[i] = ShadowToast.shownToastCount();
        }
        assertArrayEquals(new int[] { 0, 1, 2, 2 }, shown);
        assertEquals("Daily bonus!", ShadowToast.getTextOfLatestToast());
    }
}
