package com.jalvizo.imoji.messaging;

import android.content.Context;
import android.widget.Toast;

import com.jalvizo.imoji.fbmessenger.prod.R;

final class MessageUtil$2 implements Runnable {
    final Context context;

    MessageUtil$2(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, context.getString(R.string.imoji_saved), Toast.LENGTH_SHORT).show();
    }
}
