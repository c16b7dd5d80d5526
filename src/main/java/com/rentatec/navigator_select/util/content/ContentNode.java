package com.rentatec.navigator_select.util.content;

/**
 * Has no methods; consumers tell entries apart with instanceof.
 */
public interface ContentNode {

	// marker interface to distinguish ImageEntry, TextEntry and Table in same
	// List<ContentNode>
	
}
