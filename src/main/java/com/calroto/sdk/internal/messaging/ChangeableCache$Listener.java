package com.calroto.sdk.internal.messaging;

public interface ChangeableCache$Listener {
    void onChangeEvent(ChangeEvent changeEvent);
}
