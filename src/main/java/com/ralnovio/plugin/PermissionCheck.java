package com.ralnovio.plugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bridge called from Unity; every result goes back as a string message to the Unity object
 * "PermissionCheck".
 */
public class PermissionCheck {

    private static Activity mActivity;
    private static PermissionCheck _instance;

    /**
     * The activity is captured only on the first call, so later calls keep using that first
     * UnityPlayer.currentActivity.
     */
    public static PermissionCheck instance () {
        if (_instance == null) {
            _instance = new PermissionCheck ();
            mActivity = UnityPlayer.currentActivity;
        }
        return _instance;
    } 

    //check write external storage permission and notify Unity, or request the permission
    public void CheckWriteExternalStorage( int callbackType ) {
        // callbackType picks the callback: 0 is CallbackPicture, 1 is CallbackMoive, any other value
        // is CallbackShare. When the permission is missing, no message is sent from here; the
        // request uses code 1.
        if (mActivity.getApplicationContext().checkSelfPermission (android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            if ( callbackType == 0 ) { //cover it if write external storage permission passed
                UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackPicture", "1"); //send message to Unity object "PermissionCheck"
            } else if ( callbackType == 1 ) {
                UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackMoive", "1"); //send message to Unity object "PermissionCheck"
            } else {
                UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackShare", "1");
            }
        }
        else //request permission if write external storage permission not passed
        {
            ActivityCompat.requestPermissions (mActivity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public void SendShare( String filePath, String resultMessage ) {
        // API levels N and up use the FileProvider content URI; the authority string must
        // match a provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File (filePath);
            Uri contentUri = FileProvider.getUriForFile(mActivity, "com.ralnovio.style.provider", file);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg"); //jpeg 확장자 타입
            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, resultMessage);
            // Lets the app chosen by the user read the content URI.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent shareIntent = Intent.createChooser(sendIntent, "Share");
            mActivity.startActivity(shareIntent); //Unity에서 실행됨
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg"); //jpeg 확장자 타입
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath )); //URL 경로
            sendIntent.putExtra(Intent.EXTRA_TEXT, resultMessage); //위 이미지 String
            Intent shareIntent = Intent.createChooser(sendIntent, "Share");
            mActivity.startActivity(shareIntent); //Unity에서 실행됨
        }
    }

    public void CheckAndroidSDK() {
        // The SDK level is sent as a decimal string, for example "30".
        UnityPlayer.UnitySendMessage("PermissionCheck", "CallbackAndroidSDK", Integer.toString(Build.VERSION.SDK_INT)); //send message to Unity object "PermissionCheck"
    }

    public void SaveImageAndroid(String saveFileName, byte[] bytes ) {
        ContentValues imageValues = new ContentValues();
        imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, saveFileName);
        imageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        // IS_PENDING 1 keeps the new image hidden from other apps until it is reset to 0 below.
        imageValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver resolver = mActivity.getContentResolver();
        // VOLUME_EXTERNAL_PRIMARY and IS_PENDING exist only from API 29, so callers must gate this
        // on the SDK level.
        Uri tableUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        //이미지 주소 생성
        Uri uri = resolver.insert(tableUri, imageValues);
        try {
            //주소 생성해서 결과받아오도록 생성하고 바로 파일을 받아오도록 하여 파일레퍼런스 디스크립터 생성
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
            if (pfd != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                fileOutputStream.write(bytes);
                fileOutputStream.close();
                pfd.close();

                resolver.update(uri, imageValues, null, null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        imageValues.clear();
        imageValues.put(MediaStore.Images.Media.IS_PENDING, 0);
        resolver.update(uri, imageValues, null, null);
    }
}
