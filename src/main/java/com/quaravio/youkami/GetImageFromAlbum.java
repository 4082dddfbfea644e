/*
 * Provides photo helpers for one Activity: storage permission checks, reading EXIF orientation and
 * undoing it on a bitmap, resizing, saving JPEGs under a DCIM subfolder, listing that folder, and
 * deleting photos either directly by path or through a MediaStore delete request on Android 11 and
 * later. A typical load path goes from getOrientation (through getRealPath for a content Uri) to
 * rotateBitmap and then resizeBitmap. A typical save path ends in SaveInDCIM or BitmapConvertFile.
 * Every method that shows UI, queries the ContentResolver or finishes the screen goes through the
 * Activity passed to the constructor. The permission list is static, so all instances share it.
 */
package com.quaravio.youkami;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GetImageFromAlbum {

    /**
     * Static, so each constructor call overwrites it for every instance. CheckPermissions and
     * DeleteFileList read it after construction.
     */
    private static String[] PERMISSIONS;
    Activity activity;

    /**
     * Picks the permissions for the running OS. Android 10 (Q) and later asks for media location
     * plus read access. Older versions ask for write plus read access.
     */
    public GetImageFromAlbum(Activity activity) {
        this.activity = activity;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            PERMISSIONS = new String[]{
                    Manifest.permission.ACCESS_MEDIA_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }else{
            PERMISSIONS = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    // 권한 요청
    public boolean CheckPermissions() {
        // Permission Check


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops at the first permission that is not granted. It shows one dialog and returns
            // false without waiting, so a false result means "asked", not "denied".
            for (String permission : PERMISSIONS) {
                int result = activity.checkSelfPermission(permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog).setTitle("").setMessage("사진 첨부를 위해 저장소 권한이 필요합니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    di.dismiss();
                                    // The request covers the whole list with request code 0 and is
                                    // sent only when the user taps the button. The answer arrives
                                    // in the Activity's permission-result callback, not here.
                                    ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
                                }
                            }).show();
                    return false;
                }
            }
        }
        // Below Android 6 (M), permissions are granted at install time, so the check always
        // passes.
        return true;
    }

    // 권한 요청
    public boolean CheckPermissions(String text) {
        // Permission Check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same check as the overload above, but the dialog shows the caller's message instead
            // of the fixed storage text.
            for (String permission : PERMISSIONS) {

                int result = activity.checkSelfPermission(permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog).setTitle("").setMessage(text)
                            .setPositiveButton("확인", (dialog, which) -> ActivityCompat.requestPermissions(activity, PERMISSIONS, 0)).show();
                    return false;
                }
            }
        }
        return true;
    }

    // 회전데이터를 읽고, 비트맵을 회전하는 메소드
    public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // Builds a matrix that undoes the EXIF orientation so the image appears upright. Flips are
        // combined with rotations; for example, TRANSPOSE is a 90-degree rotation followed by a
        // horizontal mirror.
        Matrix m = new Matrix();
        switch (orientation) {
            // A horizontal mirror uses scale -1 on x only. The vertical flip below is written as a
            // 180-degree turn plus a horizontal mirror, which gives the same result.
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setRotate(180);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            // NORMAL, UNDEFINED and any other value, including the 915 that getOrientation returns
            // on failure, return the input bitmap untouched.
            default:
                return bitmap;
        }
        try {
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // createBitmap can return the same object when no transform is needed. The input is
            // recycled only when it returns a new one. After a rotation the caller must not use
            // the bitmap it passed in.
            if (bmRotated != bitmap) {
                bitmap.recycle();
            }
            return bmRotated;
        } catch (Exception e) {
            Log.d("rotate fail", "here");
            // On failure the method returns null, not the original bitmap, so callers must handle
            // a null result.
            return null;
        }
    }

    /**
     * Resolves the content Uri to a file path through getRealPath, then reads the EXIF orientation
     * tag. A missing tag yields ORIENTATION_NORMAL.
     */
    public int getOrientation(Uri uri){
        // Kept only if the path lookup or the EXIF read throws. Exceptions are printed, not
        // rethrown.
        int r = 915;
        try {
            String path = getRealPath(uri);
            ExifInterface exif = new ExifInterface(path);
            r = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e){
            Log.d("getOri Exeption","here");
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Same as the Uri overload, but reads EXIF straight from a file path.
     */
    public int getOrientation(String path){
        int r = 915;
        try {
            ExifInterface exif = new ExifInterface(path);
            r = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e){
            Log.d("getOri Exeption","here");
            e.printStackTrace();
        }
        return r;
    }

    //절대경로 반환
    public String getRealPath(Uri uri) {
        // Looks up the file-system path stored in the MediaStore DATA column for the given Uri.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
        String path;
        try {
            // Reads only the first row. The Uri is expected to identify a single image.
            cursor.moveToNext();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            Uri realUri = Uri.fromFile(new File(path));
            Log.d("realPath",path);
            Log.d("realPath",realUri.getPath());
        } finally {
            cursor.close();
        }

        return path;

    }

    //비트맵을 파일로 변환해서 반환하는 메소드
    public File BitmapConvertFile(Bitmap bm, String strFilePath) {
        // Writes the bitmap as a JPEG at quality 100, creating the file first if it is absent.
        File file = new File(strFilePath);
        FileOutputStream fos = null;
        try {
            file.createNewFile();//파일생성
            fos = new FileOutputStream(file);
            // Errors are only printed. The same File object is returned either way, so its
            // existence or length is the only sign of success.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    //외부 'DCIM/폴더명/' 폴더에 bitmap저장
    public void SaveInDCIM(Bitmap bm, String folderName, boolean alert) {
        // The timestamp has 14 digits, from year down to seconds, and is appended to the folder
        // name to form the file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        // On Android 10 and later, the image is inserted through MediaStore under
        // DCIM/<folderName>/, so no file path or write permission is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();

            // No ".jpg" is added here. The MIME type set on the next line tells MediaStore the
            // format.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, folderName + sdf.format(new Date(System.currentTimeMillis())));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folderName + "/");

            ContentResolver contentResolver = activity.getContentResolver();
            // The new row's Uri is where the JPEG bytes are then streamed. Any exception while
            // writing shows the failure dialog instead of the success dialog.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try{
                OutputStream fos = contentResolver.openOutputStream(uri);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // With alert set, confirming the success dialog also closes the Activity with the
                // detail-hide animation. Without it, nothing is shown on success.
                if (alert) {
                    new AlertDialog.Builder(activity).setMessage("저장되었습니다").setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        activity.finish();
                        activity.overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
                    }).setCancelable(false).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new AlertDialog.Builder(activity).setMessage("저장에 실패하였습니다").setPositiveButton("확인", (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
            }

        }else{
            // 내장메모리 DCIM/폴더명 경로에 압축된 이미지 저장
            OutputStream outputStream = null;
            // Before Android 10, the code writes directly to external storage at
            // DCIM/<folderName>/<folderName><timestamp>.jpg.
            String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM/" + folderName + "/";
            String fileName = folderName + sdf.format(new Date(System.currentTimeMillis())) + ".jpg";

            try {
                File dir = new File(path);
                // mkdir creates only the last folder level, so this path needs DCIM to exist
                // already. A false result (for example, the folder already exists) is not treated
                // as an error.
                if (dir.mkdir())
                    Log.d("LoadingAct", "call mkdirs");
                outputStream = new FileOutputStream(path + fileName);

                bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                if (alert) {
                    new AlertDialog.Builder(activity).setMessage("저장되었습니다").setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        activity.finish();
                        activity.overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
                    }).setCancelable(false).show();
                }
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException", e.getMessage());
                new AlertDialog.Builder(activity).setMessage("저장에 실패하였습니다").setPositiveButton("확인", (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
                new AlertDialog.Builder(activity).setMessage("저장에 실패하였습니다").setPositiveButton("확인", (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
            }
        }
    }

    // 선택 폴더에서 파일을 읽어 반환
    public File[] LoadFromFolder(String fileName) {

        // If the DCIM/<fileName>/ folder is missing, it is created (with parents) before listing,
        // so a first call returns an empty array rather than failing.
        String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM/" + fileName + "/";
        if(!(new File(path).exists())) {
            String path2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + fileName + "/";
            File folder2 = new File(path2);
            if (folder2.mkdirs()) {
                Log.d("GFA", "new Folder Created");
            }
        }
        File myDir = new File(path);
        // listFiles returns null if the path is still not a directory, for example when creation
        // failed.
        return myDir.listFiles();
    }

    // 선택한 이미지 삭제
    public void DeleteFile(File f) {
        // A missing file is a silent no-op. The Activity is finished only after a successful
        // delete.
        if (f.exists()) {
            Log.d("Delete", "fileExist");
            if (f.setWritable(true)) {
                Log.d("Delete", "fileWritable");
            }
            // On API 27 and later, Files.delete throws on failure, and that exception is caught
            // and printed. Older versions use File.delete, which reports failure by returning
            // false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                try {
                    Files.delete(Paths.get(f.getAbsolutePath()));
                    Log.d("Delete", "deleted");
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (f.delete()) {
                    Log.d("Delete", "deleted");
                    activity.finish();
                }
            }
        }
    }

    /**
     * Deletes each path directly and then shows one toast for the whole batch. Nothing is finished
     * or returned.
     */
    public void DeleteFileList(List<String> urls) {
        for (String permission : PERMISSIONS) {
            Log.d("permissions", permission);
        }
        // An empty list shows a toast asking the user to pick photos, and nothing is deleted.
        if (urls.size() == 0) {
            ToastResult("삭제할 사진을 선택해주세요.");
            return;
        }
        int deleteCount = 0;
        for (String url : urls) {
            File f = new File(url);
            if (f.exists()) {
                Log.d("Delete", "fileExist");
                // A file counts toward success only if it exists, can be made writable and is then
                // deleted.
                if (f.setWritable(true)) {
                    Log.d("Delete", "fileWritable");
                    boolean deleted = false;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        try {
                            Files.delete(Paths.get(url));
                            deleted = true;
                            Log.d("Delete", "deleted");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (f.delete()) {
                            deleted = true;
                            Log.d("Delete", "deleted");
                        }
                    }
                    if(deleted)
                        deleteCount++;
                }
            }
        }
        // The result is all-or-nothing. For example, with 3 paths where one no longer exists,
        // deleteCount is 2, which is not 3, so the failure toast is shown even though two files
        // were removed.
        if (deleteCount == urls.size()) {
            Toast.makeText(activity, "파일 리스트 삭제 완료", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "파일 리스트 삭제 실패", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from a background thread.
     */
    private void ToastResult(String s) {
        activity.runOnUiThread(() -> Toast.makeText(activity, s, Toast.LENGTH_SHORT).show());
    }

    /**
     * Caps the longer side at size and keeps the aspect ratio. It never enlarges the image.
     */
    public Bitmap resizeBitmap(Bitmap bm, int size) {
        int iWidth = bm.getWidth();
        int iHeight = bm.getHeight();

        int nwidth;
        int nheight;

        // Example: 4000x3000 with size 1000 takes this branch, giving 1000 by 3000*(1000/4000) =
        // 750. A square image falls to the else branch, which gives the same result.
        if (iWidth > iHeight) {
            if (size < iWidth) {
                nwidth = size;
                nheight = (int) (iHeight * ((float) size / iWidth));
            } else {
                nwidth = iWidth;
                nheight = iHeight;
            }
        } else {
            if (size < iHeight) {
                nheight = size;
                nwidth = (int) (iWidth * ((float) size / iHeight));
            } else {
                nwidth = iWidth;
                nheight = iHeight;
            }
        }

        return Bitmap.createScaledBitmap(bm, nwidth, nheight, true);
    }

    /**
     * Turns file paths into MediaStore image Uris, skipping paths that are missing or not indexed.
     * It builds a system delete-consent request for the caller to launch with an IntentSender
     * launcher.
     */
    public IntentSenderRequest DeleteAfterAndroid11(List<String> urls){

        List<Uri> uris = new ArrayList<>();
        for(String url : urls){
            Uri uri = getImageUri(url);
            if(uri != null){
                uris.add(uri);
            }
        }
        // Returns null when no Uri was found or the device is below Android 11 (R), because
        // createDeleteRequest needs API 30.
        if(uris.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            PendingIntent pi = MediaStore.createDeleteRequest(activity.getContentResolver(),uris);
            IntentSender intentSender = pi.getIntentSender();
            if(intentSender != null){
                return new IntentSenderRequest.Builder(intentSender).build();
            }
        }

        return null;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and builds a
     * content Uri from its _ID. Returns null if the file or the row does not exist.
     */
    private Uri getImageUri(String photoURL){
        File imageFile = new File(photoURL);
        Uri uri = null;

        if(imageFile.exists()){
            ContentResolver resolver  = activity.getContentResolver();

            // The path is passed as a selection argument, not concatenated into the query.
            String fileSelection = MediaStore.Images.Media.DATA+"=?";
            String filePath = imageFile.getAbsolutePath();
            String[] selectionArgs = {
                    filePath
            };
            String[] columns = {
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA
            };
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns,
                    fileSelection,
                    selectionArgs,
                    null
            );
            if(cursor != null){
                // Uses the first matching row; any later duplicates for the same path are ignored.
                while (cursor.moveToNext()){
                    int idIndex =
                            cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    String id = cursor.getString(idIndex);
                    long imageId = Long.parseLong(id);
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    try {
                        uri = ContentUris.withAppendedId(
                                contentUri,
                                imageId
                        );
                        // 첫 번째로 찾은 이미지의 uri를 사용
                        break;
                    }catch (Exception e){
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                            RecoverableSecurityException rexception = (RecoverableSecurityException) e;
                            IntentSender sender = rexception.getUserAction().getActionIntent().getIntentSender();
                        }
                    }
                }
                cursor.close();
            }
        }

        return uri;
    }

    /**
     * Returns the greatest common divisor of the screen width and height, using Euclid's algorithm
     * on the two pixel counts.
     */
    public int getRatio(DisplayMetrics displayMetrics) {
        int a = displayMetrics.widthPixels;
        int b = displayMetrics.heightPixels;
        // This swap puts the smaller value in a. The first a % b then equals a, which swaps them
        // back, so the loop works whichever side is larger.
        if (a >= b) {
            int t = a;
            a = b;
            b = t;
        }
        // 유클리드 호제법으로 최대공약수 계산
        while (true) {
            // Example: 1080x2340 gives remainders 1080, then 180, then 0, so the method returns
            // 180. Dividing gives a 6:13 aspect ratio.
            int c = a % b;
            if (c != 0) {
                a = b;
                b = c;
            } else {
                return b;
            }
        }
    }
}
