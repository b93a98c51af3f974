package com.jalvizo.imoji.fragments.dialog;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.jalvizo.imoji.widget.CustomButton;

final class ImojiCreateButtonsPanel$$ViewInjector$1 extends DebouncingOnClickListener {
		final ImojiCreateButtonsPanel panel;
		ImojiCreateButtonsPanel$$ViewInjector$1(ImojiCreateButtonsPanel panel) {
			this.panel = panel;
		}

		/**
		 * Hands this button's click to the panel. The cast requires the bound view to be a
		 * CustomButton.
		 */
		@Override public void doClick(View view) {
		  panel.onCreateImojiPanelClick((CustomButton)view);
		}
	}
