/*
 * Ranks share targets by recent use. Each app's weight is reset to 0 and indexed by package name.
 * The history is then walked from its last entry backward, adding each matching record's weight
 * times a factor that starts at 1. The apps list is finally sorted in place by its own ordering.
 */
package com.synetix.ssinter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankingSorter implements ListsCallback {
    private final Map scores;
    final ShareChooserModel provider;

    RankingSorter(ShareChooserModel provider) {
        this.provider = provider;
        this.scores = new HashMap();
    }

    @Override
    public final void onListsLoaded(List apps, List history) {
        this.scores.clear();

        for (int i = 0; i < apps.size(); ++i) {
            WeightedResolveInfo entry = (WeightedResolveInfo) apps.get(i);
            entry.weight = 0.0F;
            // If two apps share a package name, the later one replaces the earlier in the map, so
            // only it collects history weight.
            this.scores.put(entry.resolveInfo.activityInfo.packageName, entry);
        }

        float multiplier = 1.0F;

        for (int i = history.size() - 1; i >= 0; --i) {
            ActivityTimeWeight record = (ActivityTimeWeight) history.get(i);
            WeightedResolveInfo entry = (WeightedResolveInfo) this.scores.get(record.component.getPackageName());
            if (entry != null) {
                entry.weight = entry.weight + record.weight * multiplier;
                // The factor shrinks only for matched records. Example: three matching records of
                // weight 1, read from the end, add 1, 0.95 and 0.9025.
                multiplier *= 0.95F;
            }
        }

        Collections.sort(apps);
    }
}
