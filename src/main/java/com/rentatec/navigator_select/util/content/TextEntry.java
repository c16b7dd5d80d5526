/*
 * Text node that ContentCollector adds for text outside tables, with bold style for captions and
 * normal style otherwise.
 */
package com.rentatec.navigator_select.util.content;

public class TextEntry implements ContentNode{
	
	private String text;
	
	/**
	 * Defaults to 0, the value of Typeface.NORMAL.
	 */
	private int style;
	
	private boolean speak;
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public int getStyle() {
		return style;
	}
	
	/**
	 * @param style the typeface style
	 * @see android.widget.TextView#setTypeface(android.graphics.Typeface, int)
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public void setSpeak(boolean speak) {
		this.speak = speak;		
	}	

}
