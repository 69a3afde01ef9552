package prinonor.disneyjigsaw_goo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import prinonor.disneyjigsaw_goo.models.JigsawDimensions;
import prinonor.disneyjigsaw_goo.models.Piece;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    /**
     * A new width×height copy of source; source is left as it is.
     */
    public static Bitmap applyFilters(Bitmap source, String puzzleSize, int width, int height, Context context) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Cuts the piece out of background (the picture in view pixels) with its mask, which is drawn
     * in jigsaw space at the piece's position in the jigsaw. The bitmap's top-left is that
     * position in view pixels, and it is transparent where the mask is.
     */
    public static Bitmap createPiece(Piece piece, Bitmap background, AssetManager assets, String maskAssetPath,
                                     JigsawDimensions jigsawDimensions) throws IOException {
        GeometryHelper.dimensions = jigsawDimensions;
        InputStream in = assets.open(maskAssetPath);
        Bitmap mask;
        try {
            mask = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        int viewWidth = jigsawDimensions.getViewWidth();
        int viewHeight = jigsawDimensions.getViewHeight();
        int jigsawWidth = jigsawDimensions.getJigsawWidth();
        int jigsawHeight = jigsawDimensions.getJigsawHeight();
        GeometryHelper.Point position = piece.getPositionInJigsaw();
        int left = GeometryHelper.toView(position.x, viewWidth, jigsawWidth);
        int top = GeometryHelper.toView(position.y, viewHeight, jigsawHeight);
        int right = GeometryHelper.toView(position.x + mask.getWidth(), viewWidth, jigsawWidth);
        int bottom = GeometryHelper.toView(position.y + mask.getHeight(), viewHeight, jigsawHeight);

        Bitmap result = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, null, new Rect(0, 0, right - left, bottom - top), new Paint(Paint.FILTER_BITMAP_FLAG));
        mask.recycle();
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(background, -left, -top, paint);
        return result;
    }
}
