package com.jalvizo.imoji.view.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups several editor actions into one, so a sequence of steps can be applied or undone as a
 * single action. Builder chains the steps and returns the finished group.
 */
class EditorActionGroup implements EditorAction{
	private List<EditorAction> actions;
	
	public EditorActionGroup() {
		actions = new ArrayList<EditorAction>();
	}
	
	public void add(EditorAction action) {
		actions.add(action);
	}
	
	@Override
	public void apply() {
		// Runs the actions in the order they were added.
		for(EditorAction action : actions) {
			action.apply();
		}
	}

	@Override
	public void undo() {
		// Undo also goes in insertion order, not in reverse.
		for(EditorAction action : actions) {
			action.undo();
		}		
	}

	/**
	 * Each method appends one action and returns this, so calls chain. The resulting order is the
	 * order apply will run them in.
	 */
	static class Builder {

		private EditorActionGroup group;
		private ImojiEditorView editorView;
		
		public Builder(ImojiEditorView view) {
			editorView = view;
			group = new EditorActionGroup();
		}
		
		public Builder addCropAction() {
			// Adds whatever crop action the editor currently holds.
			group.add(editorView.getCropAction());
			return this;
		}
		
		public Builder showFrame(boolean shouldShow) {
			group.add(new ShowFrameAction(editorView, shouldShow));
			return this;
		}
		
		public Builder showCrop(boolean shouldShow) {
			group.add(new ShowCropAction(editorView, shouldShow));
			return this;
		}
		
		public Builder showSource(boolean shouldShow) {
			group.add(new ShowSourceImage(editorView, shouldShow));
			return this;
		}
		
		public EditorActionGroup build() {
			// Returns the same group instance each time, so adding more steps later changes a
			// group that was already built.
			return group;
		}
		
	}

}
