/*
 * Expands either the hours list or the blocks list into a flat list of FormattedTimeBlock, one per
 * hour and minute pair, choosing by a flag set beforehand. The flag must be set before the first
 * call that yields entries, because the result is cached from then on.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TimeBlockContainer {

  @SerializedName("blocks")
  private List<TimeBlock> blocks;

  @SerializedName("hours")
  private List<TimeBlock> hours;

  private boolean useHours;

  /**
   * Filled on first use and then returned as is, so setUseHours has no effect once it holds
   * entries.
   */
  private List<FormattedTimeBlock> mFormattedTimeBlockList = new ArrayList<>();

  public void setUseHours(boolean useHours) {
    this.useHours = useHours;
  }

  public List<FormattedTimeBlock> getFormattedTimeBlocks() {
    // An empty result does not count as cached, so it is rebuilt on each call. Example: h=9 with
    // m=[0, 30] gives two entries, (9, 0) and (9, 30).
    if (!mFormattedTimeBlockList.isEmpty()) {
      return mFormattedTimeBlockList;
    }

    if (useHours) {
      for (TimeBlock timeBlock : hours) {
        for (int minutes : timeBlock.getM()) {
          mFormattedTimeBlockList.add(new FormattedTimeBlock(timeBlock.getH(), minutes));
        }
      }
    } else {
      for (TimeBlock timeBlock : blocks) {
        for (int minutes : timeBlock.getM()) {
          mFormattedTimeBlockList.add(new FormattedTimeBlock(timeBlock.getH(), minutes));
        }
      }
    }
    return mFormattedTimeBlockList;
  }
}
