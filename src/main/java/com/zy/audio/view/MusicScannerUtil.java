/*
 * Reads the device's music entries from the media store on a background thread, builds one
 * MusicFile per row and hands the list to a callback on the main thread. Each row gets its path,
 * title, album, duration and album and artist ids from the cursor, a display artist with a
 * placeholder for missing names, and a genre read from the file itself with a metadata retriever.
 * Two static helpers turn an album id or an artist id into a Bitmap through the content resolver,
 * returning null when nothing can be loaded.
 */
package com.zy.audio.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zy.audio.bean.MusicFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicScannerUtil {

    public void loadMusicFiles(Activity context, OnCallBackListener callback) {
        // A new executor is created for every call and shut down once its one task has run.
        ExecutorService executorService = Executors.newSingleThreadExecutor(); // 创建单线程
        // The handler is built on the main looper so the callback runs on the UI thread even
        // though the query runs on the executor thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            List<MusicFile> musicFiles = new ArrayList<>();
            Set<String> folders = new HashSet<>();
            String[] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID};
            // Only rows flagged as music are kept, so entries such as ringtones are left out.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0"; // 排除铃声等非音乐
            // try-with-resources closes the cursor after the loop; a null cursor skips the loop
            // and the callback then receives an empty list.
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null)) {
                if (cursor != null) {
                    // getColumnIndexOrThrow throws if a column is absent, and the task then ends
                    // before the callback is posted.
                    int pathCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    int titleCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    int artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    int albumCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                    int durationCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int albumIdCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);

                    while (cursor.moveToNext()) {
                        MusicFile musicFile = new MusicFile();
                        String path = cursor.getString(pathCol);
                        musicFile.setPath(path);
                        musicFile.setTitle(cursor.getString(titleCol));
                        // An empty or null artist, or the media store's "<unknown>" marker, is
                        // replaced by the placeholder name.
                        if (!TextUtils.isEmpty(cursor.getString(artistCol)) && !"<unknown>".equals(cursor.getString(artistCol))) {
                            musicFile.setArtist(cursor.getString(artistCol));
                        }else {
                            musicFile.setArtist("未知艺术家");
                        }
                        musicFile.setAlbum(cursor.getString(albumCol));
                        musicFile.setDuration(cursor.getLong(durationCol));
                        // A new retriever per row reads the genre straight from the file at path;
                        // any failure, such as an unreadable file, leaves the genre empty instead
                        // of stopping the scan.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(path);
                            // 获取风格 (Genre)
                            String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                            musicFile.setGenre(genre == null ? "" : genre);
                        }catch (Exception e){
                            musicFile.setGenre("");
                            e.printStackTrace();
                        }finally {
                            try {
                                // Releasing in finally frees the retriever whether or not the
                                // genre was read.
                                retriever.release();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        long albumId = cursor.getLong(albumIdCol); // 获取专辑ID
                        long artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

                        getArtistImage(context, artistId); // 获取艺人图片
                        // Only the ids are stored; images are loaded later through getAlbumArt or
                        // getArtistImage.
                        musicFile.setAlbumCover(albumId);
                        musicFile.setArtistCover(artistId);
                        musicFiles.add(musicFile);
                        // The set keeps each parent folder once, so two songs in the same
                        // directory add one entry.
                        folders.add(new File(path).getParent());
                    }
                }
            }
            List<String> folderList = new ArrayList<>(folders);
            // The post happens only after the whole cursor has been read, so the callback receives
            // the complete list in a single call.
            mainHandler.post(() -> {
               if (callback!=null){
                   callback.onCallBack(musicFiles);
               }
            });
        });
        // shutdown lets the already submitted task finish and only stops the executor from taking
        // new work.
        executorService.shutdown();
    }

    // 获取专辑封面
    public static Bitmap getAlbumArt(Activity context, long albumId) {
        Bitmap bitmap = null;
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        // An album id of 7 yields the URI ending in albumart/7.
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

        try (InputStream in = context.getContentResolver().openInputStream(albumArtUri)) {
            // Any exception, such as an album with no art, is swallowed and null is returned.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {}

        return bitmap;
    }

    // 获取歌手图片（基于专辑封面替代）
    public static Bitmap getArtistImage(Activity context, long artistId) {
        ContentResolver resolver = context.getContentResolver();
        // 查询该歌手的所有专辑
        Uri uri = Uri.parse("content://media/external/audio/artists/" + artistId + "/albums/");
        String[] projection = {MediaStore.Audio.Albums.ALBUM_ART};

        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            // Only the first album row for the artist is used; with no rows, or no art bytes in
            // that row, the method returns null.
            if (cursor != null && cursor.moveToFirst()) {
                // 获取第一张专辑的封面作为歌手图片
                byte[] artBytes = cursor.getBlob(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                if (artBytes != null) {
                    return BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
                }
            }
        }
        return null;
    }
    public interface OnCallBackListener {
        void onCallBack(List<MusicFile> musicFiles);
    }
}
