package com.calroto.sdk.internal.syncrecon;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calroto.sdk.internal.persistence.sync.Helper;

import java.util.List;

public interface Reindexer$Persistence {
	/**
	 * List order sets the new indexes; an entry's index may be null.
	 */
	List<Helper.MessageIndex> queryMessageIndexes(SQLiteDatabase db, Long conversationId);

	Uri conversationUri(SQLiteDatabase db, Long conversationId);

	/**
	 * Null means the conversation has no last message.
	 */
	Uri lastMessageUri(SQLiteDatabase db, Long conversationId);
}
