/*
 * Tests CheckActivity, the scan screen reached from the home screen's empty state, against fake
 * content providers. MediaStore audio rows live in an in-memory SQLite table, and the
 * external-storage documents provider reports only the folders that exist on disk. setUp registers
 * Storage once per authority and keeps the MediaStore instance, so that add can insert rows
 * matching the WAV files TestSupport writes. The test walks through a denied permission, a scan
 * that keeps nothing, a scan filtered by duration or size, a scan limited to a chosen folder, and
 * the home screen showing its tabs after result 3333.
 */
package com.zy.audio;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.CheckActivity;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.media.MediaMetadataRetriever.METADATA_KEY_GENRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen from the home screen: filters, reward-ad gate, storage permission, result. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Authority of the external-storage documents provider. Queries on it are answered from the
     * folders on storage instead of from the audio table.
     */
    private static final String DOCS = "com.android.externalstorage.documents";

    /** The phone's providers: MediaStore audio rows from SQLite; external-storage folders that are on storage. */
    public static class Storage extends ContentProvider {
        /**
         * A database created with a null path lives only in memory, so each provider instance has
         * its own. Only the MediaStore instance gets the audio table.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // MediaStore queries are answered only for the external audio URI, passing projection,
            // selection and order on to SQLite. Any other URI returns null.
            if (!DOCS.equals(uri.getAuthority())) {
                return uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? db.query("audio", p, sel, args, null, null, order) : null;
            }
            // A document id has the form primary:Music/A, and the part after the colon is resolved
            // under external storage. One row holding the id is returned only when that path is a
            // directory, so an unknown folder gives an empty cursor.
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor c = new MatrixCursor(p);
            if (new File(Environment.getExternalStorageDirectory(), id.split(":")[1]).isDirectory()) c.addRow(new Object[]{id});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Storage media;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(Storage.class, MediaStore.AUTHORITY);
        // Untyped columns in the order that add inserts them. Queries select them by name through
        // their projection.
        media.db.execSQL("CREATE TABLE audio (_data, title, artist, artist_id, album, duration, album_id, is_music)");
        Robolectric.setupContentProvider(Storage.class, DOCS);
    }

    /** A WAV file on storage, its MediaStore row and, unless null, its genre tag. */
    private String add(String dir, String name, int seconds, long ms, String genre) throws Exception {
        String path = TestSupport.writeWav(dir, name, seconds).getAbsolutePath();
        // The other values are fixed: artist 歌手, artist_id 5, album 专辑, album_id 1 and is_music 1.
        // The artist_id of 5 is what later comes back as the artist cover.
        media.db.execSQL("INSERT INTO audio VALUES (?, ?, '歌手', 5, '专辑', ?, 1, 1)", new Object[]{path, name, ms});
        // Only files given a genre have it registered with the shadow metadata retriever; the
        // others return no genre tag.
        if (genre != null) ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_GENRE, genre);
        return path;
    }

    @Test
    public void deniedThenNothingKeptThenKeptByFolderDurationOrSizeAndHomeShowsTabs() throws Exception {
        add("Music/B", "d.wav", 5, 45_000, "Pop"); // 45 s, 80 KB: dropped at 60 s / 100 KB
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // linearNull opens the scan screen for a result. Its intent is reused later to build
        // CheckActivity twice and to deliver the result back to home.
        home.findViewById(R.id.linearNull).performClick();
        Intent toScan = shadowOf(home).getNextStartedActivityForResult().intent;
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, toScan).setup().get();
        // cons2 and cons4 set the options used by the scans below, whose results keep only files
        // over 60 s or over 100 KB. tvb starts a scan, which first shows the permission layer and
        // asks for READ_MEDIA_AUDIO.
        check.findViewById(R.id.cons2).performClick();
        check.findViewById(R.id.cons4).performClick();
        check.findViewById(R.id.tvb).performClick();
        assertEquals(View.VISIBLE, check.findViewById(R.id.layer_permission).getVisibility());
        String[] asked = shadowOf(check).getLastRequestedPermission().requestedPermissions;
        assertEquals(READ_MEDIA_AUDIO, asked[0]);
        // A result with empty arrays, as an interrupted request delivers, only hides the layer.
        // The real denial that follows is what shows the settings toast.
        check.onRequestPermissionsResult(2222, new String[0], new int[0]); // an interrupted request
        assertEquals(View.GONE, check.findViewById(R.id.layer_permission).getVisibility());
        check.onRequestPermissionsResult(2222, asked, new int[]{PERMISSION_DENIED});
        assertEquals("请到设置里面开启权限", ShadowToast.getTextOfLatestToast());

        // With the permission granted, the only file, d.wav, falls under both limits. The scan
        // therefore reports that nothing was found, and the screen stays open.
        shadowOf(check.getApplication()).grantPermissions(asked);
        check.findViewById(R.id.tvb).performClick();
        assertTrue(TestSupport.runUntil(() -> "没扫描到音频文件".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(check.isFinishing());

        String a = add("Music/A", "a.wav", 1, 10_000, null);   // untagged; kept only with folder A chosen
        String b = add("Music/B", "b.wav", 1, 61_000, "Rock"); // kept: over 60 s
        String c = add("Music/B", "c.wav", 7, 5_000, "Pop");   // kept: 112 KB, over 100 KB
        // A successful scan finishes with result code 3333 and saves the kept tracks under list in
        // SpUtils. b.wav is kept for its 61000 ms, and c.wav because 8000 × 2 × 7 gives 112000
        // data bytes. d.wav (80000 bytes, 45 s) and a.wav (16000 bytes, 10 s) stay out.
        check.findViewById(R.id.tvb).performClick();
        assertTrue(TestSupport.runUntil(check::isFinishing));
        assertEquals(3333, shadowOf(check).getResultCode());
        assertEquals(Arrays.asList(b, c),
                SpUtils.getInstance().getList("list").stream().map(MusicFile::getPath).collect(Collectors.toList()));
        // The artist_id of 5 from the row is kept as the first track's artist cover.
        assertEquals(5, SpUtils.getInstance().getList("list").get(0).getArtistCover());

        // a chosen folder keeps its own files only
        check = Robolectric.buildActivity(CheckActivity.class, toScan).setup().get();
        // tvSe starts a folder picker for a result. Answering it with a tree URI for
        // primary:Music/A makes the scan keep only a.wav, even though that file is under both
        // limits.
        check.findViewById(R.id.tvSe).performClick();
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(DOCS, "primary:Music/A")));
        check.findViewById(R.id.tvb).performClick();
        assertTrue(TestSupport.runUntil(check::isFinishing));
        assertEquals(Arrays.asList(a),
                SpUtils.getInstance().getList("list").stream().map(MusicFile::getPath).collect(Collectors.toList()));

        // Delivering 3333 to the home screen makes it reload. After idling, the viewPager that
        // holds the tabs is visible.
        shadowOf(home).receiveResult(toScan, 3333, null);
        HomeLibraryTest.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewPager).getVisibility());
    }
}
