/*
 * Drives one full sync of an account in three phases. First, each unit's listener writes local
 * Android changes into the TK-Suite database. Next, SyncManager exchanges SyncML with the server.
 * Last, remote changes are pushed back to Android. That last phase loads per-class anchors, has
 * the native layer build a sync list from each last local anchor, runs processRemoteUpdates per
 * unit in its own transaction, and saves the next anchors. Listeners report work through add,
 * replace and remove and acknowledge it through the confirm methods, which keep the id mapping and
 * pending counters in step.
 */
package com.obvivex.tksuitesync.sync;

import android.content.SyncResult;

import com.obvivex.tksuitesync.sync.entities.NativeObject;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;
import com.obvivex.tksuitesync.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PlatformSync {
	private AbstractTkSuiteAccount account;
	/**
	 * Set by prepare at the start of each sync; the mapping and lookup calls all pass this value.
	 */
	private int deviceId;
	private Map<SyncUnit, AnchorSet> anchors;
	/**
	 * Null until prepare runs, so add, replace, remove and the confirm methods need a sync in
	 * progress. Each add, replace or remove raises a count, and the matching confirm lowers it.
	 */
	private Counters counters;
	private List<SyncUnit> syncUnits;

	public PlatformSync(AbstractTkSuiteAccount account, List<SyncUnit> syncUnits) {
		this.account = account;
		this.syncUnits = syncUnits;
	}

	private void prepare(SyncResult syncResult) {
		deviceId = TKSuiteJNI.mappingPrepare(account.getPtr(), "android:local", "local");
		counters = new Counters();
	}

	private void loadAnchors() {
		this.anchors = new HashMap<SyncUnit, AnchorSet>();

		for (SyncUnit syncUnit : syncUnits) {
			String[] anchorsRaw = TKSuiteJNI.mappingLoadAnchors(account.getPtr(), deviceId, syncUnit.objectClass());
			anchors.put(syncUnit, new AnchorSet(anchorsRaw));
		}
	}

	private void saveAnchors() {
		// anchors is null before the first fetch and after cancel; in that case nothing is saved.
		if (anchors == null)
			return;

		for (Map.Entry<SyncUnit, AnchorSet> entry : anchors.entrySet()) {
			// Passes each unit's nextLocalAnchor and the current time as text; lastLocalAnchor is
			// not written back.
			TKSuiteJNI.mappingSaveAnchors(account.getPtr(), deviceId, entry.getKey().objectClass(), entry.getValue().nextLocalAnchor, new Date().toString());
		}
	}

	private void map(NativeObject nativeObject, String androidId) {
		SyncUnit syncUnit = getMatchingSyncUnit(nativeObject);
		TKSuiteJNI.mappingMap(account.getPtr(), deviceId, syncUnit.objectClass(), nativeObject.id(), androidId);
	}

	private void unmap(String objectClass, String androidId) {
		TKSuiteJNI.mappingUnmap(account.getPtr(), deviceId, objectClass, androidId);
	}

	private void adjustSyncLastDeviceId(NativeObject nativeObject) {
		SyncUnit syncUnit = getMatchingSyncUnit(nativeObject);
		TKSuiteJNI.mappingAdjustSyncLastDeviceId(account.getPtr(), syncUnit.objectClass(), deviceId, syncUnit.pkField(), nativeObject.id());
	}

	/**
	 * Matches by object class string and returns null when no unit matches. Callers dereference
	 * the result directly.
	 */
	private SyncUnit getMatchingSyncUnit(NativeObject nativeObject) {
		for (SyncUnit syncUnit : syncUnits) {
			if (nativeObject.objectClass().equals(syncUnit.objectClass()))
				return syncUnit;
		}
		return null;
	}

	private void saveNativeObject(NativeObject nativeObject) {
		SyncUnit syncUnit = getMatchingSyncUnit(nativeObject);
		syncUnit.getRepository().save(nativeObject);
		// Runs after every save, for both add and replace, using the unit's pkField and the
		// object's id.
		adjustSyncLastDeviceId(nativeObject);
	}

	private void deleteNativeObject(NativeObject nativeObject) {
		SyncUnit syncUnit = getMatchingSyncUnit(nativeObject);
		syncUnit.getRepository().delete(nativeObject);
	}

	public void sync(SyncResult syncResult, SyncManager syncManager) {
		Logger.log("PlatformSync::sync requesting sync for account: " + account.getPtr());
		// Locking the account serializes syncs of the same account with any other code that locks
		// it.
		synchronized (account) {
			/*
			 * Keeps issuing requests to the server in the background while the
			 * local phases of the sync run.
			 */
			BogusNetworkTrafficGenerator bogus = new BogusNetworkTrafficGenerator();
			// The generator starts paused; isRunning becomes true only after prepare, so no
			// request goes out before then.
			bogus.execute(new String[] { account.getUrl("menu") });

			try {
				Logger.log("PlatformSync::sync starting sync for account: " + account.getPtr());

				syncManager.getSyncNotification().postNotification(PlatformSyncNotificationInterface.SyncPhase.FetchAndroidChanges, PlatformSyncNotificationInterface.SyncOperation.Unspecified,
						PlatformSyncNotificationInterface.SyncObjectClass.None, 0, 0);

				prepare(syncResult);

				bogus.isRunning = true;

				Logger.log("PlatformSync::sync PHASE 1: Android DataStore => TK-Suite DB account: " + account.getPtr());
				for (SyncUnit syncUnit : syncUnits) {
					syncUnit.getListener().processLocalChanges(account);
				}

				// Requests pause for the SyncML exchange, which posts its own HTTP traffic through
				// the account's client, and resume for phase 3.
				bogus.isRunning = false;

				Logger.log("PlatformSync::sync PHASE 2: SyncML: TK-Suite DB <=> TK-Suite Server DB account: " + account.getPtr());

				Vector<String> syncMLTypes = new Vector<String>();
				for (SyncUnit syncUnit : syncUnits) {
					// SyncML folder names are the plural of each object class; for example,
					// "contact" becomes "contacts".
					syncMLTypes.add(syncUnit.objectClass() + "s");
				}
				syncManager.issueSync(account, syncMLTypes, syncResult);

				syncManager.getSyncNotification().postNotification(PlatformSyncNotificationInterface.SyncPhase.PushAndroidChanges, PlatformSyncNotificationInterface.SyncOperation.Unspecified,
						PlatformSyncNotificationInterface.SyncObjectClass.None, 0, 0);

				bogus.isRunning = true;

				Logger.log("PlatformSync::sync PHASE 3: TK-Suite DB => Android DataStore account: " + account.getPtr());

				// startFetch must come first, because processChanges reads the anchors it loads.
				startFetch();
				processChanges();
				for (SyncUnit syncUnit : syncUnits) {
					// Each unit gets its own transaction. A RuntimeException rolls back only that
					// unit and rethrows. Later units are then skipped, earlier commits stay, and
					// endFetch does not save anchors.
					TKSuiteJNI.databaseTransactionBegin(account.getPtr());
					try {
						syncUnit.getListener().processRemoteUpdates();
					} catch (RuntimeException e) {
						TKSuiteJNI.databaseTransactionRollback(account.getPtr());
						throw e;
					}
					TKSuiteJNI.databaseTransactionCommit(account.getPtr());
				}
				endFetch();

				syncManager.getSyncNotification().postNotification(PlatformSyncNotificationInterface.SyncPhase.Finished, PlatformSyncNotificationInterface.SyncOperation.Unspecified,
						PlatformSyncNotificationInterface.SyncObjectClass.None, 0, 0);
			} finally {
				// The generator exits within one sleep interval after this, also when a phase throws.
				bogus.shouldQuit = true;
			}
			Logger.log("PlatformSync::sync finished sync for account: " + account.getPtr());
		}
	}

	private void startFetch() {
		loadAnchors();

		for (PlatformSync.AnchorSet anchorSet : anchors.values()) {
			// A class with no stored anchor starts from "0", so Integer.parseInt in processChanges
			// gets a number instead of null.
			if (anchorSet.lastLocalAnchor == null)
				anchorSet.lastLocalAnchor = "0";
		}
	}

	private void processChanges() {
		for (SyncUnit syncUnit : syncUnits) {
			String lastLocalAnchor = anchors.get(syncUnit).lastLocalAnchor;
			// The anchor must be a decimal integer string. For example, a stored "0" syncs from
			// anchor 0. The unit's listener is handed to the native layer with the request.
			TKSuiteJNI.mappingBuildSyncList(account.getPtr(), syncUnit.objectClass(), syncUnit.pkField(), Integer.parseInt(lastLocalAnchor), deviceId, syncUnit.getListener());
		}
	}

	public void cancel() {
		// Clearing the anchors makes a following endFetch save nothing.
		anchors = null;
	}

	private void endFetch() {
		saveAnchors();
	}

	public void add(NativeObject nativeObject, String androidId) {
		// The object is stored and its device record adjusted before the id mapping is written.
		saveNativeObject(nativeObject);
		map(nativeObject, androidId);
		counters.added += 1;
	}

	public void replace(NativeObject nativeObject) {
		saveNativeObject(nativeObject);
		counters.replaced += 1;
	}

	public void remove(NativeObject nativeObject) {
		deleteNativeObject(nativeObject);
		counters.removed += 1;
	}

	public void confirmAdd(NativeObject nativeObject, String androidId) {
		map(nativeObject, androidId);
		// Writes the mapping for androidId and takes back the count raised by add, so one add
		// followed by one confirmAdd nets zero.
		counters.added -= 1;
	}

	public void confirmReplace() {
		counters.replaced -= 1;
	}

	public void confirmRemove(String objectClass, String androidId) {
		// Drops the mapping for androidId in this class and takes back one remove count.
		unmap(objectClass, androidId);
		counters.removed -= 1;
	}

	public String getAndroidIdForId(String objectClass, String tkSuiteId) {
		// Both lookups go through the native mapping for the deviceId set by prepare.
		return TKSuiteJNI.mappingLuidForGuid(account.getPtr(), objectClass, deviceId, tkSuiteId);
	}

	public String getTKSuiteIdForId(String objectClass, String androidId) {
		return TKSuiteJNI.mappingGuidForLuid(account.getPtr(), objectClass, deviceId, androidId);
	}

	private class AnchorSet {
		public String lastLocalAnchor;
		public String nextLocalAnchor;

		public AnchorSet(String[] anchors) {
			// Index 0 is the last local anchor and index 2 the next one; index 1 is not read, so
			// the array needs at least three entries.
			lastLocalAnchor = anchors[0];
			nextLocalAnchor = anchors[2];
		}
	}

	private class Counters {
		public int added;
		public int removed;
		public int replaced;
	}
}
