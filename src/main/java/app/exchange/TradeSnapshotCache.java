/*
 * Keeps per-account trade snapshots in two concurrent maps keyed by the account content string:
 * one maps codes to snapshots, the other holds the list of snapshots whose status is 0.
 * putSnapshots replaces both entries for an account in one call. The getters return the stored
 * collections themselves, or an immutable empty one when nothing is stored.
 */
package app.exchange;

import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TradeSnapshotCache {
	private static final Map<String, Map<String, TradeSnapVo>> snapshotsByAccount = new ConcurrentHashMap<String, Map<String, TradeSnapVo>>();
	private static final Map<String, List<TradeSnapVo>> activeSnapshotsByAccount = new ConcurrentHashMap<String, List<TradeSnapVo>>();

	public static void putSnapshots(String accountContent, List<TradeSnapVo> snapshots) {
		// A LinkedHashMap keeps input order; a repeated code overwrites the earlier value but
		// keeps its first position.
		Map<String, TradeSnapVo> snapshotsMap = new LinkedHashMap<String, TradeSnapVo>(snapshots.size());
		List<TradeSnapVo> activeSnapshots = new ArrayList<TradeSnapVo>(snapshots.size());
		
		for (TradeSnapVo snapshot : snapshots) {
			snapshotsMap.put(snapshot.getCode(), snapshot);
			if (snapshot.getStatus() == 0) {
				activeSnapshots.add(snapshot);
			}
		}
		
		snapshotsByAccount.put(accountContent, snapshotsMap);
		activeSnapshotsByAccount.put(accountContent, activeSnapshots);
	}

	public static Map<String, TradeSnapVo> getSnapshots(String accountContent) {
		Map<String, TradeSnapVo> snapshots = snapshotsByAccount.get(accountContent);
		return snapshots == null ? Collections.<String, TradeSnapVo> emptyMap() : snapshots;
	}

	public static List<TradeSnapVo> getActiveSnapshots(String accountContent) {
		List<TradeSnapVo> snapshots = activeSnapshotsByAccount.get(accountContent);
		return snapshots == null ? Collections.<TradeSnapVo> emptyList() : snapshots;
	}

	public static List<TradeSnapVo> searchActiveSnapshots(String accountContent, String key) {
		List<TradeSnapVo> activeSnapshots = getActiveSnapshots(accountContent);
		if (!StringUtils.isEmpty(key)) {
			List<TradeSnapVo> snapshots = new ArrayList<TradeSnapVo>();
			// Only the key and the names are uppercased, while codes are compared as stored, so
			// key "ab" becomes "AB" and matches code "AB12" but not "ab12".
			key = key.toUpperCase();
			for (TradeSnapVo snapshot : activeSnapshots) {
				if (snapshot.getCode().contains(key) || snapshot.getName().toUpperCase().contains(key)) {
					snapshots.add(snapshot);
				}
			}
			activeSnapshots = snapshots;
		}
		// With an empty key the cached list itself is returned, not a filtered copy.
		return activeSnapshots;
	}

	public static void clearSnapshots(String accountContent) {
		snapshotsByAccount.remove(accountContent);
	}
}
