/*
 * Declares the pair of operations, apply and undo, that every editor step implements and that
 * groups combine.
 */
package com.jalvizo.imoji.view.editor;

interface EditorAction {
	
	void apply();
	
	void undo();
	
}
