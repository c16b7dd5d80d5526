/*
 * Checks how ContentCollector, used as a content visitor, flattens a tree of text elements,
 * containers and tables into a list of items. The three helpers wrap plain values in anonymous
 * interface implementations whose accept calls visitor.visit(this), so the collector picks its
 * handling by element type. Text with speak scope is pulled out as speak text instead of becoming
 * an item or a cell. Null table cells are skipped, and a container inside a table cell contributes
 * its children as cells.
 */
package com.rentatec.navigator_select.util.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.rentatec.nk.iface.NK_IContainer;
import com.rentatec.nk.iface.NK_IContentElement;
import com.rentatec.nk.iface.NK_IContentVisitor;
import com.rentatec.nk.iface.NK_ITable;
import com.rentatec.nk.iface.NK_ITextElement;
import com.rentatec.nk.iface.NK_TextScope;
import com.rentatec.nk.iface.NK_TextStyle;

import org.junit.Test;

public class ContentCollectorTest {

    /** Kernel content elements as the kernel hands them over, reduced to what the visitor reads. */

    private static NK_ITextElement text(final String text, final NK_TextStyle style, final NK_TextScope scope) {
        // Only getText, getTextStyle, getTextScope and accept carry data; the ids are 0 and
        // discard does nothing.
        return new NK_ITextElement() {
            public String getText() { return text; }
            public NK_TextStyle getTextStyle() { return style; }
            public NK_TextScope getTextScope() { return scope; }
            public boolean accept(NK_IContentVisitor visitor) { return visitor.visit(this); }
            public void discard() { }
            public int getClassId() { return 0; }
            public int getObjectId() { return 0; }
        };
    }

    /**
     * The varargs keep the children in order, and getElement serves them by index.
     */
    private static NK_IContainer container(final NK_IContentElement... children) {
        return new NK_IContainer() {
            public int getCount() { return children.length; }
            public NK_IContentElement getElement(int index) { return children[index]; }
            public boolean accept(NK_IContentVisitor visitor) { return visitor.visit(this); }
            public void discard() { }
            public int getClassId() { return 0; }
            public int getObjectId() { return 0; }
        };
    }

    private static NK_ITable table(final NK_IContentElement[][] cells) {
        return new NK_ITable() {
            public int getRowCount() { return cells.length; }
            // The column count comes from the first row, so callers must pass at least one row.
            public int getColumnCount() { return cells[0].length; }
            public NK_IContentElement getElement(int row, int column) { return cells[row][column]; }
            public boolean accept(NK_IContentVisitor visitor) { return visitor.visit(this); }
            public void discard() { }
            public int getClassId() { return 0; }
            public int getObjectId() { return 0; }
        };
    }

    @Test
    public void flattensTextsAndTablesInVisitOrderAndKeepsSpeakTextApart() {
        NK_ITextElement caption = text("Traffic jam", NK_TextStyle.TEXT_CAPTION, NK_TextScope.TEXT_GENERAL);
        NK_ITextElement spoken = text("Traffic jam ahead", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_SPEAKTTS);
        NK_ITextElement length = text("Length", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_GENERAL);
        NK_ITextElement km = text("4 km", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_GENERAL);
        NK_ITextElement delay = text("Delay", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_GENERAL);
        NK_ITextElement body = text("A7 north", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_GENERAL);
        NK_ITable grid = table(new NK_IContentElement[][] { { length, km }, { delay, null } });

        ContentCollector collector = new ContentCollector();
        // Visiting starts at the outer container, and the items end up as caption, table and body,
        // in the order they are visited.
        container(caption, spoken, grid, body).accept(collector);

        // There are three items, not four, because the spoken text is not among them.
        assertEquals(3, collector.getItems().size());
        TextEntry first = (TextEntry) collector.getItems().get(0);
        assertEquals("Traffic jam", first.getText());
        // Caption style maps to Typeface.BOLD, and standard style maps to Typeface.NORMAL, as the
        // last assertion shows.
        assertEquals(Typeface.BOLD, first.getStyle());
        assertEquals("Traffic jam ahead", collector.getSpeakText());
        Table collected = (Table) collector.getItems().get(1);
        assertEquals(2, collected.getRows().size());
        assertEquals("4 km", collected.getRows().get(0).getCells().get(1).getText());
        // The second row holds Delay and a null; the null is left out, leaving one cell.
        assertEquals(1, collected.getRows().get(1).getCells().size());
        assertEquals(Typeface.NORMAL, ((TextEntry) collector.getItems().get(2)).getStyle());
    }

    @Test
    public void containerInsideTableAddsEachCellOnce() {
        NK_ITextElement a = text("a", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_GENERAL);
        NK_ITextElement b = text("b", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_GENERAL);
        ContentCollector collector = new ContentCollector();
        // A one-cell table whose cell is a container of a and b.
        table(new NK_IContentElement[][] { { container(a, b) } }).accept(collector);

        Row row = ((Table) collector.getItems().get(0)).getRows().get(0);
        // The container's two texts become two cells of the row, each added once and typed TEXT.
        assertEquals(2, row.getCells().size());
        assertEquals("b", row.getCells().get(1).getText());
        assertSame(ContentType.TEXT, row.getCells().get(0).getType());
        // No speak-scope text was visited, so the speak text stays null.
        assertTrue(collector.getSpeakText() == null);
    }

    @Test
    public void speakTextInsideTableIsNoCell() {
        NK_ITextElement length = text("Length", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_GENERAL);
        NK_ITextElement spoken = text("Four kilometres", NK_TextStyle.TEXT_STANDARD, NK_TextScope.TEXT_SPEAKTTS);
        ContentCollector collector = new ContentCollector();
        table(new NK_IContentElement[][] { { length, spoken } }).accept(collector);

        Row row = ((Table) collector.getItems().get(0)).getRows().get(0);
        // The speak text is taken out of the row, leaving only Length.
        assertEquals(1, row.getCells().size());
        assertEquals("Four kilometres", collector.getSpeakText());
    }
}
