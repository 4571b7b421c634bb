/*
 * Reads the SVG with an XmlPullParser and records straight into a Picture of the target size. The
 * root svg element sets the canvas matrix from its viewBox, and every later shape element becomes
 * a Path filled with its resolved colour. Elements are handled as they start, in document order,
 * with no nesting state, so attributes on groups have no effect. An error stops reading but keeps
 * what was already drawn; the picture is always ended and the stream always closed.
 */
package com.prirarix.whistle.widget.svgandroid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small SVG reader for shape masks: path, rect, circle, ellipse, polygon and polyline, filled
 * with their fill colour (from the attribute or the style; "none" is skipped) and scaled from the
 * viewBox to the target size. Gradients, strokes, text and transforms are not drawn.
 */
public final class SVGParser {
    /**
     * Matches one decimal number with an optional sign, fraction and exponent, such as "-1.5e3",
     * ".5" or "10.". A sign starts a new match, so "1-2" gives 1 and -2.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private SVGParser() {
    }

    /**
     * Fills of searchColor are drawn in replaceColor instead.
     */
    public static SVG getSVGFromInputStream(InputStream in, int searchColor, int replaceColor,
            int targetWidth, int targetHeight) {
        Picture picture = new Picture();
        // Shapes are drawn on the recording canvas, so the Picture replays at targetWidth x
        // targetHeight.
        Canvas canvas = picture.beginRecording(targetWidth, targetHeight);
        // A single Paint is reused for every shape; only its colour changes.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("svg".equals(name)) {
                        // The svg element's transform is concatenated onto the canvas, so every
                        // later shape is drawn in viewBox units. A second svg element would
                        // concatenate another transform on top.
                        applyViewBox(canvas, parser, targetWidth, targetHeight);
                    } else {
                        Path path = shape(name, parser);
                        Integer color = fill(parser);
                        // An unrecognised element gives a null path, and fill "none" gives a null
                        // colour; in either case nothing is drawn.
                        if (path != null && color != null) {
                            // Compared as int values. For example, with searchColor black, shapes
                            // that have no fill (black by default) are drawn in replaceColor.
                            paint.setColor(color == searchColor ? replaceColor : color);
                            canvas.drawPath(path, paint);
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ended in finally, so the returned Picture is always finished, even after an error.
            picture.endRecording();
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new SVG(picture);
    }

    private static void applyViewBox(Canvas canvas, XmlPullParser parser, int width, int height) {
        List<Float> box = numbers(parser.getAttributeValue(null, "viewBox"));
        float w;
        float h;
        float x = 0;
        float y = 0;
        // Only a viewBox with exactly four numbers is used. Otherwise the width and height
        // attributes give the source size with origin 0,0, and each falls back to the target size,
        // which gives an identity scale.
        if (box.size() == 4) {
            x = box.get(0);
            y = box.get(1);
            w = box.get(2);
            h = box.get(3);
        } else {
            w = first(parser.getAttributeValue(null, "width"), width);
            h = first(parser.getAttributeValue(null, "height"), height);
        }
        // A zero or negative size skips the transform, so shapes are drawn in their raw units.
        if (w > 0 && h > 0) {
            Matrix matrix = new Matrix();
            // FILL scales x and y separately, so the aspect ratio is not kept: a viewBox of "0 0
            // 24 24" drawn into 48x96 scales by 2 across and 4 down.
            matrix.setRectToRect(new RectF(x, y, x + w, y + h), new RectF(0, 0, width, height),
                    Matrix.ScaleToFit.FILL);
            canvas.concat(matrix);
        }
    }

    private static Path shape(String name, XmlPullParser parser) {
        Path path = new Path();
        if ("path".equals(name)) {
            // Returns straight from parsePath; the empty Path created above is used only by the
            // other shapes.
            return parsePath(parser.getAttributeValue(null, "d"));
        } else if ("rect".equals(name)) {
            float x = first(parser.getAttributeValue(null, "x"), 0);
            float y = first(parser.getAttributeValue(null, "y"), 0);
            // A missing width or height counts as 0 and gives an empty rectangle; rounded corners
            // are not read.
            path.addRect(x, y, x + first(parser.getAttributeValue(null, "width"), 0),
                    y + first(parser.getAttributeValue(null, "height"), 0), Path.Direction.CW);
        } else if ("circle".equals(name)) {
            path.addCircle(first(parser.getAttributeValue(null, "cx"), 0), first(parser.getAttributeValue(null, "cy"), 0),
                    first(parser.getAttributeValue(null, "r"), 0), Path.Direction.CW);
        } else if ("ellipse".equals(name)) {
            float cx = first(parser.getAttributeValue(null, "cx"), 0);
            float cy = first(parser.getAttributeValue(null, "cy"), 0);
            float rx = first(parser.getAttributeValue(null, "rx"), 0);
            float ry = first(parser.getAttributeValue(null, "ry"), 0);
            path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
        } else if ("polygon".equals(name) || "polyline".equals(name)) {
            List<Float> points = numbers(parser.getAttributeValue(null, "points"));
            // Points are read in pairs, and an odd trailing number is dropped. "0,0 10,0 10,10"
            // moves to 0,0, then draws lines to 10,0 and 10,10.
            for (int i = 0; i + 1 < points.size(); i += 2) {
                if (i == 0) {
                    path.moveTo(points.get(i), points.get(i + 1));
                } else {
                    path.lineTo(points.get(i), points.get(i + 1));
                }
            }
            // Only polygon closes back to its first point; a polyline stays open but is still
            // filled.
            if ("polygon".equals(name)) {
                path.close();
            }
        } else {
            return null;
        }
        return path;
    }

    /**
     * The fill colour, black when none is given, or null for "none".
     */
    private static Integer fill(XmlPullParser parser) {
        String fill = parser.getAttributeValue(null, "fill");
        String style = parser.getAttributeValue(null, "style");
        // A fill in the style attribute overrides the fill attribute, and when the style has
        // several fills the last one wins. Parts that do not split into exactly two around a colon
        // are ignored.
        if (style != null) {
            for (String part : style.split(";")) {
                String[] pair = part.split(":");
                if (pair.length == 2 && "fill".equals(pair[0].trim())) {
                    fill = pair[1].trim();
                }
            }
        }
        if (fill == null) {
            return Color.BLACK;
        }
        if ("none".equals(fill)) {
            return null;
        }
        try {
            // Three-digit shorthand is expanded by doubling each digit, so #f0a becomes #ff00aa
            // before it reaches Color.parseColor.
            if (fill.startsWith("#") && fill.length() == 4) {
                fill = "#" + fill.charAt(1) + fill.charAt(1) + fill.charAt(2) + fill.charAt(2)
                        + fill.charAt(3) + fill.charAt(3);
            }
            return Color.parseColor(fill);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /**
     * Path data with M, L, H, V, C, S, Q, T and Z, absolute or relative; arcs are drawn as lines.
     */
    static Path parsePath(String d) {
        Path path = new Path();
        if (d == null) {
            return path;
        }
        // Splits the data into command letters and numbers; spaces and commas match neither, so
        // they act only as separators.
        Matcher tokens = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|" + NUMBER.pattern()).matcher(d);
        List<String> list = new ArrayList<String>();
        while (tokens.find()) {
            list.add(tokens.group());
        }
        float x = 0;
        float y = 0;
        float startX = 0;
        float startY = 0;
        float ctrlX = 0;
        float ctrlY = 0;
        // Starts as M, so numbers that come before any command letter are read as an absolute
        // move.
        char cmd = 'M';
        int i = 0;
        while (i < list.size()) {
            String token = list.get(i);
            // A number token keeps the previous command, so repeated coordinates after one letter
            // repeat it: "L 1 2 3 4" draws two lines.
            if (Character.isLetter(token.charAt(0))) {
                cmd = token.charAt(0);
                i++;
                // Z closes the subpath and moves the current point back to the subpath's start, so
                // the next relative command is measured from there.
                if (cmd == 'Z' || cmd == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                    continue;
                }
            }
            boolean rel = Character.isLowerCase(cmd);
            // Relative commands use the current point as their origin; absolute commands use 0,0.
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            try {
                switch (Character.toUpperCase(cmd)) {
                    case 'M':
                        x = ox + f(list, i++);
                        y = oy + f(list, i++);
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        // Extra pairs after a move become lines of the same kind, so "m 1 1 2 2"
                        // moves to 1,1 and then draws a line to 3,3.
                        cmd = rel ? 'l' : 'L';
                        break;
                    case 'L':
                        x = ox + f(list, i++);
                        y = oy + f(list, i++);
                        path.lineTo(x, y);
                        break;
                    case 'H':
                        x = ox + f(list, i++);
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + f(list, i++);
                        path.lineTo(x, y);
                        break;
                    case 'C': {
                        float x1 = ox + f(list, i++);
                        float y1 = oy + f(list, i++);
                        ctrlX = ox + f(list, i++);
                        ctrlY = oy + f(list, i++);
                        x = ox + f(list, i++);
                        y = oy + f(list, i++);
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        // Curve commands skip the reset at the bottom of the loop, so their last
                        // control point stays in ctrlX/ctrlY for a following S or T to reflect.
                        continue;
                    }
                    case 'S': {
                        // Reflects the previous control point about the current point. After a
                        // non-curve command that control point equals the current point, so the
                        // first control point is the current point itself.
                        float x1 = 2 * x - ctrlX;
                        float y1 = 2 * y - ctrlY;
                        ctrlX = ox + f(list, i++);
                        ctrlY = oy + f(list, i++);
                        x = ox + f(list, i++);
                        y = oy + f(list, i++);
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        continue;
                    }
                    case 'Q':
                        ctrlX = ox + f(list, i++);
                        ctrlY = oy + f(list, i++);
                        x = ox + f(list, i++);
                        y = oy + f(list, i++);
                        path.quadTo(ctrlX, ctrlY, x, y);
                        continue;
                    case 'T':
                        ctrlX = 2 * x - ctrlX;
                        ctrlY = 2 * y - ctrlY;
                        x = ox + f(list, i++);
                        y = oy + f(list, i++);
                        path.quadTo(ctrlX, ctrlY, x, y);
                        continue;
                    case 'A':
                        // Skips the two radii, the rotation and the two flags; only the end point
                        // is kept, and it is joined with a straight line.
                        i += 5;
                        x = ox + f(list, i++);
                        y = oy + f(list, i++);
                        path.lineTo(x, y);
                        break;
                    default:
                        i++;
                        break;
                }
            } catch (IndexOutOfBoundsException e) {
                break;
            }
            // After a non-curve command, the stored control point collapses onto the current
            // point.
            ctrlX = x;
            ctrlY = y;
        }
        return path;
    }

    private static float f(List<String> list, int index) {
        // A letter where a number is expected makes parseFloat throw NumberFormatException. It is
        // not caught in parsePath, so it reaches the caller.
        return Float.parseFloat(list.get(index));
    }

    /**
     * Collects every number in the text, in order, ignoring separators and units, so "10px" gives
     * 10; null gives an empty list.
     */
    private static List<Float> numbers(String text) {
        List<Float> result = new ArrayList<Float>();
        if (text != null) {
            Matcher m = NUMBER.matcher(text);
            while (m.find()) {
                result.add(Float.parseFloat(m.group()));
            }
        }
        return result;
    }

    /**
     * Returns the first number found in the text, or fallback when there is none or the text is
     * null.
     */
    private static float first(String text, float fallback) {
        List<Float> values = numbers(text);
        return values.isEmpty() ? fallback : values.get(0);
    }
}
