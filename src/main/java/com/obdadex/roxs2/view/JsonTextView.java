/*
 * Parses a JSON string with Gson into a tree of nodes and draws it as indented, multi-line text on
 * a canvas. setJson builds the tree and clears the measured flag. The next onMeasure lays the tree
 * out once, giving every node start and end positions in pixel x and row units, and caches the
 * content size. onDraw then walks the same tree, turning each row into a baseline y of row times
 * line height. Layout must run before drawing, because draw, measureWidth and the closing marks
 * all read positions that layout fills in. RenderConfig, built once in the constructor, carries
 * the paints, quoting flags and spacing that every node shares.
 */
package com.obdadex.roxs2.view;

import app.task2.TextJoins;

import app.recycler.RecyclerUtils;

import app.styleable.StyleableAttrs;

import app.layout.RecyclerLayoutHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class JsonTextView extends View {

    /**
     * Passed to every node's layout and draw. textPaint draws punctuation and is also used for all
     * layout widths, keyPaint draws object keys, and valuePaint draws primitives.
     */
    public static final class RenderConfig {
        public final boolean quoteStrings, quoteKeys;
        public final Paint textPaint, keyPaint, valuePaint;
        public final float indentWidth, lineHeight;

        public RenderConfig(boolean quoteStrings, boolean quoteKeys, Paint textPaint, Paint keyPaint, Paint valuePaint, float indentWidth, float lineHeight) {
            this.quoteStrings = quoteStrings;
            this.quoteKeys = quoteKeys;
            this.textPaint = textPaint;
            this.keyPaint = keyPaint;
            this.valuePaint = valuePaint;
            this.indentWidth = indentWidth;
            this.lineHeight = lineHeight;
        }
    }
    public final RenderConfig config;

    public JsonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // This is the default size in pixels when no attributes are given; with attributes, styled
        // index 5 overrides it as a dimension.
        float textSize = 20f;
        float indentWidth;
        float lineHeight;
        // Key and value paints start as the same object as the default paint, so they pick up its
        // later color unless index 2 or 3 gives them their own.
        Paint keyPaint = defaultPaint, valuePaint = defaultPaint;
        boolean quoteStrings = true, quoteKeys = false;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.JSON_TEXT_VIEW);
            textSize = a.getDimension(5, textSize);
            defaultPaint.setTextSize(textSize);

            if (a.hasValue(2)) {
                // The copy is made after the text size is set, so key text keeps the same size as
                // the rest.
                keyPaint = new Paint(defaultPaint);
                keyPaint.setColor(a.getColor(2, Color.TRANSPARENT));
            }
            if (a.hasValue(3)) {
                valuePaint = new Paint(defaultPaint);
                valuePaint.setColor(a.getColor(3, Color.TRANSPARENT));
            }

            // Index 1 controls quoting of string values (on by default) and index 0 controls
            // quoting of keys (off by default).
            quoteStrings = a.getBoolean(1, true);
            quoteKeys = a.getBoolean(0, false);

            defaultPaint.setColor(a.getColor(4, Color.BLACK));

            a.recycle();
        } else {
            defaultPaint.setColor(Color.BLACK);
            defaultPaint.setTextSize(textSize);
        }

        // The indent equals one text size and each row is 1.2 text sizes tall; for the default 20
        // px text that gives a 20 px indent and 24 px per row.
        indentWidth = textSize;
        lineHeight = (float) (textSize * 1.2);

        config = new RenderConfig(quoteStrings, quoteKeys, defaultPaint, keyPaint, valuePaint, indentWidth, lineHeight);
    }

    /**
     * Content size is cached by the last layout pass. measured stays true until setJson clears it,
     * so later measure passes reuse these values.
     */
    public int contentWidth = 0;
    public int contentHeight = 0;
    public boolean measured = false;

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (root != null)
            root.draw(canvas, config);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The tree is laid out once after each setJson call
        if (root != null && !measured) {
            // Layout starts at row 1 because y is row times line height and drawText uses y as the
            // baseline, so row 0 would put the first line above the top edge.
            root.layout(new Position(0, 1), 0, config);
            // Example: {"a":1} gives an opening row, one value row and a closing row, so 3 rows
            // times 24 px is 72 px at the default text size.
            contentHeight = Math.round(root.lineCount() * config.lineHeight);
            // The width never drops below the size in the incoming spec, so wide content grows the
            // view and narrow content fills the offered width.
            contentWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec), Math.round(root.measureWidth()));
            measured = true;
        }
        // Until a root exists, both cached sizes are 0.
        setMeasuredDimension(contentWidth, contentHeight);
    }

    public JsonNode root;

    public void setJson(String json) {
        try {
            // Only an array or object root replaces the tree; a primitive or null root, or a
            // syntax error, leaves the previous root in place.
            JsonElement rootElement = JsonParser.parseString(json);
            if (rootElement instanceof JsonArray) {
                root = new ArrayNode((JsonArray) rootElement);
            } else if (rootElement instanceof JsonObject) {
                root = new ObjectNode((JsonObject) rootElement);
            }
        } catch (JsonSyntaxException e) {
            // On invalid input a short toast is shown and the stack trace is printed, and the
            // method still goes on to re-measure below.
            Toast.makeText(getContext(), "不是Json格式", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Clearing the flag forces the next onMeasure to lay the tree out again, while
        // requestLayout and invalidate schedule that measure and a redraw.
        measured = false;
        requestLayout();
        invalidate();
    }

    /**
     * x is a pixel offset from the left edge; row is a line index that draw turns into a baseline
     * by multiplying it by the line height.
     */
    public static final class Position {
        public float x;
        public int row;
        public Position(float x, int row) {
            this.x = x;
            this.row = row;
        }
    }

    /**
     * start and end are filled in by layout: start is where the node's first glyph begins, and end
     * is the right edge and row of its last glyph, which for containers is the closing bracket.
     */
    public abstract static class JsonNode {
        public abstract void draw(Canvas c, RenderConfig cfg);
        public abstract void layout(Position position, int depth, RenderConfig cfg);
        public abstract int lineCount();
        public abstract float measureWidth();
        public final Position start = new Position(0, 0);
        public final Position end = new Position(0, 0);
    }

    public static final class PrimitiveNode extends JsonNode {
        public final String text;
        public final boolean quoted;

        /**
         * getAsString turns numbers and booleans into text, and only JSON strings are marked for
         * quoting. JsonNull is not a JsonPrimitive, so the containers drop null values before
         * reaching here.
         */
        public PrimitiveNode(JsonPrimitive element) {
            text = element.getAsString();
            quoted = element.isString();
        }

        @Override
        public final void draw(Canvas c, RenderConfig cfg) {
            String textToDraw = formatText(cfg);
            // The token is drawn with valuePaint, while layout measured its width with textPaint.
            c.drawText(textToDraw, start.x, start.row * cfg.lineHeight, cfg.valuePaint);
        }

        @Override
        public final void layout(Position position, int depth, RenderConfig cfg) {
            start.x = position.x;
            start.row = position.row;

            // The width includes any quotes, so end.x covers the whole drawn token; an array draws
            // its comma at this end x.
            float length = cfg.textPaint.measureText(formatText(cfg));
            end.x = position.x + length;
            end.row = position.row;
        }

        @Override
        public final int lineCount() {
            return 1;
        }

        @Override
        public final float measureWidth() {
            return end.x;
        }

        public final String formatText(RenderConfig cfg) {
            if (cfg.quoteStrings && quoted)
                return TextJoins.wrap("\"", text, "\"");
            else
                return text;
        }
    }

    public static final class ObjectNode extends JsonNode {
        /**
         * The linked set keeps the JSON key order for layout and drawing. The constructor leaves
         * out entries whose value is not an object, array or primitive.
         */
        public final LinkedHashSet<Map.Entry<String, JsonNode>> entries = new LinkedHashSet<>();

        public ObjectNode(JsonObject element) {
            for (Map.Entry<String, JsonElement> entry : element.entrySet()) {
                JsonElement value = entry.getValue();
                JsonNode child = null;
                if (value instanceof JsonObject) {
                    child = new ObjectNode((JsonObject) value);
                } else if (value instanceof JsonArray) {
                    child = new ArrayNode((JsonArray) value);
                } else if (value instanceof JsonPrimitive) {
                    child = new PrimitiveNode((JsonPrimitive) value);
                }
                if (child != null) {
                    entries.add(new AbstractMap.SimpleEntry<>(entry.getKey(), child));
                }
            }
        }

        @Override
        public final void draw(Canvas c, RenderConfig cfg) {
            c.drawText("{", start.x, start.row * cfg.lineHeight, cfg.textPaint);

            Iterator<Map.Entry<String, JsonNode>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonNode> entry = iterator.next();
                JsonNode value = entry.getValue();
                String keyLabel = entry.getKey();
                if (cfg.quoteKeys)
                    keyLabel = TextJoins.wrap("\"", keyLabel, "\"");
                // The key is right-aligned against the value: it starts at the value's x minus the
                // width of the key plus ": ", so the key and separator end where the value begins.
                float x = value.start.x - cfg.keyPaint.measureText(RecyclerUtils.concat(keyLabel, ": "));
                c.drawText(keyLabel, x, value.start.row * cfg.lineHeight, cfg.keyPaint);
                x = value.start.x - cfg.keyPaint.measureText(": ");
                c.drawText(": ", x, value.start.row * cfg.lineHeight, cfg.textPaint);
                value.draw(c, cfg);
            }
            // The closing brace is drawn so that its right edge lands on end.x, which layout
            // placed one brace width past this object's own indent.
            c.drawText("}", end.x - cfg.textPaint.measureText("}"), end.row * cfg.lineHeight, cfg.textPaint);
        }

        @Override
        public final void layout(Position position, int depth, RenderConfig cfg) {
            start.x = position.x;
            start.row = position.row;
            // Entries begin on the row after the opening brace, and each following entry starts
            // one row below where the previous value ended.
            int row = position.row + 1;
            for (Map.Entry<String, JsonNode> entry : entries) {
                JsonNode value = entry.getValue();
                String keyLabel = entry.getKey();
                if (cfg.quoteKeys) {
                    keyLabel = TextJoins.wrap("\"", keyLabel, "\"");
                }
                // The value starts after the key column, which is one indent deeper than this
                // object plus the width of the key and ": ". At depth 0 with a 20 px indent and
                // key a, x is 20 plus the width of "a: ".
                float x = cfg.indentWidth * (depth + 1) + cfg.textPaint.measureText(RecyclerUtils.concat(keyLabel, ": "));
                value.layout(new Position(x, row), depth + 1, cfg);
                row = value.end.row + 1;
            }
            // The closing brace gets its own row after the last entry and starts at this object's
            // own indent. For an empty object that is the row right after the opening brace.
            end.x = depth * cfg.indentWidth + cfg.textPaint.measureText("}");
            end.row = row;
        }

        @Override
        public final int lineCount() {
            int count = 0;
            for (Map.Entry<String, JsonNode> entry : entries) {
                count += entry.getValue().lineCount();
            }
            // Two rows are added for the braces, and each child adds the rows it spans, which
            // matches the rows layout assigns.
            return count + 2;
        }

        @Override
        public final float measureWidth() {
            // The result is the largest right edge in this node or any descendant, and onMeasure
            // compares it with the spec width.
            float maxWidth = Math.max(start.x, end.x);
            for (Map.Entry<String, JsonNode> entry : entries) {
                JsonNode child = entry.getValue();
                maxWidth = Math.max(maxWidth, child.measureWidth());
            }
            return maxWidth;
        }
    }

    public static final class ArrayNode extends JsonNode {
        public final ArrayList<JsonNode> items = new ArrayList<>();

        public ArrayNode(JsonArray element) {
            for (JsonElement value : element) {
                JsonNode child = null;
                if (value instanceof JsonObject) {
                    child = new ObjectNode((JsonObject) value);
                } else if (value instanceof JsonArray) {
                    child = new ArrayNode((JsonArray) value);
                } else if (value instanceof JsonPrimitive) {
                    child = new PrimitiveNode((JsonPrimitive) value);
                }
                if (child != null) {
                    items.add(child);
                }
            }
        }

        @Override
        public final void draw(Canvas c, RenderConfig cfg) {
            c.drawText("[", start.x, start.row * cfg.lineHeight, cfg.textPaint);

            for (JsonNode item : items) {
                item.draw(c, cfg);
                // A comma follows every item except the last, compared by reference, and is drawn
                // at the right edge of the item's last row.
                if (item != items.get(items.size() - 1)) {
                    c.drawText(",", item.end.x, item.end.row * cfg.lineHeight, cfg.textPaint);
                }
            }
            c.drawText("]", end.x - cfg.textPaint.measureText("]"), end.row * cfg.lineHeight, cfg.textPaint);
        }

        @Override
        public final void layout(Position position, int depth, RenderConfig cfg) {
            start.x = position.x;
            start.row = position.row;

            if (items.size() > 0) {
                int row = position.row + 1;
                for (JsonNode item : items) {
                    // Items ignore the array's own x and start at the indent for the next depth,
                    // each one on the row after the previous item ends.
                    item.layout(new Position((depth + 1) * cfg.indentWidth, row), depth + 1, cfg);
                    row = item.end.row + 1;
                }
                // The closing bracket sits right after the node that getItem returns, on that
                // node's end row, so it takes no row of its own.
                JsonNode lastItem = (JsonNode) RecyclerLayoutHelper.getItem(items, 1);
                end.x = lastItem.end.x + cfg.textPaint.measureText("]");
                end.row = lastItem.end.row;
            } else {
                // An empty array stays on one row: "[" is drawn at start and "]" is right-aligned
                // to the width of "[]".
                end.x = position.x + cfg.textPaint.measureText("[]");
                end.row = position.row;
            }
        }

        @Override
        public final int lineCount() {
            int count = 0;
            for (JsonNode item : items) {
                count += item.lineCount();
            }
            // One row is added only for the opening bracket, since the closing bracket shares a
            // row with an item; an empty array counts as 1.
            count++;
            return count;
        }

        @Override
        public final float measureWidth() {
            float maxWidth = Math.max(start.x, end.x);
            for (JsonNode item : items) {
                maxWidth = Math.max(maxWidth, item.measureWidth());
            }
            return maxWidth;
        }
    }

}
