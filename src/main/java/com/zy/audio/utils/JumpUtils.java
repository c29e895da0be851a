/*
 * Starts the download or info screen, passing an optional track list under the "list" extra; the
 * info screen also receives a "position" extra.
 */
package com.zy.audio.utils;

import android.app.Activity;
import android.content.Intent;

import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.DlActivity;
import com.zy.audio.page.InfoActivity;

import java.io.Serializable;
import java.util.List;

public class JumpUtils {
    public static void jumpDlPage(Activity context, List<MusicFile> list) {
        Intent intent = new Intent(context, DlActivity.class);
        if (list != null && !list.isEmpty()) {
            // The cast throws ClassCastException if the runtime list type is not Serializable; a
            // null or empty list is left out, so the target screen gets no "list" extra.
            intent.putExtra("list", (Serializable) list);
        }
        context.startActivity(intent);
    }

    public static void jumpInfoPage(Activity context, List<MusicFile> list, long position) {
        Intent intent = new Intent(context, InfoActivity.class);
        if (list != null && !list.isEmpty()) {
            intent.putExtra("list", (Serializable) list);
        }
        // Stored as a long, so the receiving screen has to read it back as a long.
        intent.putExtra("position", position);
        context.startActivity(intent);
    }
}
