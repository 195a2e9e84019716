/*
 * Queues ContentProviderOperations and applies them in one applyBatch call against a single
 * authority. Callers add operations and then call execute.
 */
package com.obvivex.tksuitesync.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;

public class BatchOperation {
	ArrayList<ContentProviderOperation> mOperations;
	private final String authority;
	private final ContentResolver mResolver;

	public BatchOperation(Context context, ContentResolver resolver, String authority) {
		mResolver = resolver;
		mOperations = new ArrayList<ContentProviderOperation>();
		this.authority = authority;
	}

	public int size() {
		return mOperations.size();
	}

	public void add(ContentProviderOperation cpo) {
		mOperations.add(cpo);
	}

	/**
	 * Returns null when nothing is queued. When applyBatch throws, the failure reaches the caller as
	 * an unchecked exception.
	 */
	public ContentProviderResult[] execute() {
		if (mOperations.size() == 0)
			return null;
		ContentProviderResult[] results = null;
		try {
			results = mResolver.applyBatch(authority, mOperations);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Clearing comes only after a successful apply, so after a failure the operations stay
		// queued.
		mOperations.clear();
		return results;
	}
}
