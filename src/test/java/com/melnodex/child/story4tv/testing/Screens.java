/*
 * Turns a laid-out view tree into things a test can check: a PNG image, or listings of its text.
 * draw and writePng cover the image. visibleText and texts both walk depth-first and skip a whole
 * subtree when its root is not shown or has no visible rectangle on screen. visibleText indents by
 * depth, labels each view with idName and marks focus; texts returns the plain strings.
 */
package com.melnodex.child.story4tv.testing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Render a view tree to PNG and list what a person would read on screen. Needs @GraphicsMode(NATIVE). */
public final class Screens {
    private Screens() { }

    /** Software rendering: View.draw on a Bitmap-backed Canvas (after layout). */
    public static Bitmap draw(View root) {
        // A zero size or a pending layout throws rather than producing an empty or stale image.
        if (root.getWidth() == 0 || root.getHeight() == 0 || root.isLayoutRequested()) {
            throw new IllegalStateException("not laid out: " + root.getWidth() + "x" + root.getHeight());
        }
        // Each call makes a new bitmap the size of the root, with 8 bits per channel including
        // alpha.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        return bmp;
    }

    /** Writes target/screens/NAME.png (relative to the working directory = project base dir under Maven). */
    public static File writePng(Bitmap bmp, String name) throws IOException {
        // The screens.dir property, when set, replaces the default directory.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect. A false return from
            // compress becomes an IOException.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return f;
    }

    /** Whether v is the parent or lies inside it. */
    public static boolean within(View v, View parent) {
        // Climbs parents while they are Views; the non-View parent at the top of the tree ends the
        // loop. A null v gives false.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
    }

    /** Visible texts, depth-first, one per line: "  id: text [focused]". */
    public static String visibleText(View root) {
        StringBuilder sb = new StringBuilder();
        walk(root, 0, sb);
        return sb.toString();
    }

    /** The texts of the visible TextViews under root, depth-first. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view off screen or clipped away has no visible rectangle, so neither it nor its
        // children are collected.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        // Empty texts are skipped. Subclasses of TextView, such as buttons, count as text views.
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void walk(View v, int depth, StringBuilder sb) {
        if (!v.isShown()) return;
        Rect r = new Rect();
        if (!v.getGlobalVisibleRect(r)) return;
        // A focused view that is not a TextView is still listed with its focus mark, so focus on a
        // container shows in the listing.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                // Indents two spaces per level below the root. A focused TextView two levels down
                // with id tv_title and text "Hi" gives "    tv_title: Hi  [focused]".
                sb.append("  ".repeat(depth)).append(idName(v)).append(": ").append(t)
                        .append(v.isFocused() ? "  [focused]" : "").append('\n');
            }
        } else if (v.isFocused()) {
            sb.append("  ".repeat(depth)).append(idName(v)).append(" [focused]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), depth + 1, sb);
        }
    }

    static String idName(View v) {
        // A view with no id is named by its class. An id missing from the resources becomes
        // class#hex; for example, id 0x1f on a TextView gives "TextView#1f".
        if (v.getId() == View.NO_ID) return v.getClass().getSimpleName();
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return v.getClass().getSimpleName() + "#" + Integer.toHexString(v.getId());
        }
    }
}
