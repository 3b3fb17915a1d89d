package com.jalvibex.library.util;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class RectUtils {
    private RectUtils() {
    }

    /**
     * Rects that cover what the given ones cover, none overlapping another: each rect loses the
     * parts that the rects before it cover.
     */
    public static List<Rect> partition(List<Rect> rects) {
        List<Rect> result = new ArrayList<>();
        for (Rect rect : rects) {
            List<Rect> pieces = new ArrayList<>();
            pieces.add(rect);
            for (Rect done : result) {
                List<Rect> rest = new ArrayList<>();
                for (Rect piece : pieces) {
                    subtract(piece, done, rest);
                }
                pieces = rest;
            }
            result.addAll(pieces);
        }
        return result;
    }

    /**
     * Adds to out the bands of piece above and below cut, and its parts left and right of cut.
     */
    private static void subtract(Rect piece, Rect cut, List<Rect> out) {
        if (!Rect.intersects(piece, cut)) {
            out.add(piece);
            return;
        }

        if (piece.top < cut.top) {
            out.add(new Rect(piece.left, piece.top, piece.right, cut.top));
        }
        if (cut.bottom < piece.bottom) {
            out.add(new Rect(piece.left, cut.bottom, piece.right, piece.bottom));
        }
        int top = Math.max(piece.top, cut.top);
        int bottom = Math.min(piece.bottom, cut.bottom);
        if (piece.left < cut.left) {
            out.add(new Rect(piece.left, top, cut.left, bottom));
        }
        if (cut.right < piece.right) {
            out.add(new Rect(cut.right, top, piece.right, bottom));
        }
    }
}
