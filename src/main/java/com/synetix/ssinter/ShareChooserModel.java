package com.synetix.ssinter;

/**
 * The share chooser model that RankingSorter and WeightedResolveInfo belong to (their enclosing
 * instance); none of its members is used.
 */
final class ShareChooserModel {
}
