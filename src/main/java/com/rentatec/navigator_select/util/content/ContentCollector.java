/*
 * Walks a content tree as a visitor and flattens it into a list of ContentNode items. Text and
 * images outside tables become TextEntry and ImageEntry nodes, and each table becomes one Table of
 * Rows of ContentItem cells. The visit methods share the table, row, cell and inTable fields.
 * Inside a table, a text or image visit only sets cell, and the table or container visit that
 * called it then puts that cell into the current row.
 */
package com.rentatec.navigator_select.util.content;

import android.graphics.Typeface;

import com.rentatec.nk.iface.NK_IContainer;
import com.rentatec.nk.iface.NK_IContentElement;
import com.rentatec.nk.iface.NK_IContentVisitor;
import com.rentatec.nk.iface.NK_IImageElement;
import com.rentatec.nk.iface.NK_ITable;
import com.rentatec.nk.iface.NK_ITextElement;
import com.rentatec.nk.iface.NK_TextScope;

import java.util.ArrayList;
import java.util.List;

public class ContentCollector implements NK_IContentVisitor {

	/**
	 * Holds the latest speech text seen; each later one replaces it, and it stays null if none
	 * occurs.
	 */
	private String speakText;

	/**
	 * Top-level nodes in visit order; getItems returns this same list, not a copy.
	 */
	public List<ContentNode> items;

	{
		items = new ArrayList<ContentNode>();
	}

	Table table;

	Row row;

	/**
	 * Most recent cell built by a text or image visit. It keeps its value after being added, so a
	 * child that builds no new cell leaves the old one here.
	 */
	ContentItem cell;

	boolean inTable = false;

	boolean pending = false;

	/**
	 * Inside a table the text becomes the current cell; outside a table it is added as a text entry.
	 * Text meant for speech output is only remembered as speak text.
	 */
	@Override
	public boolean visit(NK_ITextElement element) {
		if (inTable) {
			if (element.getTextScope() == NK_TextScope.TEXT_SPEAKTTS) {
				speakText = element.getText();
				return true;
			}
			cell = new ContentItem();
			cell.setElement(element);
		} else {
			TextEntry textEntry = new TextEntry();
			textEntry.setText(element.getText());
			if (element.getTextScope() == NK_TextScope.TEXT_SPEAKTTS) {
				// speaking does not need to take style into account :-)
				textEntry.setSpeak(true);
				speakText = textEntry.getText();
				return true;
			}
			/* check for style */
			if ("TEXT_CAPTION".equals(element.getTextStyle().name())) {
				textEntry.setStyle(Typeface.BOLD);
			} else {
				textEntry.setStyle(Typeface.NORMAL);
			}
			items.add(textEntry);
		}
		return true;
	}

	/**
	 * Flattens a container placed in a table cell: after each child is visited, the cell it built
	 * goes into the current row. The contains check works by identity, since ContentItem has no
	 * equals, and stops a cell from being added twice when a child built no new one. For example,
	 * text A then image B gives the row cells A and B.
	 */
	@Override
	public boolean visit(NK_IContainer container) {
		for (int i = 0; i < container.getCount(); i++) {
			NK_IContentElement child = container.getElement(i);
			child.accept(this);
			if (row != null)
				if (!row.getCells().contains(cell))
					row.getCells().add(cell);
		}
		return true;
	}

	/**
	 * Builds one Row per table row. Null cells are skipped, so a row can hold fewer cells than the
	 * column count. Containers are skipped here because their own visit has already added their
	 * children's cells.
	 */
	@Override
	public boolean visit(NK_ITable table) {
		this.table = new Table();
		inTable = true;
		for (int i = 0; i < table.getRowCount(); i++) {
			row = new Row();
			for (int j = 0; j < table.getColumnCount(); j++) {
				NK_IContentElement element = table.getElement(i, j);
				if (element == null)
					continue;
				element.accept(this);
				if (element instanceof NK_IContainer)
					continue;
				// Speak text does not become a cell.
				if (element instanceof NK_ITextElement
						&& ((NK_ITextElement) element).getTextScope() == NK_TextScope.TEXT_SPEAKTTS)
					continue;
				row.getCells().add(cell);
			}
			this.table.getRows().add(row);
		}
		items.add(this.table);
		inTable = false;
		return true;
	}

	@Override
	public boolean visit(NK_IImageElement element) {
		if (inTable) {
			cell = new ContentItem();
			cell.setElement(element);
		} else {
			ImageEntry imageEntry = new ImageEntry();
			imageEntry.setImage(element.getImage());
			items.add(imageEntry);
		}
		return true;
	}

	public List<ContentNode> getItems() {
		return items;
	}

	public String getSpeakText() {
		return speakText;
	}

}
