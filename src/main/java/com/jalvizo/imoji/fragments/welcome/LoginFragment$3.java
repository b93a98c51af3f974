package com.jalvizo.imoji.fragments.welcome;

import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;

/**
 * Estimates the soft keyboard's height on every layout pass and caches the largest value seen.
 */
class LoginFragment$3 implements ViewTreeObserver.OnGlobalLayoutListener {
    final LoginFragment fragment;

    LoginFragment$3(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.getView() != null) {
            Rect currentFrame = new Rect();

            fragment.getView().getWindowVisibleDisplayFrame(currentFrame);

            final int screenHeight = fragment.getActivity().getWindow().getDecorView().getHeight();

            final int actionBarHeight = Utils.getActionBarSize(fragment.getActivity());

            final int statusHeight = Utils.getStatusBarHeight(fragment.getActivity());

            final int visibleWindowHeight = currentFrame.bottom - currentFrame.top;

            Log.d(LoginFragment.logTag, "screen height: " + screenHeight + " visibleWindow: " + visibleWindowHeight +" abHeight: " + actionBarHeight +
                    " statusHeight: " + statusHeight);

            // The height left after the visible area and both bars, e.g. 1920 − (1000 + 168 + 72)
            // = 680 px. With the keyboard closed this can be zero or negative.
            final int keyboardHeight = screenHeight - (visibleWindowHeight + actionBarHeight + statusHeight);

            final int currentCachedKeyboardHeight = SharedPreferenceManager.getInt("KEY_KEYBOARD_HEIGHT", -1);

            final int newKeyboardHeight;

            // -1 means nothing is cached yet, so the first reading is stored as it is. After that,
            // taking the max keeps a reading made with the keyboard closed from replacing a real
            // height.
            if (currentCachedKeyboardHeight != -1) {
                newKeyboardHeight = Math.max(currentCachedKeyboardHeight, keyboardHeight);
            } else {
                newKeyboardHeight = keyboardHeight;
            }

            Log.d(LoginFragment.logTag, "keyboard height: " + newKeyboardHeight);

            SharedPreferenceManager.putInt2("KEY_KEYBOARD_HEIGHT", newKeyboardHeight);
        }
    }
}
