/*
 * Traces the outer edge of the opaque area of a bitmap and returns it as a Path. traceContour
 * first calls findSeedPoint, which checks square rings growing out from the centre of the bounds
 * until it hits a non-transparent pixel. It then climbs that pixel's column to the top of its
 * opaque run to get the start point. From there it walks the boundary with DirectionHelper, which
 * turns clockwise through the eight neighbours. Each opaque neighbour it finds becomes the next
 * vertex, until the walk comes back to the start. Pixels outside the bitmap count as transparent.
 */
package com.jalvizo.imoji.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapContourFinder {
    private static final String logTag = BitmapContourFinder.class.getSimpleName();
    private Bitmap bitmap;
    /**
     * traceContour adds every vertex to this one object and returns it, so a second call on the
     * same instance adds a second walk to the same Path.
     */
    private Path path = new Path();
    private List<Point> points = new ArrayList<>();
    private Point startPoint;
    private Rect bounds;

    public BitmapContourFinder(Bitmap bmp, Rect bounds) {
        this.bitmap = bmp;
        // The bounds grow by one pixel on each side so the scans can step just past the shape,
        // e.g. (10,10,20,20) becomes (9,9,21,21).
        this.bounds = new Rect(bounds.left - 1, bounds.top - 1, bounds.right + 1, bounds.bottom + 1);
    }

    public Path traceContour() {
        Point seed = findSeedPoint();
        // With no opaque pixel inside the bounds there is nothing to trace, and the method returns
        // null.
        if(seed != null) {
            int cX = seed.x;
            int cY = seed.y;

            // goto top
            for(int y = seed.y; y >= bounds.top; y--) {
                // Rows above the image count as transparent. Start is the pixel just below the
                // first transparent one, e.g. seed (5,8), opaque (5,7), transparent (5,6) gives
                // start (5,7).
                int pixel = (y >= 0) ? bitmap.getPixel(cX, y) : Color.TRANSPARENT;
                if(Color.alpha(pixel) == 0) {
                    startPoint = new Point(cX, ++y);
                    break;
                }
            }

            path.moveTo(startPoint.x, startPoint.y);
            points.add(startPoint);


            DirectionHelper directionHelper = new DirectionHelper();
            // current search direction
            Point direction = new Point(0, -1);
            // current point on the bitmap
            Point current = new Point(startPoint);
            // pixel we're checking in the current direction
            Point check = new Point(startPoint);
            // previous pixel
            Point prev = new Point();

            // prev starts on the transparent pixel directly above start and acts as the backtrack
            // pixel for the first round.
            prev.set(current.x, current.y);
            prev.offset(direction.x, direction.y);
            do {
                // Each round resumes from the direction of the last transparent neighbour, so the
                // first pixel checked is one step clockwise from it.
                directionHelper.setDirection(direction);
                // find the next point
                for(int i = 0; i < 8; i++) {
                    directionHelper.advance(direction);
                    check.set(current.x, current.y);
                    check.offset(direction.x, direction.y);
                    // Neighbours off the bitmap read as transparent, so a shape touching the image
                    // edge is still followed.
                    int pixel = (check.x >= 0 && check.y >= 0 && check.x < bitmap.getWidth() && check.y < bitmap.getHeight())
                            ? bitmap.getPixel(check.x, check.y) : Color.TRANSPARENT;
                    if(Color.alpha(pixel) != 0) {
                        current.set(check.x, check.y);
                        path.lineTo(current.x, current.y);
                        // The new direction points from the new current pixel to the last
                        // transparent neighbour. The two are adjacent, so it is always one of the
                        // eight offsets, e.g. prev (5,6) and check (6,6) give (-1,0).
                        direction.set(prev.x - check.x, prev.y - check.y);
                        break;
                    } else {
                        prev.set(check.x, check.y);
                    }
                }
            } while(!current.equals(startPoint));

            return path;
        }

        return  null;
    }

    // seed from the center
    private Point findSeedPoint() {
        Point center = new Point((int)bounds.centerX(), (int)bounds.centerY());
        Point check = new Point((int)bounds.centerX(), (int)bounds.centerY());

        // spiral outward from center
        int radius = 0;
        // Ring by ring: the top and bottom rows, then the left and right columns. Corners are
        // checked twice and radius 0 checks only the centre. The shared check point is returned
        // holding the first opaque pixel.
        do {
            // consider top-bottom edges
            for(int x = center.x - radius; x <= center.x + radius; x++) {
                if(checkPixel(center, check, x, center.y - radius) || checkPixel(center, check, x, center.y + radius)) {
                    return check;
                }
            }

            // consider left-right edges
            for(int y = center.y - radius; y <= center.y + radius; y++) {
                if(checkPixel(center, check, center.x - radius, y)) {
                    return check;
                }
                if(checkPixel(center, check, center.x + radius, y)) {
                    return check;
                }
            }
            radius++;
        } while(radius < Math.min(bounds.width(), bounds.height()) / 2);

        return null;
    }

    private boolean checkPixel(Point c, Point toCheck, int x, int y) {
        // toCheck is set before the range test, so the caller's point holds the coordinate even
        // when false is returned.
        toCheck.set(x, y);
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
            return false;
        }
        int pixel = bitmap.getPixel(toCheck.x, toCheck.y);
        return (Color.alpha(pixel) != 0);
    }

    // steps through the eight neighbour directions clockwise
    class DirectionHelper {
        /**
         * Keys are looked up through Point equality. Each offset maps to the next one clockwise in
         * screen coordinates, where y grows downward.
         */
        private Map<Point, Point> directions;
        private Point next;
        private Point current;

        DirectionHelper() {
            directions = new HashMap<>();
            current = new Point();
            directions.put(new Point(-1, -1), new Point(0, -1));
            directions.put(new Point(0, -1), new Point(1, -1));
            directions.put(new Point(1, -1), new Point(1, 0));
            directions.put(new Point(1, 0), new Point(1, 1));
            directions.put(new Point(1, 1), new Point(0, 1));
            directions.put(new Point(0, 1), new Point(-1, 1));
            directions.put(new Point(-1, 1), new Point(-1, 0));
            directions.put(new Point(-1, 0), new Point(-1, -1));
        }

        public void setDirection(Point d) {
            current.set(d.x, d.y);
        }

        /**
         * current must be one of the eight offsets, since any other key has no entry. The new
         * direction is written back into d.
         */
        public void advance(Point d) {
            next = directions.get(current);
            current.set(next.x, next.y);

            d.set(current.x, current.y);
        }


    }
}
