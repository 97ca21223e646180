/*
 * Pairs a ResolveInfo with a float weight for sorting by weight; equality and hash code depend on
 * the weight alone.
 */
package com.synetix.ssinter;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
  implements Comparable
{
  public WeightedResolveInfo(ShareChooserModel owner, ResolveInfo info)
  {
    this.owner = owner;
    resolveInfo = info;
  }
  
  final ShareChooserModel owner;
  
  public final ResolveInfo resolveInfo;
  public float weight;
  
  @Override
  public final int compareTo(Object o)
  {	
	int otherBits = Float.floatToIntBits(((WeightedResolveInfo)o).weight);
    int bits = Float.floatToIntBits(this.weight);
    // For non-negative weights the bit patterns grow with the value, so a larger weight compares
    // as smaller and sorts first; for example, 2.0 sorts before 1.0.
    return (otherBits - bits);
  
  }

  @Override
  public final boolean equals(Object other)
  {
    boolean result = false;
    if (this == other)
    {
      result = true;
      return(result);
    }
    if (other == null) {
      return(result);
    }
    if (getClass() != other.getClass()) {
      return(result);
    }
    if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((WeightedResolveInfo)other).weight)) {
      return(result);
    }
    result = true;
    return(result);
  }

  @Override
  public final int hashCode()
  {
    return(31 + Float.floatToIntBits(this.weight));
  }

  @Override
  public final String toString()
  {
    // new BigDecimal(float) prints the exact binary value, so 0.1f appears as
    // 0.100000001490116119384765625.
    return(new StringBuilder().append("[").append("resolveInfo:").append(this.resolveInfo.toString()).append("; weight:").append(new BigDecimal(this.weight)).append("]").toString());
  }
}
